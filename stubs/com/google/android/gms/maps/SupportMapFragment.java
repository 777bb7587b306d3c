/*
 * Stand-in for Google Maps' SupportMapFragment: the map renderer lives in the Google Play
 * services app, which does not exist here. It shows a plain placeholder view and hands its
 * GoogleMap to getMapAsync's callback later, on the main thread, as the real one does.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment
{
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(0x55, 0x6b, 0x2f));
        return placeholder;
    }

    /**
     * Callable from any thread here, unlike the real method, which must be called on the main
     * thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onMapReady(map);
            }
        });
    }
}
