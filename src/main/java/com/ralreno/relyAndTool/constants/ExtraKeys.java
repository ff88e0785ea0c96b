package com.ralreno.relyAndTool.constants;

/**
 * 最近一次短信验证在服务器端的ID
 */
public class ExtraKeys {

    /** 获取验证码时服务器返回的verifyServID */
    public static String fromFastverifyServIdKey = "";
    /** 更换手机号时旧手机号验证通过后的updateMobileVerifyID */
    public static String updateMobileVerifyIdKey = "";
}
