/*
 * Stand-in for Google Maps' MarkerOptions: the Maps client library only forwards to the Google
 * Play services app, which does not exist here.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions
{
    private LatLng position;
    private String title;
    private boolean draggable;

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title)
    {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable)
    {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition()
    {
        return position;
    }
}
