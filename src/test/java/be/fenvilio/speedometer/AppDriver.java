/*
 * Static helpers that drive the app through Robolectric for the tests. startMain launches through
 * Launcher and mapOf fetches the map of a fragment. menu, press and typeDistance act on toolbar
 * items and on the latest alert dialog, then idle the main looper so that posted work runs before
 * the test checks anything. openMeasuring chains these to reach actMeasuring the way a user does.
 */
package be.fenvilio.speedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the user on the app from its start, as the tests need it.
 */
class AppDriver
{
    static void idle(long millis)
    {
        // Advances the main looper's clock by millis and runs every task due by then; idle(0) only
        // runs tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the launcher activity as Android does and waits until its map is ready.
     */
    static actMain startMain()
    {
        try
        {
            return (actMain) Launcher.launch();
        }
        catch (ClassNotFoundException e)
        {
            // A missing launcher class fails the test as an assertion, so callers need not declare
            // the checked exception.
            throw new AssertionError(e);
        }
    }

    static GoogleMap mapOf(FragmentActivity activity)
    {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but may still write into an array.
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                map[0] = googleMap;
            }
        });
        // Runs any callback posted to the main looper so that map[0] is filled before it is read;
        // if the callback never runs, null is returned.
        idle(0);
        return map[0];
    }

    /**
     * Picks an item of the menu in the activity's action bar.
     */
    static void menu(Activity activity, int toolbarId, int itemId)
    {
        ((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
        idle(0);
    }

    static AlertDialog dialog()
    {
        // Robolectric's most recently shown alert dialog, whichever screen opened it; press and
        // typeDistance rely on each step replacing it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button)
    {
        dialog().getButton(button).performClick();
        idle(0);
    }

    /**
     * On the map screen with fewer than two waypoints: Measure, Yes, the typed distance, OK.
     */
    static void typeDistance(actMain activity, String typed)
    {
        activity.findViewById(R.id.cmdMeasure).performClick();
        idle(0);
        // dialog() is read again after this press, so setText reaches the number dialog that the
        // first press opened rather than the question.
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.edittext)).setText(typed);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Opens the measuring screen from the app's start with a typed distance.
     */
    static actMeasuring openMeasuring(String typed)
    {
        actMain main = startMain();
        typeDistance(main, typed);
        // Robolectric does not start the next activity by itself; the intent that main sent is
        // taken here and built, so the distance extra arrives as Android would pass it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        actMeasuring activity = Robolectric.buildActivity(actMeasuring.class, intent).setup().get();
        idle(0);
        return activity;
    }
}
