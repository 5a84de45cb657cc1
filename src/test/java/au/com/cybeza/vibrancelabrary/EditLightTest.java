/*
 * Drives the edit-light screens through Robolectric: each test launches the main activity, opens
 * VibranceEditMyLight from a slot's name button and, to rename or delete, opens
 * VibranceConfigActivity from the first row of the edit list. The field edit holds the edit screen
 * that was opened last. openEdit sets it, while openConfig, rows and the back calls read it, so
 * openConfig(null, i) works only after an earlier openEdit. Rows are read back as strings joined
 * by pipes, dialogs are read and answered through ShadowDialog's latest dialog, and stored results
 * are checked through dataBase().
 */
package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.Color.STColor;
import au.com.cybeza.vibrancelabrary.Color.VibranceColorActivity;
import au.com.cybeza.vibrancelabrary.Edit.VibranceEditMyLight;
import au.com.cybeza.vibrancelabrary.Support.CustomView.TopCircleView;
import au.com.cybeza.vibrancelabrary.standin.StandInLight;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditLightTest extends AppTestBase {
    /**
     * The two addresses differ only in their last byte. The light saved first takes slot 0 and the
     * second takes slot 1, as the name and uuid assertions show.
     */
    private static final String A = "C0:00:00:00:00:01", B = "C0:00:00:00:00:02";
    /**
     * Set by openEdit. A later openConfig(null, …) reuses it, so it must still point at a live
     * edit screen.
     */
    private ActivityController<?> edit;

    @Test
    public void renamesALight() {
        savedLight(A, 1, 0x1234);
        ActivityController<?> main = launchConnected();
        ActivityController<?> config = openConfig(main, 0);
        EditText name = config.get().findViewById(R.id.editText_name);
        // A new light in slot 0 gets the default name "Light Source 1".
        assertEquals("Light Source 1", name.getText().toString());

        name.setText("Porch");
        tap(config.get(), "Done");
        // The config screen's Done returns to the edit screen. Its Name row must already show the
        // new name before the edit screen's own Done is tapped.
        back(config, edit);
        assertEquals("Name|Porch||>", rows(edit).get(0));
        tap(edit.get(), "Done");
        back(edit, main);

        assertEquals("Porch", name(main, 0));
    }

    @Test
    public void deletesAConnectedLightAndShiftsTheNext() {
        StandInLight first = savedLight(A, 1, 0x1234);
        savedLight(B, 0, 0x2345);
        ActivityController<?> main = launchConnected();
        ActivityController<?> config = openConfig(main, 0);
        // Counts the packets already received, so that only the packets sent by the deletion are
        // compared below.
        int sent = first.received.size();

        tap(config.get(), "Delete");
        assertEquals("Confirm to delete?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The count is checked before idle(), so both records are still stored at the moment of
        // confirming. The packets are checked only after the looper has run.
        assertEquals(2, dataBase().count());
        idle();

        // Exactly these seven command bytes, in this order, follow the Delete. The bounds come
        // from received because commands() holds one entry per received packet.
        assertEquals(Arrays.asList(0x2B, 0x2B, 0x2B, 0x2B, 0x22, 0x29, 0x1E),
                first.commands().subList(sent, first.received.size()));
        assertEquals(0, first.passcode);
        main = openNext(config, VibranceMainActivity.class);
        // After the deletion, B moves to index 0 and keeps its own name. Slot 1 then falls back to
        // its add view.
        assertEquals(B, dataBase().deviceInfos[0].uuid);
        assertEquals("Light Source 2", name(main, 0));
        assertEquals(View.VISIBLE, slot(main, 1).findViewById(R.id.viewTop_add).getVisibility());
    }

    @Test
    public void cancelAndNoKeepALightOutOfRangeYesDeletesIt() {
        // The record is written straight to the database with no StandInLight behind it. Nothing
        // answers for address A, which leads to the out-of-range message.
        dataBase().addNewLightTempDataWithUUID(A, 1);
        dataBase().insertDevice();
        ActivityController<?> config = openConfig(launchConnected(), 0);
        ((EditText) config.get().findViewById(R.id.editText_name)).setText("Porch");
        tap(config.get(), "Cancel");
        back(config, edit);
        // Cancel drops the typed name, so the row still shows the default.
        assertEquals("Name|Light Source 1||>", rows(edit).get(0));

        // A null main skips the name button and reuses the edit screen still held in edit.
        config = openConfig(null, 0);
        tap(config.get(), "Delete");
        assertTrue(message().startsWith("Device out of Bluetooth range."));
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The negative answer keeps the record.
        assertEquals(1, dataBase().count());
        tap(config.get(), "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        idle();

        // The positive answer deletes the record even though the light never responded, and slot 0
        // shows the add view.
        assertEquals(0, dataBase().count());
        assertEquals(View.VISIBLE, slot(openNext(config, VibranceMainActivity.class), 0).findViewById(R.id.viewTop_add).getVisibility());
    }

    @Test
    public void listRowsOfAColourAndAWhiteLight() {
        savedLight(A, 1, 0x1234);
        savedLight(B, 0, 0x2345);
        // Scene row 0 belongs to the first light and row 1 to the second. updateScene stores the
        // edits before launch so the edit screen reads them.
        dataBase().scenes[0][0].startColor = new STColor(0x00FF00);
        dataBase().scenes[0][0].maxIntensity = 128;
        dataBase().scenes[1][0].flashSwitch = 1;
        dataBase().updateScene();
        ActivityController<?> main = launchConnected();

        openEdit(main, 0);
        // The green start colour shows as ff00ff00 because the circle colour carries an opaque
        // alpha byte. A maxIntensity of 128 shows as 50%, and the colour light's colour row has an
        // arrow.
        assertEquals(Arrays.asList("Name|Light Source 1||>", "Type|Colour||", "Output Colour||ff00ff00|>",
                "Output Level|50%||", "Fx (Auto Effects)|Disable||>"), rows(edit));
        assertEquals(VibranceColorActivity.class.getName(), opens(edit, 2));
        tap(edit.get(), "Cancel");
        back(edit, main);

        openEdit(main, 1);
        // The white light shows white at 100%, its colour row has no arrow, and flashSwitch 1
        // turns its Fx row to "Enable".
        assertEquals(Arrays.asList("Name|Light Source 2||>", "Type|White||", "Output Colour||ffffffff|",
                "Output Level|100%||", "Fx (Auto Effects)|Enable||>"), rows(edit));
        assertNull(opens(edit, 2));
    }

    /**
     * Maps slot 0 or 1 to its slider view. Any other index throws ArrayIndexOutOfBoundsException.
     */
    private static View slot(ActivityController<?> main, int i) {
        int[] ids = {R.id.view_full_slider_view_0, R.id.view_full_slider_view_1};
        return main.get().findViewById(ids[i]);
    }

    private static String name(ActivityController<?> main, int i) {
        return ((TextView) slot(main, i).findViewById(R.id.button_name)).getText().toString();
    }

    /**
     * Taps the slot's name button and keeps the edit screen that it starts.
     */
    private void openEdit(ActivityController<?> main, int i) {
        slot(main, i).findViewById(R.id.button_name).performClick();
        edit = openNext(main, VibranceEditMyLight.class);
    }

    /** Name button (skipped if main is null), Name row. */
    private ActivityController<?> openConfig(ActivityController<?> main, int i) {
        // When main is null, the edit field must already hold an open edit screen.
        if (main != null) openEdit(main, i);
        ListView list = edit.get().findViewById(R.id.listView_edit_my_light);
        // Passing a fresh view from getView(0, …) fires row 0's click listener the same way a tap
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return openNext(edit, VibranceConfigActivity.class);
    }

    /**
     * Returns the class name of the activity that a tap on the row starts, or null when the tap
     * starts nothing.
     */
    private static String opens(ActivityController<?> screen, int row) {
        ListView list = screen.get().findViewById(R.id.listView_edit_my_light);
        while (shadowOf(screen.get()).getNextStartedActivity() != null) ;
        // The loop above empties the queue of previously started intents, so the intent read next
        // can only come from this click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Rows as "title|shown subtitle|shown circle colour|> if arrow shown". */
    private static List<String> rows(ActivityController<?> screen) {
        List<String> rows = new ArrayList<>();
        ListView list = screen.get().findViewById(R.id.listView_edit_my_light);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView sub = row.findViewById(R.id.textView_sub_title);
            TopCircleView circle = row.findViewById(R.id.topCircleView_last_color);
            // A hidden subtitle or circle becomes an empty field. The circle colour goes through
            // Integer.toHexString, so an opaque colour prints all eight digits.
            rows.add(((TextView) row.findViewById(R.id.textView_title)).getText() + "|"
                    + (sub.getVisibility() == View.VISIBLE ? sub.getText() : "") + "|"
                    + (circle.getVisibility() == View.VISIBLE ? Integer.toHexString(circle.getCircleColor()) : "") + "|"
                    + (row.findViewById(R.id.imageView_arrow).getVisibility() == View.VISIBLE ? ">" : ""));
        }
        return rows;
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks the given button of the latest dialog, which must be an AlertDialog.
     */
    private static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }
}
