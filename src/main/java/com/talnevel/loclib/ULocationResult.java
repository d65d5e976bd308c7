/*
 * Carries one location fix: province, city, county, town and full address as strings, an int
 * locType with a string locTypeDesc, and latitude and longitude as doubles. Every field has a
 * plain getter and setter with no checks. Unset strings stay null and unset numbers stay 0, so a
 * position of 0, 0 looks the same as one that was never set.
 */
package com.talnevel.loclib;

/**
 * 定位结果
 */
public class ULocationResult {
    private String province;
    private String city;
    private String county;
    private String town;
    private String address;
    private int locType;
    private double latitude;
    private double longitude;
    private String locTypeDesc;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocTypeDesc() {
        return locTypeDesc;
    }

    public void setLocTypeDesc(String locTypeDesc) {
        this.locTypeDesc = locTypeDesc;
    }

    /**
     * Lists every field in declaration order. String fields are quoted, and an unset one prints as
     * the text null inside the quotes, for example city='null'.
     */
    @Override
    public String toString() {
        return "ULocationResult{" +
                "province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", county='" + county + '\'' +
                ", town='" + town + '\'' +
                ", address='" + address + '\'' +
                ", locType=" + locType +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", locTypeDesc='" + locTypeDesc + '\'' +
                '}';
    }
}
