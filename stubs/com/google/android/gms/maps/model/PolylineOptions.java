/*
 * Stand-in for Google Maps' PolylineOptions: the Maps client library only forwards to the
 * Google Play services app, which does not exist here.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions
{
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int color;

    public PolylineOptions add(LatLng... points)
    {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    /**
     * Width is ignored here, while the real class stores it.
     */
    public PolylineOptions width(float width)
    {
        return this;
    }

    public PolylineOptions color(int color)
    {
        this.color = color;
        return this;
    }

    public List<LatLng> getPoints()
    {
        return points;
    }

    public int getColor()
    {
        return color;
    }
}
