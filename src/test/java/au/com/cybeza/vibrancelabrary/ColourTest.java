/*
 * Drives the colour screen, reached from the first slider's top-left button, and checks the
 * packets the light receives, the preset fills and what the database keeps afterwards. Touches
 * land on a circle a quarter of the wheel's width from its centre, at an angle that grows
 * clockwise, so the angle picks the hue. Done writes the visit's colour, presets and chosen
 * preset; Cancel sends the stored colour again and restores the presets.
 */
package au.com.cybeza.vibrancelabrary;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import au.com.cybeza.vibrancelabrary.Color.Utils;
import au.com.cybeza.vibrancelabrary.Color.VibranceColorActivity;
import au.com.cybeza.vibrancelabrary.standin.StandInLight;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;


public class ColourTest extends AppTestBase {
    /**
     * The eight preset slots in order 0 to 7, matched one for one against presets[0..7].
     */
    private static final int[] PRESETS = {R.id.button_preset_0, R.id.button_preset_1, R.id.button_preset_2,
            R.id.button_preset_3, R.id.button_preset_4, R.id.button_preset_5, R.id.button_preset_6, R.id.button_preset_7};

    private static ActivityController<VibranceColorActivity> openColour(ActivityController<VibranceMainActivity> main) {
        main.get().findViewById(R.id.view_full_slider_view_0).findViewById(R.id.button_top_left).performClick();
        ActivityController<VibranceColorActivity> colour = openNext(main, VibranceColorActivity.class);
        idle();
        return colour;
    }

    /** A finger on the wheel at the angle, then the looper runs ms. */
    private static void touch(Activity screen, int action, double degrees, long ms) {
        View wheel = screen.findViewById(R.id.iv_colorpicker);
        // A radius of a quarter of the width keeps every touch well inside the wheel at any angle.
        float r = wheel.getWidth() / 4f;
        float x = wheel.getWidth() / 2f + r * (float) Math.cos(Math.toRadians(degrees));
        float y = wheel.getHeight() / 2f + r * (float) Math.sin(Math.toRadians(degrees));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idleFor(ms);
    }

    private static View preset(Activity screen, int id) {
        return screen.findViewById(id).findViewById(R.id.button_preset);
    }

    private static int fill(View button) {
        // Masked to 0xRRGGBB so that it compares with the hex colours the database stores.
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor() & 0xFFFFFF;
    }

    /** Command:colour (bytes 6-8) per packet. */
    private static String packets(StandInLight light) {
        StringBuilder s = new StringBuilder();
        for (byte[] p : light.received)
            s.append(String.format("%02X:%06X ", p[1], (p[6] & 0xFF) << 16 | (p[7] & 0xFF) << 8 | p[8] & 0xFF));
        return s.toString().trim();
    }

    @Test
    public void wheelWhitePresetsColourTheLightDoneStoresCancelRestores() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        ActivityController<VibranceMainActivity> main = launchConnected();
        ActivityController<VibranceColorActivity> colour = openColour(main);
        Activity screen = colour.get();
        // Packets from connecting are dropped so that only this visit's packets are compared.
        light.received.clear();

        touch(screen, ACTION_DOWN, 30, 0);
        touch(screen, ACTION_MOVE, 60, 200);
        touch(screen, ACTION_MOVE, 120, 200);
        touch(screen, ACTION_UP, 120, 0);
        // 60 degrees gives 0xFFFF00 and 120 degrees gives 0x00FF00; the touch-down at 30 degrees
        // adds no packet to the list.
        assertEquals("29:FFFF00 29:00FF00 29:00FF00", packets(light));

        screen.findViewById(R.id.button_selected_button).performClick();
        preset(screen, R.id.vibrance_colour_selector_white_button).performClick();
        // After Save has shifted the presets, preset 1 holds -1, and clicking it sends nothing.
        // Preset 0 holds the saved green, so clicking it sends 00FF00 again.
        preset(screen, R.id.button_preset_1).performClick();
        preset(screen, R.id.button_preset_0).performClick();
        tap(screen, "Done");
        // Done ends the list with the 0x2E command, carrying the chosen colour.
        assertEquals("29:FFFF00 29:00FF00 29:00FF00 29:FFFFFF 29:00FF00 2E:00FF00", packets(light));

