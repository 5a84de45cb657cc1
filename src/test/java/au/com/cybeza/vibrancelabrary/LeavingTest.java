/*
 * Tests how the main activity deals with leaving and with Bluetooth changes. Going to the
 * background disconnects saved lights. The home button does nothing until the static
 * VibranceHome.enable is set. Bluetooth turning off and back on reconnects the lights, and
 * Bluetooth enabled after launch still lets finding work. bluetoothState sends the adapter's
 * state-change broadcast to the app and runs the looper.
 */
package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import au.com.cybeza.vibrancelabrary.standin.StandInLight;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Arrays;
import java.util.Collections;

public class LeavingTest extends AppTestBase {
    @Test
    public void goingToTheBackgroundDisconnectsTheSavedLights() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        ActivityController<VibranceMainActivity> main = launchConnected();
        // Clears launch traffic, so only packets caused by leaving are compared.
        light.received.clear();

        main.pause().stop();
        idle();

        // Stopping sends the light exactly one packet, command 0x1E, and drops the link.
        assertEquals(Collections.singletonList(0x1E), light.commands());
        assertFalse(light.isConnected());
    }

    @Test
    public void homeDoesNothingUntilAHostEnablesItThenDisconnectsAndFinishes() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        ActivityController<VibranceMainActivity> main = launchConnected();
        int grey = ContextCompat.getColor(main.get(), R.color.disable_text_color);
        Button home = main.get().findViewById(R.id.button_light_home);
        // The home button's grey text marks it as disabled.
        assertEquals(grey, home.getCurrentTextColor());
        light.received.clear();
        home.performClick();
        idle();
        assertFalse(main.get().isFinishing());
        // While disabled, a home tap sends nothing, keeps the link and does not finish the
        // activity.
        assertTrue(light.commands().isEmpty());
        assertTrue(light.isConnected());

        VibranceHome.enable = true;
        main.pause();
        // The second main activity launches between the first one's pause and stop, and it reads
        // the flag, which is set before that.
        ActivityController<VibranceMainActivity> hosted = launch();
        main.stop();
        idleFor(2000);
        home = hosted.get().findViewById(R.id.button_light_home);
        assertNotEquals(grey, home.getCurrentTextColor());
        light.received.clear();
        home.performClick();
        idle();
        assertTrue(hosted.get().isFinishing());
        // Once enabled, home sends the same single 0x1E packet as going to the background,
        // disconnects the light and finishes the activity.
        assertEquals(Collections.singletonList(0x1E), light.commands());
        assertFalse(light.isConnected());
    }

    @Test
    public void bluetoothOffThenOnReconnectsTheSavedLights() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        launchConnected();
        light.received.clear();

        bluetoothState(BluetoothAdapter.STATE_TURNING_OFF);
        // The turning-off broadcast alone is enough to drop the link.
        assertFalse(light.isConnected());
        // The shadow adapter is enabled before the STATE_ON broadcast arrives.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bluetoothState(BluetoothAdapter.STATE_ON);
        idleFor(2000);

        assertTrue(light.isConnected());
        // The reconnection starts with 0x1F, 0x24 and ends with 0x20, the same ends as the sync on
        // resume.
        assertEquals(Arrays.asList(0x1F, 0x24), light.commands().subList(0, 2));
        assertEquals(0x20, (int) light.commands().get(light.commands().size() - 1));
    }

    @Test
    public void bluetoothTurnedOnAfterTheStartFindsANewLight() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(false);
        // Bluetooth is off at launch and BLE scanning is not always available, so finding depends
        // on the later STATE_ON broadcast.
        adapter.setBleScanAlwaysAvailable(false);
        ActivityController<VibranceMainActivity> main = launch();
        adapter.setEnabled(true);
        bluetoothState(BluetoothAdapter.STATE_ON);
        new StandInLight("C0:11:22:33:44:01", "VIBRANCE", 1, 0).comeInRange();
        shadowOf(main.get()).clearNextStartedActivities();

        main.get().findViewById(R.id.view_full_slider_view_0).findViewById(R.id.button_top_left).performClick();
        idleFor(1000);

        // The whole check is that openNext finds the config screen started.
        openNext(main, VibranceConfigActivity.class);
    }

    private static void bluetoothState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle();
    }
}
