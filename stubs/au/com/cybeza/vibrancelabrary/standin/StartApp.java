package au.com.cybeza.vibrancelabrary.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import au.com.cybeza.vibrancelabrary.R;
import au.com.cybeza.vibrancelabrary.VibranceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * STAND-IN for the phone that hosts the app: starts VibranceMainActivity under Robolectric with
 * Bluetooth on and one stand-in colour light in range, taps the add slot as a user would, and
 * prints the app's own log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new StandInLight("C0:FF:EE:00:00:01", "VIBRANCE", 1, 0).comeInRange();
        VibranceMainActivity main = Robolectric.buildActivity(VibranceMainActivity.class).setup().get();
        main.findViewById(R.id.view_full_slider_view_0).findViewById(R.id.button_top_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Opened: " + shadowOf(main).getNextStartedActivity());
    }
}
