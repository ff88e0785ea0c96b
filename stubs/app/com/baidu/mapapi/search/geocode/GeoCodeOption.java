package com.baidu.mapapi.search.geocode;

/**
 * 百度检索SDK GeoCodeOption 的替身：要编码的城市和地址
 */
public class GeoCodeOption {
    String city;
    String address;

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
