/*
 * Tests of the map screen, run through AppDriver on the stub GoogleMap. Long clicks, drags and
 * marker clicks call the listeners that actMain registered. The tests then read back the markers,
 * polylines, camera, toasts, dialogs, the next started intent and the VISUSPEED preferences.
 * start() can be called twice in one test to get a fresh activity and map, while app-wide state
 * such as granted permissions and saved settings carries over.
 */
package be.fenvilio.speedometer;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static be.fenvilio.speedometer.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class actMainTest
{
    /**
     * The appcompat action bar's own toolbar id, where actMain's options menu lives.
     */
    private static final int ACTION_BAR = android.support.v7.appcompat.R.id.action_bar;
    /**
     * A and B differ by 0.001 degree of latitude on one meridian. At about 111.19 km per degree
     * that is roughly 111 m, the distance the tests expect.
     */
    private static final LatLng A = new LatLng(50.0, 4.0);
    private static final LatLng B = new LatLng(50.001, 4.0);

    private final Application app = RuntimeEnvironment.getApplication();
    private actMain activity;
    private GoogleMap map;

    private void start()
    {
        activity = startMain();
        map = mapOf(activity);
    }

    private void assertMarkers(LatLng... expected)
    {
        List<Marker> markers = map.getMarkers();
        assertEquals(expected.length, markers.size());
        for (int i = 0; i < expected.length; i++)
        {
            // Only latitude is compared, because every waypoint here lies on longitude 4.0; the
            // markers must come in the given order.
            assertEquals(expected[i].latitude, markers.get(i).getPosition().latitude, 1e-9);
        }
    }

    private void assertLine(LatLng from, LatLng to)
    {
        // actMain must keep at most one polyline, drawn red, running from the first waypoint to
        // the second.
        assertEquals(1, map.getPolylines().size());
        Polyline line = map.getPolylines().get(0);
        assertEquals(Color.RED, line.getColor());
        assertEquals(from.latitude, line.getPoints().get(0).latitude, 1e-9);
        assertEquals(to.latitude, line.getPoints().get(1).latitude, 1e-9);
    }

    private Intent measured()
    {
        // Robolectric removes the intent as it is read, so null means that nothing was started
        // since the last call.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsHybridMapWithMyLocationOnlyWhenPermitted()
    {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(actMain.class.getName(), launch.getComponent().getClassName());
        start();
        assertNotNull(map);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // Without the location permission my-location stays off; the second start sees the
        // permission granted app-wide.
        assertFalse(map.isMyLocationEnabled());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void longPressSetsWaypointsAndReplacesTheFartherOne()
    {
        start();
        map.longClick(A);
        assertMarkers(A);
        assertTrue(map.getPolylines().isEmpty());

        map.longClick(B);
        assertMarkers(A, B);
        assertLine(A, B);
        // 111.19 m shown as whole metres.
        assertEquals("Distance: 111 m", ShadowToast.getTextOfLatestToast());

        // Near B: A is farther and goes.
        LatLng c = new LatLng(50.0012, 4.0);
        // c is 0.0012 degree, about 133 m, from A and 0.0002 degree, about 22 m, from B; A is
        // dropped and c is added after B, giving the 22 m toast.
        map.longClick(c);
        assertMarkers(B, c);
        assertLine(B, c);
        assertEquals("Distance: 22 m", ShadowToast.getTextOfLatestToast());

        // Near B again, now the first: c, the second, is farther and goes.
        LatLng d = new LatLng(50.0009, 4.0);
        // d is about 11 m from B and 33 m from c, so c is dropped and d becomes the second
        // waypoint.
        map.longClick(d);
        assertMarkers(B, d);
        assertLine(B, d);
    }

    @Test
    public void draggingAWaypointRefreshesDistanceAndLine()
    {
        start();
        map.longClick(A);
        map.longClick(B);
        LatLng moved = new LatLng(50.002, 4.0);
        // Marker 1 is B; moving it to 50.002 puts it 0.002 degree from A, about 222 m, which the
        // toast must show once the drag ends.
        map.drag(map.getMarkers().get(1), moved);
        assertEquals("Distance: 222 m", ShadowToast.getTextOfLatestToast());
        assertLine(A, moved);
    }

    @Test
    public void tappingAWaypointRemovesItAndTheLine()
    {
        start();
        map.longClick(A);
        map.longClick(B);
        // Marker 0 is A; clicking it must remove both the marker and the line.
        map.click(map.getMarkers().get(0));
        assertMarkers(B);
        assertTrue(map.getPolylines().isEmpty());

        // One waypoint left in the list too: Measure asks for a typed distance.
        activity.findViewById(R.id.cmdMeasure).performClick();
        assertEquals(app.getString(R.string.err_no_waypoints_defined), shadowOf(dialog()).getMessage().toString());
        assertNull(measured());
    }

    private void setFix(double latitude, double longitude, long time)
    {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(time);
        // Robolectric's LocationManager hands this fix back from getLastKnownLocation. The stub
        // fused API keeps the newest fix by time, so a later fix needs a larger time.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void currentLocationCentresTheMapOnTheLastFix()
    {
        setFix(51.0, 3.0, 1000);
        start();
        // Without permission the app must not move the camera, either at start or from the menu.
        assertNull("no permission, no move", map.getCameraTarget());
        menu(activity, ACTION_BAR, R.id.mnuSetCurrentLocation);
        assertNull(map.getCameraTarget());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With both permissions granted, a new start centres on the fix at zoom 16 by itself.
        start();
        assertEquals(51.0, map.getCameraTarget().latitude, 1e-9);
        assertEquals(16f, map.getCameraZoom(), 0);

        // A newer fix, so the menu item must read the location again rather than reuse the one
        // from start-up.
        setFix(52.0, 5.0, 2000);
        menu(activity, ACTION_BAR, R.id.mnuSetCurrentLocation);
        assertEquals(52.0, map.getCameraTarget().latitude, 1e-9);
        assertEquals(5.0, map.getCameraTarget().longitude, 1e-9);
    }

    @Test
    public void clearRemovesAllWaypointsAndTheLine()
    {
        start();
        map.longClick(A);
        map.longClick(B);
        menu(activity, ACTION_BAR, R.id.mnuClearMarkers);
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void saveStoresBothWaypointsAndMinusOneForAMissingOne()
    {
        start();
        map.longClick(A);
        menu(activity, ACTION_BAR, R.id.mnuSavePointers);
        assertEquals(app.getString(R.string.wpt_saved), ShadowToast.getTextOfLatestToast());
        // Same preference file and keys that actMain saves to, read back through SettingManager's
        // bit encoding of doubles.
        SettingManager settings = new SettingManager("VISUSPEED", app);
        assertEquals(50.0, settings.getDouble("latitude1", 0), 1e-9);
        assertEquals(4.0, settings.getDouble("longitude1", 0), 1e-9);
        // The read default of 0 differs from -1, so this proves that -1 was written for the
        // missing second waypoint.
        assertEquals(-1, settings.getDouble("latitude2", 0), 0);
        assertEquals(-1, settings.getDouble("longitude2", 0), 0);

        map.longClick(B);
        menu(activity, ACTION_BAR, R.id.mnuSavePointers);
        assertEquals(50.001, settings.getDouble("latitude2", 0), 1e-9);
        assertEquals(4.0, settings.getDouble("longitude2", 0), 1e-9);
    }

    @Test
    public void loadBringsSavedWaypointsBackAfterARestart()
    {
        start();
        menu(activity, ACTION_BAR, R.id.mnuLoadPointers);
        // Relies on the preferences starting empty in each test, so Load finds nothing saved.
        assertEquals(app.getString(R.string.no_waypoints_saved), shadowOf(dialog()).getMessage().toString());

        map.longClick(A);
        map.longClick(B);
        menu(activity, ACTION_BAR, R.id.mnuSavePointers);
        // A fresh activity and map, while the saved preferences stay, as after a restart.
        start();
        menu(activity, ACTION_BAR, R.id.mnuLoadPointers);
        assertMarkers(A, B);
        assertLine(A, B);
        // Loading also centres the camera on the first waypoint at zoom 16.
        assertEquals(A.latitude, map.getCameraTarget().latitude, 1e-9);
        assertEquals(16f, map.getCameraZoom(), 0);
        assertEquals(app.getString(R.string.wpt_loaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void measureWithTwoWaypointsOpensMeasuringWithTheirDistance()
    {
        start();
        map.longClick(A);
        map.longClick(B);
        activity.findViewById(R.id.cmdMeasure).performClick();
        Intent intent = measured();
        assertEquals(actMeasuring.class.getName(), intent.getComponent().getClassName());
        // 0.001 degree × 111.19 km per degree ≈ 111.19 m, checked to within 1 cm.
        assertEquals(111.19, intent.getDoubleExtra("distance", 0), 0.01);
    }

    @Test
    public void measureWithoutWaypointsTakesATypedDistance()
    {
        start();
        typeDistance(activity, "250");
        assertEquals(250.0, measured().getDoubleExtra("distance", 0), 0);

        // An empty entry must start nothing.
        typeDistance(activity, "");
        assertNull(measured());

        activity.findViewById(R.id.cmdMeasure).performClick();
        // No on the question must close it without opening the number dialog, so the latest dialog
        // still has no edittext.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(measured());
        assertNull("no number dialog", dialog().findViewById(R.id.edittext));
    }
}
