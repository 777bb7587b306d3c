/*
 * Stand-in for Google Maps' Polyline: the map renderer lives in the Google Play services app,
 * which does not exist here. A line is shown while it is in its map's list.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline
{
    private final List<Polyline> shownOn;
    private final PolylineOptions options;

    public Polyline(List<Polyline> shownOn, PolylineOptions options)
    {
        this.shownOn = shownOn;
        this.options = options;
    }

    public List<LatLng> getPoints()
    {
        return options.getPoints();
    }

    public int getColor()
    {
        return options.getColor();
    }

    public void remove()
    {
        shownOn.remove(this);
    }
}
