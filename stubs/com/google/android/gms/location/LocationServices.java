/*
 * Stand-in for Google Play services' LocationServices: the fused location service lives in the
 * Play services app, which does not exist here. The last location is handed on from the
 * platform's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices
{
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi
    {
        /**
         * The newest last known location of the enabled providers, or null when none has one.
         */
        public Location getLastLocation(GoogleApiClient client)
        {
            // No connection or permission check here; the fused API throws when the client is not
            // connected or no location permission is granted.
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : manager.getProviders(true))
            {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
            }
            return newest;
        }
    }
}
