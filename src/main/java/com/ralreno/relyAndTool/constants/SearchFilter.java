/*
 * Holds the care-worker list filters as static strings, where an empty string means no limit;
 * reset() sets all four back to empty.
 */
package com.ralreno.relyAndTool.constants;

/**
 * 护工列表的筛选条件（""表示不限）
 */
public class SearchFilter {

    /** 年龄段 */
    public static String ageRange = "";
    /** 籍贯 */
    public static String nativePlace = "";
    /** 学历 */
    public static String education = "";
    /** 性别：男、女、不限 */
    public static String gender = "";

    /**
     * 清空筛选条件
     */
    public static void reset() {
        // Each field returns to "", the no-limit value, matching its declared start.
        ageRange = "";
        nativePlace = "";
        education = "";
        gender = "";
    }
}
