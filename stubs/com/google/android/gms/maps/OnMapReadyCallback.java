/*
 * Stand-in for Google Maps' OnMapReadyCallback: the map renderer lives in the Google Play
 * services app, which does not exist here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
