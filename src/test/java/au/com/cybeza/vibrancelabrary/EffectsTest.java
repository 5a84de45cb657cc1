/*
 * Exercises VibranceFlashActivity, reached from row 4 of the edit list, checking both what it
 * shows and the last packet each StandInLight received. openFx fills the fields edit and fx, and
 * list, pick, toggle, drag, marked and shown all read fx, so openFx runs first in each test.
 * shown() packs the switch text, the speed text and the marked rows into one string. last() splits
 * a packet into its command byte, its effect number and a two-byte little-endian speed.
 */
package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.Edit.VibranceEditMyLight;
import au.com.cybeza.vibrancelabrary.Flash.VibranceFlashActivity;
import au.com.cybeza.vibrancelabrary.standin.StandInLight;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EffectsTest extends AppTestBase {
    private static final String A = "C0:00:00:00:00:01", B = "C0:00:00:00:00:02";
    private ActivityController<?> edit, fx;

    @Test
    public void setsAnEffectFromTheMainScreen() {
        StandInLight light = savedLight(A, 1, 0x1234);
        openFx(launchConnected(), 0);
        // A light with no stored effect starts disabled, at 1.00s, with no row marked.
        assertEquals("Disable|1.00s|[]", shown());

        toggle();
        assertEquals("Enable|1.00s|[0]", shown());
        // The displayed seconds are the sent speed divided by 100: 100 shows as 1.00s, 400 as
        // 4.00s and 10 as 0.10s.
        assertEquals("29 1 100", last(light));

        pick(2);
        assertEquals("Enable|1.00s|[2]", shown());
        // For the colour light, the effect sent is the row index plus one: row 2 sends 3.
        assertEquals("29 3 100", last(light));

        drag(0);
        // Dragging to the left edge sets the speed to 400.
        assertEquals("Enable|4.00s|[2]", shown());
        assertEquals("29 3 400", last(light));

        tap(fx.get(), "Done");
        // Done sends a different command byte (2e) with the same effect and speed. After
        // reloading, the stored scene for slot 0 holds those values.
        assertEquals("2e 3 400", last(light));
        dataBase().loadScene();
        assertEquals(1, dataBase().scenes[0][0].flashSwitch);
        assertEquals(3, dataBase().scenes[0][0].flashIndex);
        assertEquals(400, dataBase().scenes[0][0].speed);
    }

    @Test
    public void offIgnoresPicksAndSliderSpeedStopsAtATenthCancelResends() {
        StandInLight light = savedLight(A, 1, 0x1234);
        dataBase().scenes[0][0].flashSwitch = 1;
        dataBase().scenes[0][0].flashIndex = 5;
        dataBase().updateScene();
        openFx(launchConnected(), 0);
        // A stored flashIndex of 5 marks row 4, which fits the rule effect = row + 1.
        assertEquals("Enable|1.00s|[4]", shown());

        toggle();
        assertEquals("Disable|1.00s|[]", shown());
        // Switching off sends effect 0 and keeps the speed at 100.
        assertEquals("29 0 100", last(light));
        int sent = light.received.size();
        pick(1);
        drag(10000);
        assertEquals("Disable|1.00s|[]", shown());
        // While the switch is off, picks and drags change nothing on screen and send no packet at
        // all, since the size of received is unchanged.
        assertEquals(sent, light.received.size());

        toggle();
        drag(10000);
        // After switching back on, a drag far past the right edge stops at speed 10 (0.10s) rather
        // than going lower.
        assertEquals("Enable|0.10s|[4]", shown());
        assertEquals("29 5 10", last(light));
        tap(fx.get(), "Cancel");
        // Cancel resends the effect with the speed it had when the screen opened.
        assertEquals("29 5 100", last(light));
    }

    @Test
    public void rowsMapToEffectsForColourAndWhiteLights() {
        StandInLight colour = savedLight(A, 1, 0x1234);
        StandInLight white = savedLight(B, 0, 0x2345);
        ActivityController<?> main = launchConnected();
        openFx(main, 0);
        toggle();
        // The colour light lists six effects, numbered 1 to 6 in row order.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), effects(colour, 6));
        tap(fx.get(), "Cancel");
        back(fx, edit);
        tap(edit.get(), "Cancel");
        back(edit, main);

        openFx(main, 1);
        toggle();
        assertEquals("Enable|1.00s|[0]", shown());
        // The white light lists only four rows, which map to effects 2, 4, 5 and 6. Toggling it on
        // still marks row 0.
        assertEquals(Arrays.asList(2, 4, 5, 6), effects(white, 4));
    }

    /** Name button, then the Fx row of the edit list. */
    private void openFx(ActivityController<?> main, int slot) {
        int[] ids = {R.id.view_full_slider_view_0, R.id.view_full_slider_view_1};
        main.get().findViewById(ids[slot]).findViewById(R.id.button_name).performClick();
        edit = openNext(main, VibranceEditMyLight.class);
        ListView rows = edit.get().findViewById(R.id.listView_edit_my_light);
        // Row 4 of the edit list is the Fx row.
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        fx = openNext(edit, VibranceFlashActivity.class);
    }

    /** Taps each row: the effect sent for each; the tapped row is then the marked one. */
    private List<Integer> effects(StandInLight light, int count) {
        assertEquals(count, list().getAdapter().getCount());
        List<Integer> effects = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            pick(i);
            assertEquals("[" + i + "]", marked());
            // The second field of last() is the effect byte of the packet that the pick sent.
            effects.add(Integer.valueOf(last(light).split(" ")[1]));
        }
        return effects;
    }

    private ListView list() {
        return fx.get().findViewById(R.id.listView_flash);
    }

    private void pick(int i) {
        list().performItemClick(list().getAdapter().getView(i, null, list()), i, i);
        // idle() lets posted work and the send finish before the caller asserts.
        idle();
    }

    private void toggle() {
        fx.get().findViewById(R.id.imageButton_flash_switch).performClick();
        idle();
    }

    /** A user's drag on the speed slider from its middle to x. */
    private void drag(float x) {
        View bar = fx.get().findViewById(R.id.vibrance_horizontal_SeekBar);
        // Every event is placed at the bar's vertical centre.
        float y = bar.getHeight() / 2f;
        // The press starts at the horizontal middle, moves to x at 50 ms and lifts at 100 ms. An x
        // beyond the width is still delivered, and the 10000 drags rely on that.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * A row counts as marked when its button_flash is selected. The result reads like "[2]", or
     * "[]" when no row is marked.
     */
    private String marked() {
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            if (list().getAdapter().getView(i, null, list()).findViewById(R.id.button_flash).isSelected()) marked.add(i);
        return marked.toString();
    }

    /** Switch status, speed text and marked rows. */
    private String shown() {
        return ((TextView) fx.get().findViewById(R.id.textView_flash_switch_status)).getText() + "|"
                + ((TextView) fx.get().findViewById(R.id.light_textView_speed)).getText() + "|" + marked();
    }

    /** The last packet as "command effect speed". */
    private static String last(StandInLight light) {
        byte[] p = light.received.get(light.received.size() - 1);
        // Byte 1 prints as unsigned hex and byte 5 as a signed decimal. Bytes 12 and 13 form the
        // speed, low byte first, so 0x90 then 0x01 gives 0x190 = 400.
        return Integer.toHexString(p[1] & 0xFF) + " " + p[5] + " " + ((p[12] & 0xFF) | (p[13] & 0xFF) << 8);
    }
}
