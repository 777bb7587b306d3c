/*
 * Times a run over a distance passed in by the launching intent, turns the elapsed time into a
 * km/h record, and keeps those records in a list. The start button alternates between startChrono
 * and stopChrono, and each chronometer tick alternates two sounds. stopChrono stores a record
 * through the adapter and saves the history; a rightward swipe on a row slides it out and removes
 * it from that history. The menu shares the records as a CSV file, shows statistics, sets the
 * speed limit and toggles sound, with the settings persisted. onCreate must load the history
 * before assignControls, because the adapter is built over myHistory.getList().
 */
package be.fenvilio.speedometer;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class actMeasuring extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Horizontal travel in pixels between down and up that counts as a swipe: more than 100 to the
     * right deletes the row, more than 100 to the left is consumed with no action.
     */
    private static final int DELTA = 100;
    private MyAdapter adapter;
    /**
     * Taken from the "distance" intent extra, default 0; treated as metres, since the 3.6 factor
     * in stopChrono turns metres per second into km/h.
     */
    private double distance;
    private Button cmdStartStop;
    private Chronometer myChrono;
    private SoundPool myPool;
    private int snd_tik, snd_tak, snd_ok, snd_error;
    private ListView myList;
    private TextView myEmptyMessage;
    /**
     * NaN until the first DOWN, so an UP without a prior DOWN makes both swipe comparisons false
     * and the touch falls through unhandled.
     */
    private float historicX = Float.NaN, historicY = Float.NaN;
    /**
     * Flipped on every tick so ticks alternate between the tik and tak sounds.
     */
    private boolean evenSecond = false;
    private int currentSpeedLimit = 50;
    /**
     * onCreate overwrites this with the stored "useAudio" setting, which defaults to false.
     */
    private boolean volumeEnabled = true;
    private SettingManager mySettings = new SettingManager("VISUSPEED", this);
    private HistoryKeeper myHistory = new HistoryKeeper(this);
    private boolean isRunning = false;
    private String TAG = "VISUSPEED";
    /**
     * Adapter position under the finger at DOWN, or -1 when no row was hit; compared at UP to
     * confirm the swipe stayed on one row.
     */
    private int prevIndex = -1;
    private MotionEvent historicEvent = null;

    /**
     * Converts raw screen coordinates to list-relative ones by subtracting the list's on-screen
     * origin, then hit-tests the visible children. Child i maps to position
     * getFirstVisiblePosition() + i: with the list at screen y 200, raw y 350 gives y 150; if the
     * third child (i 2) covers it and position 5 is first visible, the result is 7. Returns -1
     * between or outside rows.
     */
    private int getSelectedIndex(MotionEvent event) {
        Rect viewRect = new Rect();
        int childCount = myList.getChildCount();
        int[] listViewCoords = new int[2];
        myList.getLocationOnScreen(listViewCoords);
        int x = (int) event.getRawX() - listViewCoords[0];
        int y = (int) event.getRawY() - listViewCoords[1];

        for (int i = 0; i < childCount; i++) {
            View child = myList.getChildAt(i);
            child.getHitRect(viewRect);
            if (viewRect.contains(x, y)) {
                return myList.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    /**
     * Same hit test as getSelectedIndex, but returns the row view itself so deleteRow can animate
     * it, or null when no row is hit.
     */
    private View getSelectedView(MotionEvent event) {
        Rect viewRect = new Rect();
        int childCount = myList.getChildCount();
        int[] listViewCoords = new int[2];
        myList.getLocationOnScreen(listViewCoords);
        int x = (int) event.getRawX() - listViewCoords[0];
        int y = (int) event.getRawY() - listViewCoords[1];
        View child;

        for (int i = 0; i < childCount; i++) {
            child = myList.getChildAt(i);
            child.getHitRect(viewRect);
            if (viewRect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // getAction is not masked, so pointer and move actions reach the default branch and are
        // left to the ListView.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                addLog("DOWN");
                // getX is relative to the list, since this listener is set on myList; only the X
                // difference matters for the swipe.
                historicX = motionEvent.getX();
                historicY = motionEvent.getY();
                historicEvent = motionEvent;
                prevIndex = getSelectedIndex(historicEvent);
                addLog("down at index " + prevIndex);
                break;
            case MotionEvent.ACTION_UP:

                if (motionEvent.getX() - historicX < -DELTA) {
                    return true;
                }

                if (motionEvent.getX() - historicX > DELTA) {
                    if (historicEvent == null)  {
                        return true;
                    }

                    int selectedIndex = getSelectedIndex(motionEvent);

                    addLog("previndex=" + prevIndex + "   current=" + selectedIndex);

                    // Are we still on the same item ?
                    if (prevIndex == selectedIndex) {

                        // If both indices are -1, this returns null and deleteRow only logs, so
                        // nothing is removed.
                        View selectedView = getSelectedView(motionEvent);
                        deleteRow(selectedView, selectedIndex);

                    }
                    return true;
                }
                break;
            default:
                return false;
        }
        // Returning false for DOWN and short movements lets the ListView keep handling scrolling
        // and clicks.
        return false;
    }

    /**
     * Prefixes each debug message with the current time in whole seconds since the epoch.
     */
    private void addLog(String logEntry) {
        String ts;
        Long tsLong = System.currentTimeMillis() / 1000;
        ts = tsLong.toString();
        Log.d(TAG, "<" + ts + ">  " + logEntry);

    }

    /**
     * The history entry is removed only in onAnimationEnd, so the data stays intact until the
     * slide-out finishes; if the animation cannot be loaded, nothing is removed.
     */
    private void deleteRow(final View v, final int selectedIndex) {
        addLog("we got a request to delete " + selectedIndex);
        if (v == null) {
            addLog("View is null");
        } else {
            Animation myAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_out_right);
            if (myAnimation != null) {
                myAnimation.setAnimationListener(new ViewAnimationListener(v) {

                    @Override
                    protected void onAnimationStart(View view, Animation animation) {
                    }

                    @Override
                    protected void onAnimationEnd(View view, Animation animation) {
                        // Removes by the position captured at touch time, saves the shortened
                        // history, then refreshes the list so the row disappears.
                        myHistory.remove(selectedIndex);
                        myList.invalidateViews();  // update
                        myHistory.saveDataToDisk();
                        myList.clearChoices();
                        myList.requestLayout();
                        adapter.notifyDataSetChanged();
                        Log.d("test", "size of our array = " + myHistory.getList().size());
                        Log.d("test", "size of our adapter = " + adapter.getCount());
                        addLog("Count = " + adapter.getCount() + " " + adapter.isEmpty());
                        // Shows the empty-list message again once the last record is gone.
                        if (myHistory.getList().size() > 0) {
                            myEmptyMessage.setVisibility(View.INVISIBLE);
                        } else {
                            myEmptyMessage.setVisibility(View.VISIBLE);
                        }
                        Toast msg = Toast.makeText(v.getContext(), getString(R.string.msg_line_deleted), Toast.LENGTH_SHORT);
                        msg.show();
                    }
                });

                v.startAnimation(myAnimation);
            }
        }
    }

    private double getChronoTime() {
        // Seconds with their fraction: 2999 ms gives 2.999.
        double elapsed = (SystemClock.elapsedRealtime() - myChrono.getBase()) / 1000.0;
        return elapsed;
    }

    /**
     * Inserting at position 0 puts the newest record at the top; the timestamp uses day/month/year
     * with a 24-hour clock.
     */
    private void addSpeedRecord(int time, int speed) {
        SpeedRecord x = new SpeedRecord();
        x.speed = speed;
        x.time = time;
        Date myDate = new Date();
        SimpleDateFormat mySDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        x.timestamp = mySDF.format(myDate);
        adapter.insert(x, 0);
        myHistory.saveDataToDisk();
    }

    /**
     * Reads the elapsed time, computes the speed, shows both, stores a record and clears isRunning
     * so the next button click starts a new run.
     */
    private void stopChrono() {
        double speed;
        myChrono.stop();
        cmdStartStop.setText(getString(R.string.cmd_start));
        double time = getChronoTime();
        // Guards the division. A missing distance extra gives speed 0.
        if (time > 0) {
            // Example: 100 m in 8.0 s gives 12.5 m/s, times 3.6 is 45 km/h after rounding.
            speed = Math.round(3.6 * (distance / time));                // Calculate speed in km/h
        } else {
            speed = 0;
        }

        myChrono.setText(getChronoTime() + " sec (" + (int) speed + " km/h)");
        // The cast keeps whole seconds, so 7.9 s is stored as 7, while the speed came from the
        // fractional time.
        addSpeedRecord((int) getChronoTime(), (int) speed);
        isRunning = false;
    }

    /**
     * Setting the base to the current elapsedRealtime makes getChronoTime measure from this click.
     */
    private void startChrono() {
        myChrono.setBase(SystemClock.elapsedRealtime());
        myChrono.start();
        cmdStartStop.setText(getString(R.string.cmd_busy));
        isRunning = true;
    }

    // Show OK Dialog
    private void showDialogBox(String msg) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(msg);
        dlgAlert.setTitle(getString(R.string.app_name));
        dlgAlert.setPositiveButton(getString(R.string.dlg_ok), null);
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Reflects volumeEnabled in the menu icon; called when the menu is built and on every toggle.
     */
    private void updateIcon(MenuItem mnu) {
        if (volumeEnabled) {
            mnu.setIcon(R.mipmap.volume_up);
        } else {
            mnu.setIcon(R.mipmap.volume_off);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnu_actmeasuring, menu);
        MenuItem soundToggle = menu.findItem(R.id.menu_soundToggle);
        updateIcon(soundToggle);
        return true;
    }

    /**
     * The picker runs from 1 to 150 without wrapping and starts at the current limit. Only OK
     * applies the value: it goes into the field, the adapter and the "speedLimit" setting, and the
     * list is redrawn; Cancel changes nothing.
     */
    private void showSpinnerMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.number_picker_dialog, null);
        builder.setTitle(getString(R.string.dlg_speedlimit));
        builder.setMessage(getString(R.string.dlg_speedlimit_message));

        builder.setView(dialogView);

        Log.d(TAG, "Old value was: "+currentSpeedLimit);
        final NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.dialog_number_picker);
        numberPicker.setMaxValue(150);
        numberPicker.setMinValue(1);
        numberPicker.setValue(currentSpeedLimit);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Ignore this value for the moment.. Applied after clicking OK
                Log.d(TAG, "onValueChange: ");
            }
        });

        builder.setPositiveButton(getString(R.string.dlg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                currentSpeedLimit = numberPicker.getValue();
                Log.d("TAG", "Requested value is: "+numberPicker.getValue());
                adapter.setSpeedLimit(currentSpeedLimit);
                mySettings.setInt("speedLimit", currentSpeedLimit);
                adapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton(getString(R.string.dlg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Persists the new state under "useAudio", which onCreate reads back on the next launch.
     */
    public void toggleAudio(MenuItem item) {
        // Switch audio on/off
        volumeEnabled = !volumeEnabled;
        updateIcon(item);
        mySettings.setBoolean("useAudio", volumeEnabled);
    }

    /**
     * The loop counter doubles as the record count. Example: speeds 40, 55 and 50 give total 145,
     * max 55 and average 48 by integer division; an empty history shows zeros for all three.
     */
    public void showStatistics() {
        int max = 0;
        int total = 0;
        int number;
        int average;
        ArrayList<SpeedRecord> myData = myHistory.getList();
        for (number = 0; number < myData.size(); number++) {
            total += myData.get(number).speed;
            if (myData.get(number).speed > max) {
                max = myData.get(number).speed;
            }
        }
        if (number > 0) {
            average = total / number;
        } else {
            average = 0;
        }
        showDialogBox(String.format(getString(R.string.statistic_summary), number, max, average));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items are still passed on to the superclass, and its result is returned.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_Share:
                shareFile();
                break;
            case R.id.menu_Info:
                showStatistics();
                break;
            case R.id.menu_speedLimit:
                showSpinnerMenu();
                break;
            case R.id.menu_soundToggle:
                toggleAudio(item);
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the "exports" folder under the app's internal files directory, which exportFile
     * needs before it writes a file there.
     */
    private void checkExportDirectory() {
        // Check if our ContentProvider Directory Exists
        File myFolder = new File(getFilesDir(), "exports");
        if (!myFolder.exists()) {
            myFolder.mkdir();
        }
    }

    /**
     * One CSV line per record, in list order. Any failure is logged and rethrown.
     */
    public void exportFile(File fileName) throws IOException {
        // First of all, check if our export directory exists
        checkExportDirectory();
        // Write the list
        try {
            // Each record's getCSV text ends with a newline and is encoded with the platform
            // default charset.
            FileOutputStream outStream = new FileOutputStream(fileName);
            BufferedOutputStream outStr = new BufferedOutputStream(outStream);
            ArrayList<SpeedRecord> list;
            String output;
            list = myHistory.getList();
            for (int i = 0; i < list.size(); i++) {
                output = list.get(i).getCSV() + "\n";
                outStr.write(output.getBytes());
            }
            outStr.close();
            outStream.close();
        } catch (Exception e) {
            Log.d("WriteList", "An error occured while writing the list:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Builds the app name, an underscore, a year-month-day_hourminutesecond stamp and ".csv"; two
     * exports in the same second get the same name.
     */
    private String generateExportFilename() {
        SimpleDateFormat mySDF = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        Date myDate = new Date();
        return getString(R.string.app_name) + "_" + mySDF.format(myDate) + ".csv";
    }

    /**
     * Returns null on any failure, which shareFile reports with a toast; deleteOnExit asks for the
     * file to be removed when the VM exits.
     */
    private File prepareFile() {
        File newFile = new File(getFilesDir(), "exports/" + generateExportFilename());
        try {
            exportFile(newFile);
            newFile.deleteOnExit();
        } catch (Exception e) {
            Log.d("error", "A serious error occured: " + e.getLocalizedMessage());
            newFile = null;
        }
        return newFile;
    }

    /**
     * Shares only when the adapter reports at least one line. The file is passed as a content URI
     * from FileProvider under the given authority, with a chooser for the target app.
     */
    private void shareFile() {
        // Check if we have data to export
        if (adapter.countLines() > 0) {
            File newFile = prepareFile();
            if (newFile != null) {
                Uri m = FileProvider.getUriForFile(this, "be.fenvilio.fileprovider2", newFile);
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_STREAM, m);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_title));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_title));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.sharing_title)));
            } else {
                Toast.makeText(this, getString(R.string.err_tmp_file), Toast.LENGTH_SHORT).show();
            }
        } else {
            showToast(getString(R.string.no_export_data));
        }
    }

    public void showToast(String text) {
        Toast toastMsg = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toastMsg.show();
    }

    /**
     * Needs setContentView to have run for the lookups, and the history to be loaded so the
     * adapter starts with the saved records.
     */
    private void assignControls() {
        cmdStartStop = (Button) findViewById(R.id.cmdApply2);
        myChrono = (Chronometer) findViewById(R.id.measurer);
        myChrono.setText("");
        cmdStartStop.setText(getString(R.string.cmd_start));
        myList = (ListView) findViewById(R.id.lstRecords);
        myList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);      // Single item!
        myEmptyMessage = (TextView) findViewById(R.id.empty);
        adapter = new MyAdapter(this, R.layout.listitem, myHistory.getList());
        myList.setAdapter(adapter);
        // One button both starts and stops; isRunning picks the action.
        cmdStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunning) {
                    stopChrono();
                } else {
                    startChrono();
                }
            }
        });
        // Runs on each chronometer tick: shows the floored seconds and alternates the two sounds.
        myChrono.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                myChrono.setText(Math.floor(getChronoTime()) + " sec");
                evenSecond = !evenSecond;
                if (evenSecond) {
                    playSound(snd_tik);
                } else {
                    playSound(snd_tak);
                }
            }
        });

        // Routes list touches to this activity's onTouch for swipe deletion.
        myList.setOnTouchListener(this);

    }

    @Override
    protected void onDestroy() {
        // Frees the sound pool created in loadSounds.
        myPool.release();
        super.onDestroy();
    }

    private void playSound(int soundID) {
        if (volumeEnabled) {
            // Full volume on both channels, priority 255, no loop, normal playback rate.
            myPool.play(soundID, 1, 1, 255, 0, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_measuring);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        distance = getIntent().getDoubleExtra("distance", 0);
        myHistory.loadDataFromDisk();
        // First get all our controls
        assignControls();
        // The stored limit replaces the default 50 and is handed to the adapter before the list is
        // drawn.
        currentSpeedLimit = mySettings.getInt("speedLimit", 50);
        adapter.setSpeedLimit(currentSpeedLimit);
        loadSounds();
        myList.setEmptyView(myEmptyMessage);
        // Read after the menu-independent setup; onCreateOptionsMenu later uses this value for the
        // icon.
        volumeEnabled = mySettings.getBoolean("useAudio", false);
    }

    /**
     * The builder-based pool used from API 21, tagged as game sonification audio.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        myPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    }

    /**
     * The older constructor: up to 5 simultaneous streams on the music stream.
     */
    protected void createOldSoundPool() {
        myPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Picks the pool type by API level, then loads the two tick sounds; the returned IDs are what
     * playSound passes to the pool.
     */
    private void loadSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
        snd_tik = myPool.load(this, R.raw.tik, 1);
        snd_tak = myPool.load(this, R.raw.tak, 1);
    }

}
