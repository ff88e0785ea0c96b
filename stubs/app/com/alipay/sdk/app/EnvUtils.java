package com.alipay.sdk.app;

/**
 * 支付宝SDK EnvUtils 的替身：只记下所选环境
 */
public class EnvUtils {

    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        // Choosing SANDBOX changes nothing here.
        env = value;
    }
}
