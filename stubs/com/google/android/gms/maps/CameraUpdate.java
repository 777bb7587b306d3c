/*
 * Stand-in for Google Maps' CameraUpdate: the map renderer lives in the Google Play services
 * app, which does not exist here. It holds where the camera is to look.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate
{
    /**
     * Readable in the package so that the stub map can report them; the real class exposes
     * neither.
     */
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom)
    {
        this.target = target;
        this.zoom = zoom;
    }
}
