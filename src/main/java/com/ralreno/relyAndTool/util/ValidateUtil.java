/*
 * Static yes/no checks of user input against fixed regular expressions, all going through one
 * null-tolerant helper; isEmpty is the only check that uses no pattern.
 */
package com.ralreno.relyAndTool.util;

import java.util.regex.Pattern;

/**
 * 输入校验工具类
 */
public final class ValidateUtil {

    /** 手机号：1开头，第二位3-9，共11位数字 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 短信验证码：6位数字 */
    private static final Pattern CODE = Pattern.compile("^\\d{6}$");
    /** 密码：首个为字母，8-16位字母或数字，区分大小写 */
    private static final Pattern PASSWORD = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{7,15}$");
    /** 18位身份证号：6位地区码+出生日期yyyyMMdd+3位顺序码+校验位（数字或X） */
    private static final Pattern ID_CARD = Pattern.compile(
            "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
    /** 15位（一代）身份证号：6位地区码+出生日期yyMMdd+3位顺序码 */
    private static final Pattern OTHER_ID_CARD = Pattern.compile(
            "^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
    /** 全部为数字 */
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");
    /** 英文字母大小写、数字或下划线 */
    private static final Pattern WORD = Pattern.compile("^[a-zA-Z0-9_]+$");

    /**
     * No instances; every member is static.
     */
    private ValidateUtil() {
    }

    /**
     * Null yields false instead of an exception, and matches() demands that the whole string fit,
     * so text with extra characters around a valid value is rejected.
     */
    private static boolean matches(Pattern pattern, String str) {
        return str != null && pattern.matcher(str).matches();
    }

    /**
     * 是否为手机号
     */
    public static boolean isPhoneNumber(String str) {
        return matches(PHONE, str);
    }

    /**
     * 是否为6位数字验证码
     */
    public static boolean isVerificationCode(String str) {
        return matches(CODE, str);
    }

    /**
     * 是否为合法密码：首个为字母并且长度为8-16位字母或数字组合
     */
    public static boolean isPassword(String str) {
        // For example "a1234567" passes with 8 characters, while "1234567a" fails because it
        // starts with a digit and "a123" fails as too short.
        return matches(PASSWORD, str);
    }

    /**
     * 是否为18位身份证号
     */
    public static boolean isIdCardNumber(String str) {
        // Only the layout is checked: a 6-digit region code not starting with 0, a year 1800 to
        // 2099, month 01 to 12, day 01 to 31, three digits, then a digit or X in either case.
        return matches(ID_CARD, str);
    }

    /**
     * 是否为15位身份证号
     */
    public static boolean isOtherIdCardNumber(String str) {
        return matches(OTHER_ID_CARD, str);
    }

    /**
     * 是否全部为数字
     */
    public static boolean isAllDigits(String str) {
        // At least one digit is required, so an empty string returns false.
        return matches(DIGITS, str);
    }

    /**
     * 是否只含英文字母大小写、数字或下划线
     */
    public static boolean isLettersDigitsOrUnderscore(String str) {
        return matches(WORD, str);
    }

    /**
     * 是否为null或空字符串
     */
    public static boolean isEmpty(String str) {
        // Unlike the pattern checks, whitespace counts as content here: " " is not empty.
        return str == null || str.length() == 0;
    }
}
