/*
 * Drives the first slider on the main screen with touch events and checks three things: the
 * packets the saved light receives, the thumb label and the intensity stored for the scene. Slider
 * heights map to progress 0..100 from bottom to top, and byte 14 of each packet follows that
 * progress on a 0..255 scale.
 */
package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.standin.StandInLight;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class BrightnessTest extends AppTestBase {
    @Test
    public void draggingTheSliderDrivesTheLightAndIsStoredOnLeaving() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        ActivityController<VibranceMainActivity> main = launchConnected();
        View slider = slider(main);
        int h = slider.getHeight();

        touch(slider, MotionEvent.ACTION_DOWN, h * 0.9f);
        // At 0.205 of the height, 100 * 0.205 = 20.5 truncates to 20, giving progress 80 and 80 *
        // 255 / 100 = 204.
        touch(slider, MotionEvent.ACTION_MOVE, h * 0.205f);
        idleFor(400);
        byte[] following = last(light, 1);
        assertEquals(0x29, following[1]);
        assertEquals((byte) 204, following[14]);

        // At half height the progress is 50, which gives 127 after truncating 127.5.
        touch(slider, MotionEvent.ACTION_UP, h * 0.5f);
        idleFor(1000);
        assertEquals(0x29, last(light, 2)[1]);
        assertEquals(127, last(light, 2)[14]);
        // On release the light receives a 0x29 packet followed by a 0x2E packet whose byte 2 is 0,
        // both carrying 127.
        assertEquals(0x2E, last(light, 1)[1]);
        assertEquals(0, last(light, 1)[2]);
        assertEquals(127, last(light, 1)[14]);
        int afterRelease = light.received.size();
        // After the release no further packets arrive.
        idleFor(1000);
        assertEquals(afterRelease, light.received.size());
        // The label reads 49 for a stored 127, even though the slider itself sits at 50.
        assertEquals("49", thumb(main).getText().toString());

        // Pausing the screen is what writes the intensity to the database; loadScene then reads it
        // back.
        main.pause();
        dataBase().loadScene();
        assertEquals(127, dataBase().scenes[0][0].maxIntensity);
    }

    @Test
    public void sliderEndsGiveFullAndZeroIntensity() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        ActivityController<VibranceMainActivity> main = launchConnected();
        View slider = slider(main);

        // A y above the top edge would give a progress over 100, so it is clamped to 100, which
        // sends 255; the drag below the bottom is clamped to 0.
        drag(slider, -20);
        assertEquals((byte) 255, last(light, 1)[14]);
        assertEquals("100", thumb(main).getText().toString());

        drag(slider, slider.getHeight() + 20);
        assertEquals(0, last(light, 1)[14]);
        assertEquals("0", thumb(main).getText().toString());
    }

    @Test
    public void dragInOffSceneChangesNothing() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        ActivityController<VibranceMainActivity> main = launchConnected();
        ViewGroup row = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.STHorizontalScrollButtonView)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        idle();
        int sent = light.received.size();

        drag(slider(main), slider(main).getHeight() / 2f);

        assertEquals(sent, light.received.size());
        // Neither a packet nor the stored intensity changes from its default of 255.
        assertEquals(255, dataBase().scenes[0][0].maxIntensity);
    }

    private static View slider(ActivityController<VibranceMainActivity> main) {
        return main.get().findViewById(R.id.view_full_slider_view_0).findViewById(R.id.customVerticalSeekBar);
    }

    private static TextView thumb(ActivityController<VibranceMainActivity> main) {
        return main.get().findViewById(R.id.view_full_slider_view_0).findViewById(R.id.light_thrumb);
    }

    private static void drag(View slider, float y) {
        touch(slider, MotionEvent.ACTION_DOWN, y);
        touch(slider, MotionEvent.ACTION_UP, y);
        idleFor(1000);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is the view's centre; only y decides the progress.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static byte[] last(StandInLight light, int back) {
        // back = 1 is the newest packet, and back = 2 is the one before it.
        return light.received.get(light.received.size() - back);
    }
}
