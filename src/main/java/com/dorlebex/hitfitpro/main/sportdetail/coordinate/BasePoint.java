/*
 * A plain holder for latitude and longitude. The fields are protected and have only getters, so
 * only subclasses or classes in this package set them. Both are 0 until set.
 */
package com.dorlebex.hitfitpro.main.sportdetail.coordinate;

/**
 * 经纬度点的基类
 */
public class BasePoint {
    protected double latitude;
    protected double longitude;

    public BasePoint() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
