/*
 * Holds the service, price, date and address chosen before the order page opens, as static fields.
 * It has no reset method, so values persist until the next write.
 */
package com.ralreno.relyAndTool.constants;

/**
 * 打开预约下单页之前选择的服务、时间和地址（由FindNursingMapActivity写入）
 */
public class SelectionState {

    public static String serviceName = "";
    public static String serviceType = "";
    /** 计价方式：-1未选，1按天，2按月，3按次 */
    public static int timeType = -1;
    public static String dayPrice = "";
    public static String monthPrice = "";
    public static String timesPrice = "";
    public static String startDate = "";
    public static String addressRegion = "";
    public static String addressDetail = "";
}
