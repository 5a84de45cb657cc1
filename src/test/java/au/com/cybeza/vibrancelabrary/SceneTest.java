/*
 * Drives the scene bar of VibranceMainActivity against saved lights and checks three things: what
 * each light receives, what the light slots show and what the database holds. Each test saves
 * lights through AppTestBase and launches the activity. It then clicks a column's top button,
 * found by sceneButton, and idles the main looper before reading the last packet a StandInLight
 * recorded. The tests expect column 0 to be Off and column n to pick scene n-1. That scene's
 * settings sit in dataBase().scenes[light][n-1], with lights in the order they were saved.
 */
package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import au.com.cybeza.vibrancelabrary.Support.CustomView.STHorizontalScrollButtonView;
import au.com.cybeza.vibrancelabrary.Support.CustomView.TopCircleView;
import au.com.cybeza.vibrancelabrary.Support.CustomView.VerticalSeekBar;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceScene;
import au.com.cybeza.vibrancelabrary.standin.StandInLight;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SceneTest extends AppTestBase {
    /**
     * Ids of the first two light slots, which the tests expect to follow the order the lights were
     * saved.
     */
    private static final int[] SLOTS = {R.id.view_full_slider_view_0, R.id.view_full_slider_view_1};

    @Test
    public void choosingASceneSendsItToEachLightAndOffTurnsThemOff() {
        StandInLight colour = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        StandInLight white = savedLight("C0:00:00:00:00:02", 2, 0x5678);
        VibranceScene second = dataBase().scenes[0][1];
        second.startColor.setHexColor(0x10E020);
        second.flashSwitch = 1;
        second.flashIndex = 3;
        second.maxIntensity = 200;
        // The white light's row for the same scene only gets an intensity, so its slot is expected
        // to show plain white at that level.
        dataBase().scenes[1][1].maxIntensity = 100;
        dataBase().updateScene();
        ActivityController<VibranceMainActivity> main = launchConnected();

        sceneButton(main, 2).performClick();
        idle();

        byte[] packet = last(colour);
        // Byte 1 is the command byte, so both lights are expected to get the same kind of packet
        // for a scene.
        assertEquals(0x29, packet[1]);
        assertEquals(3, packet[5]);
        assertArrayEquals(new byte[]{0x10, (byte) 0xE0, 0x20}, new byte[]{packet[6], packet[7], packet[8]});
        // 200 does not fit a signed byte, so the expected value is cast to match the -56 held in
        // the packet, while 100 below fits as is.
        assertEquals((byte) 200, packet[14]);
        assertEquals(0x29, last(white)[1]);
        assertEquals(100, last(white)[14]);
        // Seek bar progress is the 0-255 intensity scaled to 0-100: 200 gives 78.4, rounded to 78,
        // and 100 gives 39.2, rounded to 39.
        assertSlot(main, 0, 0xFF10E020, Math.round(200 * 100 / 255f));
        assertSlot(main, 1, Color.WHITE, Math.round(100 * 100 / 255f));

        sceneButton(main, 0).performClick();
        idle();

        // Off is expected as a 20-byte packet that is all zero except for the same command byte as
        // a scene.
        byte[] off = new byte[20];
        off[1] = 0x29;
        assertArrayEquals(off, last(colour));
        assertArrayEquals(off, last(white));
        for (int slot = 0; slot < 2; slot++)
            assertEquals(Color.BLACK, ((TopCircleView) slot(main, slot).findViewById(R.id.topCircleView_main_color)).getCircleColor());
        assertEquals(0, ((VerticalSeekBar) slot(main, 0).findViewById(R.id.customVerticalSeekBar)).getProgress());
    }

    @Test
    public void leavingASceneStoresItsRow() {
        savedLight("C0:00:00:00:00:01", 1, 0x1234);
        ActivityController<VibranceMainActivity> main = launchConnected();
        // Set in memory after launch without an updateScene call; the test expects picking scene 2
        // to write this row, so that loadScene reads 77 back.
        dataBase().scenes[0][0].maxIntensity = 77;

        sceneButton(main, 2).performClick();
        idle();

        dataBase().loadScene();
        assertEquals(77, dataBase().scenes[0][0].maxIntensity);
    }

    @Test
    public void choiceIsRefusedWhenAlreadyChosenAndWhileFinding() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        ActivityController<VibranceMainActivity> main = launchConnected();
        STHorizontalScrollButtonView bar = main.get().findViewById(R.id.STHorizontalScrollButtonView);
        // Column 1 is already selected at launch, so clicking it again must send nothing.
        int sent = light.received.size();

        sceneButton(main, 1).performClick();
        idle();
        assertEquals(sent, light.received.size());

        // Once the second slot's top-left button is pressed and 500 ms have passed, a scene choice
        // must leave the selected column, editingScene and the packet count as they were.
        slot(main, 1).findViewById(R.id.button_top_left).performClick();
        idleFor(500);
        sent = light.received.size();
        sceneButton(main, 2).performClick();
        idle();

        assertEquals(1, bar.selectedIndex);
        assertEquals(0, dataBase().editingScene);
        assertEquals(sent, light.received.size());
    }

    @Test
    public void offWithNoLightsSurvivesComingBack() {
        ActivityController<VibranceMainActivity> main = launch();
        sceneButton(main, 0).performClick();
        idle();

        // Pausing and resuming must keep Off chosen; the test expects editingScene 255 for Off,
        // against n-1 for scene n.
        main.pause().resume();
        idle();

        assertEquals(0, ((STHorizontalScrollButtonView) main.get().findViewById(R.id.STHorizontalScrollButtonView)).selectedIndex);
        assertEquals(255, dataBase().editingScene);
    }

    private static View slot(ActivityController<VibranceMainActivity> main, int i) {
        return main.get().findViewById(SLOTS[i]);
    }

    private static View sceneButton(ActivityController<VibranceMainActivity> main, int column) {
        ViewGroup row = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.STHorizontalScrollButtonView)).getChildAt(0);
        // Each column holds a group whose first child is the top button; the bottom label is the
        // column's third child.
        return ((ViewGroup) ((ViewGroup) row.getChildAt(column)).getChildAt(0)).getChildAt(0);
    }

    private static byte[] last(StandInLight light) {
        // Throws if the light has received nothing, since get(-1) is out of range.
        return light.received.get(light.received.size() - 1);
    }

    private static void assertSlot(ActivityController<VibranceMainActivity> main, int i, int colour, int progress) {
        View slot = slot(main, i);
        assertEquals(colour, ((TopCircleView) slot.findViewById(R.id.topCircleView_main_color)).getCircleColor());
        GradientDrawable bar = (GradientDrawable) slot.findViewById(R.id.light_sliderBar).getBackground();
        // The slider bar's background is a GradientDrawable expected to carry the same colour as
        // the top circle.
        assertEquals(colour, bar.getColor().getDefaultColor());
        assertEquals(progress, ((VerticalSeekBar) slot.findViewById(R.id.customVerticalSeekBar)).getProgress());
    }
}
