package com.baidu.mapapi.search.core;

/**
 * 百度检索SDK CityInfo 的替身：城市
 */
public class CityInfo {
    public String city;
}
