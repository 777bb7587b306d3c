/*
 * Provides launch(), which AppDriver uses to start whatever activity the manifest marks as the
 * launcher. It also holds one test that launches the app and writes a drawing of its window to a
 * PNG file. NATIVE graphics mode is what lets the decor view draw real pixels into the bitmap.
 */
package be.fenvilio.speedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: does what Android does when the app icon is tapped. It finds the launcher
 * activity through the manifest's MAIN/LAUNCHER intent, starts it in Robolectric and saves a
 * picture of its window to target/start.png. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
    /**
     * Starts the activity that the manifest's MAIN/LAUNCHER intent names, as Android does.
     */
    static Activity launch() throws ClassNotFoundException
    {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no MAIN/LAUNCHER activity exists, which ends
        // in a NullPointerException on the next line. asSubclass throws a ClassCastException if
        // the named class is not an Activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // setup() runs create, start, resume and visible; this extra idle runs anything those
        // steps posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws Exception
    {
        Activity activity = launch();
        View window = activity.getWindow().getDecorView();
        // The decor view has its laid-out size only after setup; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist.
        FileOutputStream out = new FileOutputStream("target/start.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Started " + activity.getClass().getName() + "; its window is in target/start.png");
    }
}
