/*
 * Holds a latitude and longitude pair and converts it to a ConvertedCoordinate for use on a Google
 * map.
 */
package com.dorlebex.hitfitpro.main.sportdetail.coordinate;

/**
 * BasePoint点的角度偏移类
 */
public class CorrectedGpsPoint extends BasePoint {

    /**
     * 构造方法
     */
    public CorrectedGpsPoint() {
    }

    /**
     * 构造方法
     *
     * @param lat 纬度
     * @param lon 经度
     */
    public CorrectedGpsPoint(double lat, double lon) {
        this.latitude = lat;
        this.longitude = lon;
    }

    /**
     * 转化为Google地图可以用到的类型
     *
     * @return ConvertedCoordinate实体
     */
    public ConvertedCoordinate toCorrected() {
        // Outside the region that CoordinateOffsets covers, the point is returned unchanged.
        if (CoordinateOffsets.isOutsideOffsetRegion(latitude, longitude)) {
            return new ConvertedCoordinate(latitude, longitude);
        }
        double[] latlng = CoordinateOffsets.computeOffset(latitude, longitude);
        // Inside that region, computeOffset's first element is added to the latitude and its
        // second to the longitude.
        return new ConvertedCoordinate(latitude + latlng[0], longitude + latlng[1]);
    }
}
