/*
 * Holds the order form's choices as static fields shared across the process, with prices, dates
 * and coefficients kept as strings. The initial values and reset() agree, so a reset form looks
 * the same as a fresh one.
 */
package com.ralreno.relyAndTool.constants;

/**
 * 预约下单表单的状态（""表示未选择）
 */
public class OrderFormState {

    /** 服务类型ID */
    public static String serviceType = "";
    /** 计价方式：-1未选，1按天，2按月，3按次 */
    public static int timeType = -1;
    public static String dayPrice = "";
    public static String monthPrice = "";
    public static String timesPrice = "";
    public static String startDate = "";
    public static String endDate = "";
    public static String dayDiff = "";
    /** 加价系数，"1.00"为不加价，由Adddialog写入 */
    public static String addCoefficient = "";
    public static boolean couponUsed = false;
    public static String couponId = "";
    public static String couponAmount = "";
    /** 被护理人系数 */
    public static String carePersonCoefficient = "";
    public static String addressRegion = "";
    public static String addressDetail = "";

    /**
     * 重置表单状态
     */
    public static void reset() {
        // Must set every field back to its declared start value; a field added above also needs a
        // line here.
        serviceType = "";
        timeType = -1;
        dayPrice = "";
        monthPrice = "";
        timesPrice = "";
        startDate = "";
        endDate = "";
        dayDiff = "";
        addCoefficient = "";
        couponUsed = false;
        couponId = "";
        couponAmount = "";
        carePersonCoefficient = "";
        addressRegion = "";
        addressDetail = "";
    }
}
