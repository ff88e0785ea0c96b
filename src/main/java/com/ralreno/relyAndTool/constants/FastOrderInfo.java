/*
 * Holds the quick-appointment choices as static strings shared across the whole process; an empty
 * string means nothing is chosen, and clear() restores every field to that state.
 */
package com.ralreno.relyAndTool.constants;

/**
 * 快速预约表单中的选择
 */
public class FastOrderInfo {

    public static String cityName = "";
    public static String cityId = "";
    public static String careTypeName = "";
    public static String careTypeId = "";
    public static String fromTime = "";

    /**
     * 清空所有选择
     */
    public static void clear() {
        cityName = "";
        cityId = "";
        careTypeName = "";
        careTypeId = "";
        fromTime = "";
    }
}
