/*
 * Walks the add-a-light path. A StandInLight with passcode 0 comes into range, the top-left button
 * of empty slot 0 starts finding, and one second later the config screen opens with a default name
 * and the type the light reported. Done saves the light. The test then checks the stored address,
 * the passcode shared with the light, the name on the slot and the scene keys.
 */
package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;
import au.com.cybeza.vibrancelabrary.standin.StandInLight;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class FindAndAddTest extends AppTestBase {
    @Test
    public void findsAndAddsANewColourLight() {
        ActivityController<VibranceMainActivity> main = launch();
        // An address that begins with a digit names the light's scene table too.
        StandInLight light = new StandInLight("01:11:22:33:44:01", "VIBRANCE", 1, 0);
        light.comeInRange();

        main.get().findViewById(R.id.view_full_slider_view_0).findViewById(R.id.button_top_left).performClick();
        // The second of idle time lets finding reach the light and start the config screen.
        idleFor(1000);

        ActivityController<VibranceConfigActivity> config = openNext(main, VibranceConfigActivity.class);
        assertEquals("Light Source 1", ((EditText) config.get().findViewById(R.id.editText_name)).getText().toString());
        assertEquals("Colour (4 pin)", ((TextView) config.get().findViewById(R.id.textView_type)).getText().toString());

        config.get().findViewById(R.id.button_config_done).performClick();
        back(config, main);

        VibranceDataBase dataBase = VibranceDataBase.shareLightDataBase(main.get());
        assertEquals(1, dataBase.count());
        assertEquals(light.device.getAddress(), dataBase.deviceInfos[0].uuid);
        assertEquals(light.passcode, dataBase.deviceInfos[0].passcode);
        // The passcode written to the light matches the stored one and is no longer 0.
        assertTrue(light.passcode != 0);
        assertEquals("Light Source 1", ((Button) main.get().findViewById(R.id.view_full_slider_view_0).findViewById(R.id.button_name)).getText().toString());
        // Slot 0's scene at index 31 is stored with key 31.
        assertEquals(31, dataBase.scenes[0][31].key);
    }
}
