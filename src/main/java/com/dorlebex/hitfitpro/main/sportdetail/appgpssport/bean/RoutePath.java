/*
 * Wraps a list of map points. SportTracker puts its live route list, not a copy, into one on every
 * location fix.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class RoutePath
{
    List<LatLng> points;

    public RoutePath(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints()
    {
        return points;
    }

}
