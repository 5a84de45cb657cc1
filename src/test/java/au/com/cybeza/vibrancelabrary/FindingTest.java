/*
 * Covers two cases where finding takes no light. A light in range that already has a non-zero
 * passcode is passed over, and the no-device view replaces the finding view after exactly 20
 * seconds, with nothing connected, opened or stored. While another slot is finding, tapping a
 * saved light's name opens nothing.
 */
package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import au.com.cybeza.vibrancelabrary.standin.StandInLight;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class FindingTest extends AppTestBase {
    @Test
    public void aLightWithAPasscodeIsNotTakenAndNoDeviceFoundShowsAfter20s() {
        ActivityController<VibranceMainActivity> main = launch();
        StandInLight paired = new StandInLight("C0:11:22:33:44:02", "VIBRANCE", 1, 0x1234);
        paired.comeInRange();
        // Clears intents started during launch, so the null check at the end covers only the
        // finding.
        shadowOf(main.get()).clearNextStartedActivities();

        main.get().findViewById(R.id.view_full_slider_view_0).findViewById(R.id.button_top_left).performClick();
        View finding = main.get().findViewById(R.id.view_finding);
        View noDevice = main.get().findViewById(R.id.view_no_device_found);
        assertEquals(View.VISIBLE, finding.getVisibility());
        idleFor(19000);
        // Splitting the wait into 19000 and 1000 ms pins the timeout at 20 seconds, not earlier.
        assertEquals(View.INVISIBLE, noDevice.getVisibility());
        idleFor(1000);

        assertEquals(View.VISIBLE, noDevice.getVisibility());
        assertEquals(View.INVISIBLE, finding.getVisibility());
        assertFalse(paired.isConnected());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(0, dataBase().count());
    }

    @Test
    public void aSavedLightCannotBeEditedWhileFinding() {
        savedLight("C0:00:00:00:00:01", 1, 0x1234);
        ActivityController<VibranceMainActivity> main = launchConnected();
        // Starts finding from the empty slot 1.
        main.get().findViewById(R.id.view_full_slider_view_1).findViewById(R.id.button_top_left).performClick();
        idle();
        shadowOf(main.get()).clearNextStartedActivities();

        main.get().findViewById(R.id.view_full_slider_view_0).findViewById(R.id.button_name).performClick();

        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
