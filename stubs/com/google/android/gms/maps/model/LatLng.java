/*
 * Stand-in for Google Maps' LatLng: the Maps client library only forwards to the Google Play
 * services app, which does not exist here.
 */
package com.google.android.gms.maps.model;

public class LatLng
{
    public final double latitude;
    public final double longitude;

    /**
     * Stored as given; the real class clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
