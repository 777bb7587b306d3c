/*
 * Lets the user place up to two draggable waypoints on a hybrid Google map, shows the
 * straight-line distance between them as a red line and a toast, and sends that distance in meters
 * to the measuring activity. Markers live in the markers list, and each handler that adds, drags
 * or deletes one redraws the single polyline through showOrUpdatePolyLine. The map and the
 * location client start side by side from onCreate, and whichever finishes second moves the
 * camera, with isReady and currentDetectedLocation carrying state between them. Waypoints can be
 * saved and restored through the options menu, with -1 marking an empty slot.
 */
package be.fenvilio.speedometer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class actMain extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Built once and then reused; connectToGoogleAPI connects it again each time a fresh location
     * fix is wanted.
     */
    protected GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;
    /**
     * Set at the very end of onMapReady; onConnected checks it to know whether mMap can already
     * move the camera.
     */
    private boolean isReady ;
    /**
     * Used by showDialogBox and showToast, and assigned only in onCreate, so those methods must
     * not run before it.
     */
    private Context me ;
    private Button cmdMeasure ;

    /**
     * Last known location from the fused provider; it stays null when the permissions are missing
     * or no fix is available.
     */
    private Location currentDetectedLocation ;
    private Polyline distanceLine ;
    /**
     * Holds the saved waypoints under the keys latitude1, latitude2, longitude1 and longitude2.
     */
    private SettingManager mySettings = new SettingManager("VISUSPEED", this);
    /**
     * Numbers the titles of long-click markers; it only grows, so deleting a marker does not free
     * its number for reuse.
     */
    private int markerCount = 0 ;
    private List<Marker> markers = new ArrayList<Marker>();


    private String TAG = "VISUSPEED" ;


    private void connectToGoogleAPI()
    {
        if (mGoogleApiClient==null)
        {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // Connects on every call; onConnected reads one fix and then disconnects, so each Set
        // Current Location menu choice gets a new fix.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        addLog("onConnected() called");
        // Coarse and fine location must both be granted; otherwise nothing is read and the client
        // is left connected.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED))
        {
            addLog("Connection with service established");
            currentDetectedLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // If the map is not ready yet, onMapReady calls updateLocation itself once it finds
            // the stored location.
            if (isReady)
            {
                addLog("isReady was already active: updating location");
                updateLocation();
            }
            mGoogleApiClient.disconnect();
        }
    }




    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.i(TAG, "Connection suspended");
        // Reconnects at once so the pending location read can still happen.
        mGoogleApiClient.connect();
    }



    private void assignControls()
    {
        cmdMeasure=(Button) findViewById(R.id.cmdMeasure) ;
        cmdMeasure.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The measurement needs exactly two waypoints; with fewer, the user is offered
                // manual distance entry instead.
                if (markers.size()==2)
                {
                    double distance = getDistance();
                    Intent myIntent = new Intent(actMain.this, actMeasuring.class);
                    // Distance in meters, from the haversine calculation in CalculationByDistance.
                    myIntent.putExtra("distance", distance);
                    startActivity(myIntent);
                }
                else
                {
                    showNoWayPointsDialog() ;
                }
            }
        });
    }

    private void showDialogBox(String message)
    {
        AlertDialog.Builder dlgAlert;
        // Builds on me, so this is valid only after onCreate has set it.
        dlgAlert  = new AlertDialog.Builder(me);
        dlgAlert.setMessage(message);
        dlgAlert.setTitle(getString(R.string.app_name));
        dlgAlert.setPositiveButton(getString(R.string.dlg_ok), null);
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_main);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady runs later, possibly after onConnected has
        // already stored a location.
        mapFragment.getMapAsync(this);

        me = this;
        assignControls();
        connectToGoogleAPI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.mnu_context, menu);
        return true;
    }

    private void clearAllMarkers()
    {
        // Each marker is removed from the map before the list is emptied; otherwise the pins would
        // stay visible with no reference left to remove them.
        for (int i=0; i<markers.size(); i++)
        markers.get(i).remove();
        markers.clear();
        if (distanceLine != null)
        {
            distanceLine.remove();
            distanceLine=null ;
        }
    }

    private void showNumberInputDialog()
    {
        LayoutInflater li = LayoutInflater.from(this);
        View promptView = li.inflate(R.layout.input_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);
        final EditText editText=(EditText)promptView.findViewById(R.id.edittext);

        // With cancel disabled, the dialog closes only through OK or Cancel.
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                addLog("input received: "+editText.getText());
                String number = editText.getText().toString();
                try
                {
                    // Text that is not a number, including an empty field, makes parseDouble
                    // throw, and the dialog then closes without starting the measurement. For
                    // example, "120" gives 120.0, while "12a" is ignored.
                    double distance = Double.parseDouble(number);
                    Intent myIntent = new Intent(actMain.this, actMeasuring.class);
                    // Uses the same extra key as the marker path, so actMeasuring gets the typed
                    // value in place of a computed one.
                    myIntent.putExtra("distance", distance);
                    startActivity(myIntent);
                }
                catch (Exception e)
                {
                    return ;
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    private void showNoWayPointsDialog()
    {
        android.app.AlertDialog.Builder d = new android.app.AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        final View dialogView = factory.inflate(R.layout.empty_dialog, null);
        d.setTitle(getString(R.string.app_name));
        d.setMessage(getString(R.string.err_no_waypoints_defined));
        d.setView(dialogView);
        // Yes leads on to manual entry, and No just closes the dialog.
        d.setPositiveButton(getString(R.string.dlg_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                showNumberInputDialog() ;
            }
        });
        d.setNegativeButton(getString(R.string.dlg_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                return ;
            }
        });
        android.app.AlertDialog alertDialog = d.create();
        alertDialog.show();
    }

    private void savePointers()
    {
        // -1 marks an empty slot; loadPointers treats a coordinate equal to -1 as meaning no
        // waypoint.
        double latitude1 = -1 ;
        double latitude2 = -1 ;
        double longitude1 = -1 ;
        double longitude2 = -1 ;
        if (markers.size()>=1)
        {
           latitude1 = markers.get(0).getPosition().latitude ;
           longitude1 = markers.get(0).getPosition().longitude ;
        }
        if (markers.size()==2)
        {
            latitude2 = markers.get(1).getPosition().latitude ;
            longitude2 = markers.get(1).getPosition().longitude ;
        }

        // All four keys are written even when there are no markers, so saving an empty map
        // replaces any earlier saved pair with -1 values.
        mySettings.setDouble("latitude1", latitude1);
        mySettings.setDouble("latitude2", latitude2);
        mySettings.setDouble("longitude1", longitude1);
        mySettings.setDouble("longitude2", longitude2);
        showToast(getString(R.string.wpt_saved));

        Log.d(TAG, "Saved: " + latitude1 + " , " + latitude2 + " , " + longitude1 + " , " + longitude2);

    }

    private void loadPointers()
    {
        for (int i=0; i<markers.size(); i++)
        {
            markers.get(i).remove();
        }
        markers.clear();
        if (distanceLine != null)
        {
            distanceLine.remove();
            distanceLine=null ;
        }
        // This local counter shadows the field, so titles here restart at 1 and the long-click
        // numbering is left as it was.
        int markerCount = 0 ;
        double latitude1 = mySettings.getDouble("latitude1", -1);
        double latitude2 = mySettings.getDouble("latitude2", -1);
        double longitude1 = mySettings.getDouble("longitude1", -1);
        double longitude2 = mySettings.getDouble("longitude2", -1);
        Log.d(TAG, "Loaded: " + latitude1 + " , " + latitude2 + " , " + longitude1 + " , " + longitude2);
        // A slot is restored only when both of its coordinates differ from -1. With only the first
        // slot set, one marker comes back and no line is drawn.
        if (latitude1!=-1 && longitude1!=-1)
        {
            markerCount++;
            MarkerOptions m = new MarkerOptions().position(new LatLng(latitude1, longitude1)).title(getString(R.string.default_waypoint_name) + markerCount).draggable(true);
            Log.d(TAG, "Marker added: " + markerCount);
            markers.add(mMap.addMarker(m));
        }
        if (latitude2!=-1 && longitude2!=-1)
        {
            markerCount++;
            MarkerOptions m = new MarkerOptions().position(new LatLng(latitude2, longitude2)).title(getString(R.string.default_waypoint_name) + markerCount).draggable(true);
            Log.d(TAG, "Marker added: " + markerCount);
            markers.add(mMap.addMarker(m));
        }
        // The camera centers on the first restored marker at zoom 16; when nothing is restored, a
        // dialog says so instead.
        if (markerCount>0)
        {
            showOrUpdatePolyLine();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 16));
            showToast(getString(R.string.wpt_loaded));
        }
        else
        {
            showDialogBox(getString(R.string.no_waypoints_saved));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();

        // Each case does its work and then falls through to the superclass call below, which
        // supplies the return value.
        switch (id)
        {
            case R.id.mnuSetCurrentLocation:
            {
                connectToGoogleAPI();
                break ;
            }
            case R.id.mnuClearMarkers:
            {
                clearAllMarkers();
                break ;
            }

            case R.id.mnuSavePointers:
            {
               savePointers() ;
                break ;
            }
            case R.id.mnuLoadPointers:
            {
                loadPointers() ;
                break ;
            }



        }
        return super.onOptionsItemSelected(item);
    }


    public   double getDistance()
    {
        double result = 0.0 ;
        // Returns 0.0 unless exactly two markers exist.
        if (markers.size()==2)
        {
            result = CalculationByDistance(markers.get(0).getPosition(), markers.get(1).getPosition());
        }
        return result;
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371000 m. Example: two points on the
     * same meridian 0.001 degrees apart give dLat ≈ 1.745e-5 rad, a ≈ 7.6e-11 and c ≈ 1.745e-5, so
     * about 111.2 m.
     */
    public double CalculationByDistance(LatLng StartP, LatLng EndP)
    {
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2-lat1);
        double dLon = Math.toRadians(lon2-lon1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon/2) * Math.sin(dLon/2);
        // c is the central angle in radians between the two points, and multiplying it by the
        // radius gives the arc length.
        double c = 2 * Math.asin(Math.sqrt(a));
        // distance in meters
        return 6371000*c ;
    }




    public void showOrUpdatePolyLine()
    {
        // The old line is removed first, so at most one line is ever on the map; with fewer than
        // two markers, none is drawn again.
        if (distanceLine != null)
        {
            distanceLine.remove() ;
            distanceLine = null ;
        }


        if (markers.size()==2)
        {
            distanceLine = mMap.addPolyline(new PolylineOptions()
                    .add(markers.get(0).getPosition(),  markers.get(1).getPosition()).width(5).color(Color.RED));
        }
    }
    public void showToast(String message)
    {
        Toast.makeText(me,message, Toast.LENGTH_LONG).show();
    }


    public void showMarkerDistance()
    {
        if (markers.size()==2)
        {
            LatLng loc1 = markers.get(0).getPosition() ;
            LatLng loc2 = markers.get(1).getPosition() ;

            Log.d(TAG, "Condition OK. New distance between markers: " + CalculationByDistance(loc1, loc2));

            double distance = CalculationByDistance(loc1, loc2);
            // The distance is rounded to whole meters, so 111.2 m shows as "Distance: 111 m".
            showToast("Distance: " + (int) Math.round(distance) + " m");
        }
    }



    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
        {
            @Override
            public void onMapLongClick(LatLng latLng)
            {
                // When two markers are already placed, the one farther from the click is removed
                // and the nearer one stays. Example: a click 10 m from the first and 50 m from the
                // second gives distance1 = 10 and distance2 = 50, so the second is removed; on a
                // tie, the second is removed too.
                if (markers.size()>=2)
                {
                    double distance1 = CalculationByDistance(latLng, markers.get(0).getPosition());
                    double distance2 = CalculationByDistance(latLng, markers.get(1).getPosition());
                    if (distance1>distance2)
                    {
                        markers.get(0).remove() ;
                        markers.remove(0) ;
                    }
                    else
                    {
                        markers.get(1).remove() ;
                        markers.remove(1) ;
                    }

                }

                markerCount++;
                MarkerOptions m = new MarkerOptions().position(latLng).title(getString(R.string.default_waypoint_name) + markerCount).draggable(true);
                // The new marker is added after the kept one, then the distance toast and the line
                // are refreshed for the new pair.
                markers.add(mMap.addMarker(m));
                showMarkerDistance();
                showOrUpdatePolyLine();
            }
        });  // of mMap.setOnMapLongClickListener



        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
        {
            @Override
            public void onMarkerDrag(Marker m)
            {

            }

            @Override
            public void onMarkerDragEnd(Marker m)
            {    Log.d(TAG, "Marker dragged. Size of collection=" + markers.size());

                // Marker objects report their new position directly, so the list needs no update
                // and only the toast and line are refreshed.
                if (markers.size()==2)
                {
                    showMarkerDistance() ;
                    showOrUpdatePolyLine();
                }

            }

            @Override
            public void onMarkerDragStart(Marker m)
            {

            }
        });

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                Log.d("MARKERS", "Size before deletion: " + markers.size() );
                // Deletes the clicked marker from both the list and the map; returning false lets
                // the map's default click handling run as well.
                markers.remove(marker) ;
                marker.remove();
                showOrUpdatePolyLine();
                Log.d("MARKERS", "Size after deletion: " + markers.size() );
                return false;
            }
        });

        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // The my-location layer is turned on only when fine location has been granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) mMap.setMyLocationEnabled(true) ;

        // Covers the case where onConnected already got a fix before the map was ready.
        if (currentDetectedLocation!=null) updateLocation() ;

        addLog("IsReady flag was set");
        // Set last, once the listeners and the camera are in place, so a later onConnected can
        // move the camera itself.
        isReady = true ;
    }

    private void addLog(String message)
    {
        // Each message is prefixed with whole seconds since the epoch.
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        Log.d(TAG, "<" + ts + ">  " + message);
    }

    private void updateLocation()
    {
        // Requires mMap; the callers reach this only after onMapReady has assigned it.
        if (currentDetectedLocation !=null)
        {
            LatLng home = new LatLng(currentDetectedLocation.getLatitude(), currentDetectedLocation.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(home, 16));
        }
    }
}
