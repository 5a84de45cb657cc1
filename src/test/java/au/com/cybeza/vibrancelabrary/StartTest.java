/*
 * Checks the first launch: the light slots and scene bar that VibranceMainActivity builds from an
 * empty database, and the counts and presets the database starts with. It also checks that saved
 * lights are counted alike by each query, and that the activity asks for Bluetooth to be switched
 * on when the adapter is off.
 */
package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import au.com.cybeza.vibrancelabrary.Support.CustomView.STHorizontalScrollButtonView;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {
    @Test
    public void launcherOpensOnAddSlotAndFiveScenesFromAFreshDatabase() {
        VibranceMainActivity main = launch().get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.view_full_slider_view_0).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_full_slider_view_0).findViewById(R.id.viewTop_add).getVisibility());
        // With no lights, only the first slot shows, and it shows its add view; the other three
        // are invisible rather than gone.
        for (int id : new int[]{R.id.view_full_slider_view_1, R.id.view_full_slider_view_2, R.id.view_full_slider_view_3})
            assertEquals(View.INVISIBLE, main.findViewById(id).getVisibility());

        STHorizontalScrollButtonView bar = main.findViewById(R.id.STHorizontalScrollButtonView);
        LinearLayout row = (LinearLayout) bar.getChildAt(0);
        String[] labels = {"Off", "1", "2", "3", "4"};
        assertEquals(5, row.getChildCount());
        for (int i = 0; i < 5; i++) {
            LinearLayout column = (LinearLayout) row.getChildAt(i);
            // The top button is the first child of the column's first child; the bottom button is
            // the column's third child.
            Button top = (Button) ((android.view.ViewGroup) column.getChildAt(0)).getChildAt(0);
            assertEquals(labels[i], top.getText().toString());
            // Column 0 reads Off over All Off and column i reads i over Scene i, so five columns
            // give four scenes besides Off.
            assertEquals(i == 0 ? "All Off" : "Scene " + i, ((Button) column.getChildAt(2)).getText().toString());
        }

        VibranceDataBase dataBase = VibranceDataBase.shareLightDataBase(main);
        assertEquals(0, dataBase.count());
        // A fresh database holds no lights but already has four shows and four scenes, and preset
        // 0 starts with hexColor -1.
        assertEquals(4, dataBase.countOfShow);
        assertEquals(4, dataBase.countOfScene);
        assertTrue(dataBase.isPresetExisted());
        assertEquals(-1, dataBase.presets[0].hexColor);
    }

    @Test
    public void storedLightsAreCountedAndListedFromTheInfoTable() {
        savedLight("C0:00:00:00:00:01", 1, 0x1234);
        // A type 0 light is stored and counted like the type 1 one, so all three counts reach 2.
        savedLight("C0:00:00:00:00:02", 0, 0x5678);
        VibranceDataBase dataBase = dataBase();
        assertEquals(2, dataBase.numberOfRows());
        Cursor all = dataBase.getAllDevice();
        assertEquals(2, all.getCount());
        // Closed once its count is read, so no cursor stays open while count runs.
        all.close();
        assertEquals(2, dataBase.count());
    }

    @Test
    public void asksToTurnBluetoothOnWhenItIsOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        VibranceMainActivity main = launch().get();
        List<String> asked = new ArrayList<String>();
        // Every started intent is drained, since the request to enable Bluetooth need not be the
        // first activity started.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) asked.add(intent.getAction());
        assertTrue(asked.contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }
}
