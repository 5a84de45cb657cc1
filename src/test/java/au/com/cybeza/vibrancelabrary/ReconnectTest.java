/*
 * Tests what happens when saved lights reconnect. A light in range gets the full sync on resume. A
 * light reporting passcode 0 is given the saved passcode. A different passcode brings up a dialog
 * whose positive answer deletes that light. Deleting the middle of three lights leaves the first
 * link untouched and moves the third light down with its own scene.
 */
package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetoothConnection;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;
import au.com.cybeza.vibrancelabrary.standin.StandInLight;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReconnectTest extends AppTestBase {
    @Test
    public void savedLightInRangeIsConnectedAndSyncedOnResume() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);

        ActivityController<VibranceMainActivity> main = launchConnected();

        // The expected sync is 20 commands: three openers, four 0x2E, four 0x2C/0x2D pairs, four
        // 0x2B and a closing 0x20.
        List<Integer> sync = new ArrayList<Integer>(Arrays.asList(0x1F, 0x24, 0x29));
        for (int i = 0; i < 4; i++) sync.add(0x2E);
        for (int i = 0; i < 4; i++) sync.addAll(Arrays.asList(0x2C, 0x2D));
        for (int i = 0; i < 4; i++) sync.add(0x2B);
        sync.add(0x20);
        assertEquals(sync, light.commands());
        assertTrue(light.isConnected());
        // Two entries in notifying are expected once connected.
        assertEquals(2, light.notifying.size());
        assertEquals(1, main.get().vibrance.bluetoothConnections[0].state);
        ImageView icon = main.get().findViewById(R.id.view_full_slider_view_0).findViewById(R.id.imageView_icon_bluetooth);
        // A connected slot tints its Bluetooth icon white.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lightSaying0GetsTheSavedPasscodeAndAnotherPasscodeOffersDelete() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        light.passcode = 0;

        ActivityController<VibranceMainActivity> main = launchConnected();
        // Bytes 2 and 3 of the first 0x22 packet carry the passcode, high byte first: 0x1234 gives
        // 0x12, 0x34.
        byte[] set = light.received.get(light.commands().indexOf(0x22));
        assertEquals(0x12, set[2]);
        assertEquals(0x34, set[3]);
        assertEquals(0x1234, light.passcode);
        assertEquals(1, main.get().vibrance.bluetoothConnections[0].state);
        assertNull(ShadowDialog.getLatestDialog());

        // Another phone has since paired the light; its link drops and the app reconnects by itself.
        light.passcode = 0x2222;
        // Dropping the link through the GATT shadow lets the app's own reconnect meet the new
        // passcode within the 3000 ms of idling.
        shadowOf(light.gatt).notifyDisconnection(light.device.getAddress());
        idleFor(3000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Accepting the dialog deletes the record, resets slot 0 to its add view and leaves the
        // light disconnected.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(2000);

        assertEquals(0, dataBase().count());
        View slot = main.get().findViewById(R.id.view_full_slider_view_0);
        assertEquals(View.VISIBLE, slot.findViewById(R.id.viewTop_add).getVisibility());
        assertEquals("Add Light Source", ((Button) slot.findViewById(R.id.button_name)).getText().toString());
        assertFalse(light.isConnected());
    }

    @Test
    public void deletingTheSecondLightForItsPasscodeKeepsTheOtherLightsLinksAndScenes() {
        StandInLight first = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        // Saved with 0x5678 but reporting 0x9999, so only this light brings up the dialog at
        // launch.
        savedLight("C0:00:00:00:00:02", 1, 0x5678).passcode = 0x9999;
        StandInLight third = savedLight("C0:00:00:00:00:03", 1, 0x4321);
        VibranceDataBase stored = dataBase();
        stored.loadAll();
        // Scene rows 1 and 2 get different colours and intensities, so the scene resent to the
        // third light can be told apart.
        stored.scenes[1][0].startColor.setHexColor(0x00DD00);
        stored.scenes[1][0].maxIntensity = 222;
        stored.scenes[2][0].startColor.setHexColor(0x0000CC);
        stored.scenes[2][0].maxIntensity = 33;
        stored.updateScene();
        ActivityController<VibranceMainActivity> main = launchConnected();
        VibranceBluetoothConnection firstLink = main.get().vibrance.bluetoothConnections[0];

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer deletes the second light, and the 3000 ms cover the resync that
        // follows.
        idleFor(3000);

        assertEquals(2, dataBase().count());
        // The first light's connection object is kept rather than rebuilt, and it is still linked
        // to the same device.
        assertSame(firstLink, main.get().vibrance.bluetoothConnections[0]);
        assertEquals(first.device, firstLink.mGatt.getDevice());
        assertEquals(1, firstLink.state);
        // The third light moves down to slot 1 and is resynced with its own scene, then stores it.
        byte[] resync = third.received.get(third.commands().lastIndexOf(0x29));
        // Byte 8 holds the blue part 0xCC and byte 14 the intensity 33 from the third light's
        // original scene.
        assertEquals(0xCC, resync[8] & 0xFF);
        assertEquals(33, resync[14]);
        main.pause();
        // After pausing, the reloaded scene row 1 holds the third light's colour and intensity.
        dataBase().loadScene();
        assertEquals(0x0000CC, dataBase().scenes[1][0].startColor.hexColor);
        assertEquals(33, dataBase().scenes[1][0].maxIntensity);
    }
}
