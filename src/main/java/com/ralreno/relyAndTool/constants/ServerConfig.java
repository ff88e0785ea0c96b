package com.ralreno.relyAndTool.constants;

/**
 * 选择的支付方式
 */
public class ServerConfig {

    /** 1微信支付，2支付宝 */
    public static int serverType;
}
