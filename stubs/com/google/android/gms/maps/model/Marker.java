/*
 * Stand-in for Google Maps' Marker: the map renderer lives in the Google Play services app,
 * which does not exist here. A marker is shown while it is in its map's list.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker
{
    private final List<Marker> shownOn;
    private LatLng position;

    public Marker(List<Marker> shownOn, LatLng position)
    {
        this.shownOn = shownOn;
        this.position = position;
    }

    public LatLng getPosition()
    {
        return position;
    }

    public void setPosition(LatLng position)
    {
        this.position = position;
    }

    public void remove()
    {
        shownOn.remove(this);
    }
}
