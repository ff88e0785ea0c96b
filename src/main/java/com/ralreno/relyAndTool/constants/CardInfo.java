package com.ralreno.relyAndTool.constants;

/**
 * 在“我的就诊卡”中最后选中的就诊卡，供H5页面读取
 */
public class CardInfo {

    /** 卡号 */
    public static String medicalCardNo;
    /** 卡类型 */
    public static String cardType;
    /** 姓名 */
    public static String name;
    /** 性别 */
    public static String gender;
    /** 手机号 */
    public static String phoneNumber;
    /** 身份证号 */
    public static String idNumber;
}
