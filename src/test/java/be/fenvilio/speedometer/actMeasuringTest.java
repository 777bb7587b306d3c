/*
 * Tests of the measuring screen, reached through AppDriver.openMeasuring with a typed distance.
 * They time runs with the cmdApply2 button while advancing the looper clock. They then check the
 * record list and its colours, the test_results.csv file in app storage, the toolbar's share,
 * statistics, speed-limit and sound items, and what survives reopening the screen. seed() writes
 * the CSV before open(), so the screen starts with known records; each line is
 * timestamp;seconds;km/h.
 */
package be.fenvilio.speedometer;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static be.fenvilio.speedometer.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics, so that the window is shown and the chronometer ticks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class actMeasuringTest
{
    /**
     * The colour expected for a run at or below the speed limit; a run above it is Color.RED.
     */
    private static final int DARK_GREEN = Color.argb(255, 0, 100, 0);

    private final Application app = RuntimeEnvironment.getApplication();
    private actMeasuring activity;

    private void open(String distance)
    {
        activity = openMeasuring(distance);
    }

    private void seed(String... lines) throws Exception
    {
        // Mode 0 is MODE_PRIVATE, which overwrites any earlier file of this name in the app's
        // files directory.
        FileOutputStream out = app.openFileOutput("test_results.csv", 0);
        for (String line : lines) out.write((line + "\n").getBytes());
        out.close();
    }

    private List<String> saved() throws Exception
    {
        return Files.readAllLines(new File(app.getFilesDir(), "test_results.csv").toPath());
    }

    private ListView list()
    {
        return (ListView) activity.findViewById(R.id.lstRecords);
    }

    private TextView result(int row)
    {
        // getChildAt counts laid-out rows, so row 0 is the top row, where new records appear.
        return (TextView) list().getChildAt(row).findViewById(R.id.result);
    }

    private void time(double seconds)
    {
        // The first click starts timing, the idle advances the clock by the rounded milliseconds,
        // and the second click stops it.
        activity.findViewById(R.id.cmdApply2).performClick();
        idle(Math.round(seconds * 1000));
        activity.findViewById(R.id.cmdApply2).performClick();
        idle(0);
    }

    private void menu(int itemId)
    {
        AppDriver.menu(activity, R.id.toolbar, itemId);
    }

    @Test
    public void timingAddsColouredRecordsOnTopThatOutlastARestart() throws Exception
    {
        open("100");
        time(8);
        // 100 m in 8 s is 12.5 m/s, that is 45 km/h.
        assertEquals("8 sec (45 km/h)", result(0).getText().toString());
        assertFalse(((TextView) list().getChildAt(0).findViewById(R.id.timestamp)).getText().toString().isEmpty());
        // Under the default limit of 50 km/h, 45 is dark green; 90 km/h below is red.
        assertEquals(DARK_GREEN, result(0).getCurrentTextColor());

        time(4);
        assertEquals("4 sec (90 km/h)", result(0).getText().toString());
        assertEquals(Color.RED, result(0).getCurrentTextColor());
        assertEquals(2, saved().size());
        // The newest record is also the first line of the CSV, with seconds and km/h as its last
        // two fields.
        assertTrue(saved().get(0).endsWith(";4;90"));

        // Reopening reads the records back from the file, newest first.
        open("100");
        assertEquals(2, list().getCount());
        assertEquals("4 sec (90 km/h)", result(0).getText().toString());
        assertEquals("8 sec (45 km/h)", result(1).getText().toString());

        // 100 / 8.9 × 3.6 ≈ 40.4 km/h, shown as 40, while the time shows as 8. The seconds are cut
        // to whole numbers, but the speed uses the full time; 8 s would have given 45.
        time(8.9);
        assertEquals("8 sec (40 km/h)", result(0).getText().toString());
    }

    private void swipe(int row, float dx)
    {
        ListView list = list();
        int[] origin = new int[2];
        list.getLocationOnScreen(origin);
        View child = list.getChildAt(row);
        // x is 20 px in from the list's left edge and y is the middle of the row, both in screen
        // coordinates as the decor view expects.
        float x = origin[0] + 20, y = origin[1] + child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 100 ms apart with no move events between them; the sign of dx sets the
        // direction, and the idle lets posted work and any animation finish before the checks.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(1000);
    }

    @Test
    public void swipingARowRightDeletesIt() throws Exception
    {
        seed("01/12/2026 10:00:00;8;45", "01/12/2026 09:00:00;4;90");
        open("100");
        // A left swipe of 150 px must leave both rows in place.
        swipe(0, -150);
        assertEquals(2, list().getCount());

        swipe(0, 150);
        assertEquals(1, list().getCount());
        assertEquals("4 sec (90 km/h)", result(0).getText().toString());
        // Only the deleted line leaves the file; the other line stays as written.
        assertEquals(Arrays.asList("01/12/2026 09:00:00;4;90"), saved());
        assertEquals(app.getString(R.string.msg_line_deleted), ShadowToast.getTextOfLatestToast());
        // The empty view stays hidden while a row remains and shows once the last row is gone.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        swipe(0, 150);
        assertEquals(0, list().getCount());
        assertTrue(saved().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void shareOffersTheHistoryAsCsvThroughTheFileProvider() throws Exception
    {
        open("100");
        menu(R.id.menu_Share);
        assertEquals(app.getString(R.string.no_export_data), ShadowToast.getTextOfLatestToast());
        // With no records, Share only shows a toast and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        seed("01/12/2026 10:00:00;8;45");
        open("100");
        menu(R.id.menu_Share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("be.fenvilio.fileprovider2", uri.getAuthority());
        // The URI's last segment names a copy under files/exports, which must hold the CSV lines
        // unchanged.
        File exported = new File(new File(app.getFilesDir(), "exports"), uri.getLastPathSegment());
        assertEquals(Arrays.asList("01/12/2026 10:00:00;8;45"), Files.readAllLines(exported.toPath()));
    }

    @Test
    public void statisticsShowCountMaxAndAverage() throws Exception
    {
        open("100");
        menu(R.id.menu_Info);
        // An empty history gives a count, maximum and average of 0.
        assertEquals(String.format(app.getString(R.string.statistic_summary), 0, 0, 0), shadowOf(dialog()).getMessage().toString());

        seed("01/12/2026 10:00:00;9;50", "01/12/2026 09:00:00;9;51");
        open("100");
        menu(R.id.menu_Info);
        // Runs at 50 and 51 km/h give a count of 2, a maximum of 51 and an average of 50.5, which
        // the summary shows as 50.
        assertEquals(String.format(app.getString(R.string.statistic_summary), 2, 51, 50), shadowOf(dialog()).getMessage().toString());
    }

    private NumberPicker openPicker()
    {
        menu(R.id.menu_speedLimit);
        return (NumberPicker) dialog().findViewById(R.id.dialog_number_picker);
    }

    @Test
    public void speedLimitIsPickedStoredAndRecoloursTheRows() throws Exception
    {
        seed("01/12/2026 10:00:00;8;46", "01/12/2026 09:00:00;8;45");
        open("100");
        NumberPicker picker = openPicker();
        assertEquals(1, picker.getMinValue());
        assertEquals(150, picker.getMaxValue());
        // The default limit is 50 within a range of 1 to 150; 46 is under it, so dark green.
        assertEquals(50, picker.getValue());
        assertEquals(DARK_GREEN, result(0).getCurrentTextColor());

        // Above the limit is red, at the limit dark green.
        picker.setValue(45);
        press(DialogInterface.BUTTON_POSITIVE);
        // At a limit of 45, 46 km/h is above it and red, while 45 sits at the limit and stays dark
        // green.
        assertEquals(Color.RED, result(0).getCurrentTextColor());
        assertEquals(DARK_GREEN, result(1).getCurrentTextColor());

        openPicker().setValue(100);
        // Cancel keeps the stored limit of 45, so 46 stays red.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.RED, result(0).getCurrentTextColor());

        // The limit outlasts reopening the screen and is the picker's starting value.
        open("100");
        assertEquals(Color.RED, result(0).getCurrentTextColor());
        assertEquals(45, openPicker().getValue());
    }

    private int icon()
    {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar);
        // The drawable resource that the menu icon was made from, as Robolectric's shadow records
        // it.
        return shadowOf(toolbar.getMenu().findItem(R.id.menu_soundToggle).getIcon()).getCreatedFromResId();
    }

    @Test
    public void soundToggleSwapsTheIconIsStoredAndTicksWhileTiming() throws Exception
    {
        open("100");
        assertEquals(R.mipmap.volume_off, icon());
        // The activity's private SoundPool field, read by reflection so that its shadow can report
        // playbacks.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "myPool"));
        time(2);
        // Sound is off at first, so a 2 s run plays neither sound.
        assertFalse(sounds.wasResourcePlayed(R.raw.tik) || sounds.wasResourcePlayed(R.raw.tak));

        menu(R.id.menu_soundToggle);
        assertEquals(R.mipmap.volume_up, icon());
        // Only starts timing; the timer is left running so that ticks can be counted.
        activity.findViewById(R.id.cmdApply2).performClick();
        idle(0);
        int tik = sounds.getResourcePlaybacks(R.raw.tik).size(), tak = sounds.getResourcePlaybacks(R.raw.tak).size();
        assertTrue(tik + tak > 0);
        // One tick a second, tik and tak taking turns.
        idle(4000);
        // 4000 ms gives four ticks, so each sound is played twice more than before.
        assertEquals(tik + 2, sounds.getResourcePlaybacks(R.raw.tik).size());
        assertEquals(tak + 2, sounds.getResourcePlaybacks(R.raw.tak).size());

        open("100");
        assertEquals(R.mipmap.volume_up, icon());
        // Turning sound off is stored as well, so the next open shows volume_off.
        menu(R.id.menu_soundToggle);
        open("100");
        assertEquals(R.mipmap.volume_off, icon());
    }
}
