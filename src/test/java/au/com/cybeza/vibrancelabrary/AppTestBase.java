package au.com.cybeza.vibrancelabrary;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import au.com.cybeza.vibrancelabrary.Help.VibranceHelpData;
import au.com.cybeza.vibrancelabrary.Music.VibranceAudioPlayer;
import au.com.cybeza.vibrancelabrary.Support.BaseActivity;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetooth;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;
import au.com.cybeza.vibrancelabrary.standin.StandInLight;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/** Each test starts like a fresh install: the app's singletons are dropped, Bluetooth is on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void freshApp() {
        // Statics outlive a test in the same JVM. The database is closed before it is dropped, so
        // the next test opens a new one.
        if (VibranceDataBase.shareLightDataBase != null) VibranceDataBase.shareLightDataBase.close();
        VibranceDataBase.shareLightDataBase = null;
        VibranceBluetooth.HolmanLight = null;
        VibranceHelpData.helpData = null;
        VibranceAudioPlayer.vibranceAudioPlayer = null;
        VibranceHome.enable = false;
        BaseActivity.isDismissing = false;
        BaseActivity.isInBackground = false;
        BaseActivity.isHomeClicked = false;
        // Robolectric's Bluetooth adapter is reported as on, so the app starts as it would with
        // Bluetooth enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's delayed work (connect 600 ms, services 200 ms, writes) run. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static VibranceDataBase dataBase() {
        return VibranceDataBase.shareLightDataBase(RuntimeEnvironment.getApplication());
    }

    /** A light that an earlier run added (stored as the config screen's Done stores it), now in range. */
    protected static StandInLight savedLight(String address, int type, int passcode) {
        VibranceDataBase dataBase = dataBase();
        dataBase.addNewLightTempDataWithUUID(address, type);
        // Set before insertDevice so the passcode is stored with the light just added.
        dataBase.deviceInfos[dataBase.count()].passcode = passcode;
        dataBase.insertDevice();
        // Same address, type and passcode as the stored light, so the app connects to it as to the
        // saved one.
        StandInLight light = new StandInLight(address, "VIBRANCE", type, passcode);
        light.comeInRange();
        return light;
    }

    /** Opens the main screen and lets it connect to the saved lights in range. */
    protected static ActivityController<VibranceMainActivity> launchConnected() {
        ActivityController<VibranceMainActivity> main = launch();
        // 2000 ms covers the 600 ms connect and 200 ms service delays with room to spare.
        idleFor(2000);
        return main;
    }

    protected static ActivityController<VibranceMainActivity> launch() {
        return Robolectric.buildActivity(VibranceMainActivity.class).setup();
    }

    /** Opens the screen that the current one started, with Android's order of lifecycle calls. */
    protected static <T extends Activity> ActivityController<T> openNext(ActivityController<?> from, Class<T> screen) {
        // Takes the next started intent off Robolectric's queue, so each call sees the following
        // start.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // As on Android, the current screen pauses, the next one comes up, and only then does the
        // first one stop.
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        from.stop();
        return next;
    }

    /** Returns from a screen that finished itself to the one below it. */
    protected static void back(ActivityController<?> finished, ActivityController<?> below) {
        finished.pause();
        // The screen below restarts and resumes before the finished one stops and is destroyed, as
        // on a device.
        below.restart().resume();
        finished.stop().destroy();
        idle();
    }

    /** Taps the view of a screen that shows this text, as a user finds a button by its word. */
    protected static void tap(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Matches any view whose text contains the word, ignoring case.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is tapped; with no match, get(0) throws and the test fails.
        found.get(0).performClick();
        idle();
    }
}
