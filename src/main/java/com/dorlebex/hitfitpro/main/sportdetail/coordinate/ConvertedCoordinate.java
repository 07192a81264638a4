/*
 * Holds a corrected latitude/longitude pair for map drawing, written once in the constructor into
 * the fields it inherits from BasePoint.
 */
package com.dorlebex.hitfitpro.main.sportdetail.coordinate;

/**
 * 纠偏后的坐标，供地图显示
 */
public class ConvertedCoordinate extends BasePoint {

    public ConvertedCoordinate(double lat, double lon) {
        this.latitude = lat;
        this.longitude = lon;
    }
}
