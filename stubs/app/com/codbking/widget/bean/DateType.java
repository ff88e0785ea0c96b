package com.codbking.widget.bean;

/**
 * PickTime DateType 的替身：只选日期，或选日期和时分
 */
public enum DateType {
    TYPE_YMD, TYPE_YMDHM
}
