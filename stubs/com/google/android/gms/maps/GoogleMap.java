/*
 * Stand-in for Google Maps' GoogleMap: the map renderer lives in the Google Play services app,
 * which does not exist here. It keeps what the app puts on the map, and the last part lets a
 * test do what a user does on the map and see what it shows.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLongClickListener
    {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerDragListener
    {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private int mapType;
    private boolean myLocationEnabled;
    private CameraUpdate camera;
    private OnMapLongClickListener longClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMarkerClickListener markerClickListener;

    public Marker addMarker(MarkerOptions options)
    {
        // Only the position is kept from the options; title, icon and draggable are dropped, so
        // drag() moves any marker, whereas Google Maps drags only markers made draggable.
        Marker marker = new Marker(markers, options.getPosition());
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options)
    {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update)
    {
        camera = update;
    }

    public void setMapType(int type)
    {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled)
    {
        // Only records the flag; Google Maps throws a SecurityException when no location
        // permission is granted.
        myLocationEnabled = enabled;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener)
    {
        longClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener)
    {
        markerDragListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        markerClickListener = listener;
    }

    // What a user does on the map and sees there.

    public void longClick(LatLng latLng)
    {
        longClickListener.onMapLongClick(latLng);
    }

    /**
     * The drag ends with the marker at its new place.
     */
    public void drag(Marker marker, LatLng to)
    {
        markerDragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        markerDragListener.onMarkerDrag(marker);
        markerDragListener.onMarkerDragEnd(marker);
    }

    public void click(Marker marker)
    {
        markerClickListener.onMarkerClick(marker);
    }

    public List<Marker> getMarkers()
    {
        return markers;
    }

    public List<Polyline> getPolylines()
    {
        return polylines;
    }

    public int getMapType()
    {
        return mapType;
    }

    public boolean isMyLocationEnabled()
    {
        return myLocationEnabled;
    }

    public LatLng getCameraTarget()
    {
        return camera == null ? null : camera.target;
    }

    public float getCameraZoom()
    {
        return camera == null ? 0 : camera.zoom;
    }
}
