/*
 * Stand-in for Google Maps' MarkerOptions: the Maps client library only forwards to the Google
 * Play services app, which does not exist here.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions
{
    private LatLng position;

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    /**
     * Title and draggable are dropped here; the real class stores both.
     */
    public MarkerOptions title(String title)
    {
        return this;
    }

    public MarkerOptions draggable(boolean draggable)
    {
        return this;
    }

    public LatLng getPosition()
    {
        return position;
    }
}