        back(colour, main);
        dataBase().loadAll();
        assertEquals(0x00FF00, dataBase().scenes[0][0].startColor.hexColor);
        assertEquals(0, dataBase().scenes[0][0].selectedPreset);
        assertEquals(0x00FF00, dataBase().presets[0].hexColor);
        // A preset of -1 is an empty slot.
        assertEquals(-1, dataBase().presets[1].hexColor);

        screen = (colour = openColour(main)).get();
        light.received.clear();
        touch(screen, ACTION_DOWN, 200, 0);
        touch(screen, ACTION_MOVE, 240, 0);
        touch(screen, ACTION_UP, 240, 0);
        preset(screen, R.id.vibrance_colour_selector_white_button).performClick();
        touch(screen, ACTION_DOWN, 240, 0);
        touch(screen, ACTION_CANCEL, 240, 0); // an interrupted touch ends as UP does
        screen.findViewById(R.id.button_selected_button).performClick();
        tap(screen, "Cancel");
        // 240 degrees gives blue. Cancel ends the visit with 00FF00, the colour stored on the
        // earlier visit.
        assertEquals("29:0000FF 29:FFFFFF 29:0000FF 29:00FF00", packets(light));
        // The Save of this visit is discarded too: the presets in memory are the stored ones.
        assertEquals(0x00FF00, dataBase().presets[0].hexColor);
        assertEquals(-1, dataBase().presets[1].hexColor);
    }

    @Test
    public void wheelAngleAndHueAgree() {
        // 0x0000FF has hue 240.
        assertEquals(240f, Utils.getAngleFromColor(0x0000FF), 0.01f);
        // y grows downwards, so angles grow clockwise
        assertEquals(90f, Utils.getAngle(50, 50, 50, 90), 0.01f);
        assertEquals(180f, Utils.getAngle(50, 50, 10, 50), 0.01f);
        // atan2(-40, 40) is -45 degrees, and adding 360 and taking the remainder gives 315.
        assertEquals(315f, Utils.getAngle(50, 50, 90, 10), 0.01f);
        // The angle-to-colour round trip holds for these six colours.
        for (int c : new int[]{0xFF0000, 0x00FF00, 0x0000FF, 0xFF00FF, 0xFF8000, 0x0080FF})
            assertEquals(c, Utils.getColorByAngle(Utils.getAngleFromColor(c)));
    }

    @Test
    public void saveShiftsThePresetsAndDropsTheLastAndTheChoice() {
        savedLight("C0:00:00:00:00:01", 1, 0x1234);
        int[] stored = {0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF, 0xFF8000, 0x0080FF, 0x7F00FF};
        // The presets are written before launching the app, so the screen opens with these eight
        // colours.
        for (int i = 0; i < 8; i++) dataBase().presets[i].setHexColor(stored[i]);
        dataBase().updatePreset();
        ActivityController<VibranceMainActivity> main = launchConnected();
        ActivityController<VibranceColorActivity> colour = openColour(main);
        Activity screen = colour.get();
        for (int i = 0; i < 8; i++) assertEquals(stored[i], fill(preset(screen, PRESETS[i])));

        preset(screen, PRESETS[2]).performClick();
        View save = screen.findViewById(R.id.button_selected_button);
        // The colour is read from the Save button itself rather than assumed, since the screen
        // decides what the button shows.
        int selected = fill(save);
        save.performClick();
        int[] shifted = new int[8];
        shifted[0] = selected;
        // Save places the new colour at slot 0 and moves slots 0..6 to 1..7; the last colour,
        // 0x7F00FF, is dropped.
        System.arraycopy(stored, 0, shifted, 1, 7);
        for (int i = 0; i < 8; i++) assertEquals(shifted[i], fill(preset(screen, PRESETS[i])));
        tap(screen, "Done");

        back(colour, main);
        dataBase().loadAll();
        for (int i = 0; i < 8; i++) assertEquals(shifted[i], dataBase().presets[i].hexColor);
        assertEquals(selected, dataBase().scenes[0][0].startColor.hexColor);
        // Save unmarked preset 2, which now holds another colour.
        assertEquals(-1, dataBase().scenes[0][0].selectedPreset);
    }
}
