/*
 * Drives the timer screen reached from a scene column's bottom button. It checks what the screen
 * shows for a show, what Done sends to every light and stores, and that Cancel and unselected
 * columns change nothing. A test selects a column with its top button, opens VibranceTimerActivity
 * with that column's bottom button, sets the four pickers and the day buttons, then goes back to
 * the main activity. Results are compared as strings: shown lists the screen, stored reloads show
 * i from the database, and packets lists bytes 1-7 of each received packet in hex.
 */
package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.Support.Database.VibranceShow;
import au.com.cybeza.vibrancelabrary.Timer.VibranceTimerActivity;
import au.com.cybeza.vibrancelabrary.standin.StandInLight;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;


public class TimerTest extends AppTestBase {
    /**
     * Order is on hour, on minute, off hour, off minute, matching both the setTimes arguments and
     * the shown string.
     */
    private static final int[] PICKERS = {R.id.numberPicker_on_hour, R.id.numberPicker_on_min,
            R.id.numberPicker_off_hour, R.id.numberPicker_off_min};
    /**
     * Monday first, so index i is also week-day bit i, with Sunday at bit 6.
     */
    private static final int[] DAYS = {R.id.imageButtonMon, R.id.imageButtonTue, R.id.imageButtonWed,
            R.id.imageButtonThu, R.id.imageButtonFri, R.id.imageButtonSat, R.id.imageButtonSun};

    /** Scene bar column i: top button, or bottom ("Scene n") button. */
    private static View scene(ActivityController<VibranceMainActivity> main, int i, boolean top) {
        ViewGroup bar = main.get().findViewById(R.id.STHorizontalScrollButtonView);
        ViewGroup column = (ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(i);
        return top ? ((ViewGroup) column.getChildAt(0)).getChildAt(0) : column.getChildAt(2);
    }

    private static ActivityController<VibranceTimerActivity> openTimer(ActivityController<VibranceMainActivity> main, int n) {
        // The tests expect only the bottom button of the selected column to start the timer
        // screen.
        scene(main, n, false).performClick();
        return openNext(main, VibranceTimerActivity.class);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** On h, on min, off h, off min, told to the listener as a scroll does. */
    private static void setTimes(Activity timer, int... values) {
        for (int i = 0; i < 4; i++) {
            NumberPicker picker = timer.findViewById(PICKERS[i]);
            int old = picker.getValue();
            // NumberPicker.setValue does not notify its change listener, so the listener is called
            // by hand with the old and new value.
            picker.setValue(values[i]);
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, values[i]);
        }
    }

    /** Title, pickers, switch, Mon..Sun selected (1) or not. */
    private static String shown(Activity timer) {
        // For example, a fresh show 2 reads Show 2 18 0 20 0 false 1111111: 18:00 to 20:00, switch
        // off, all seven days selected.
        StringBuilder s = new StringBuilder(((TextView) timer.findViewById(R.id.textView_time_name)).getText() + " ");
        for (int id : PICKERS) s.append(((NumberPicker) timer.findViewById(id)).getValue()).append(' ');
        s.append(timer.findViewById(R.id.imageButton_time_switch).isSelected()).append(' ');
        for (int id : DAYS) s.append(timer.findViewById(id).isSelected() ? 1 : 0);
        return s.toString();
    }

    private static String stored(int i) {
        // Reloads first, so the string shows what was written to storage; weekDay prints in
        // decimal, so Mon-Fri is 31.
        dataBase().loadAll();
        VibranceShow show = dataBase().shows[i];
        return show.enable + " " + show.weekDay + " " + show.startHour + ":" + show.startMin + "-" + show.stopHour + ":" + show.stopMin;
    }

    /** Bytes 1-7 per packet. */
    private static String packets(StandInLight light) {
        StringBuilder s = new StringBuilder();
        for (byte[] p : light.received) {
            // Byte 0 and bytes 8 onward are left out, so each packet becomes 14 hex digits, one
            // space between packets.
            for (int i = 1; i <= 7; i++) s.append(String.format("%02X", p[i]));
            s.append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void sceneTwoOpensShowTwoAndDoneStoresAndSendsItToEachLight() {
        StandInLight one = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        StandInLight two = savedLight("C0:00:00:00:00:02", 0, 0x2345);
        ActivityController<VibranceMainActivity> main = launchConnected();
        // Column 2 is selected first, because the timer only opens for the selected column.
        scene(main, 2, true).performClick();
        idle();
        ActivityController<VibranceTimerActivity> timer = openTimer(main, 2);
        Activity screen = timer.get();
        assertEquals("Show 2 18 0 20 0 false 1111111", shown(screen));

        // The switch starts off, so this click turns the show on.
        click(screen, R.id.imageButton_time_switch);
        setTimes(screen, 22, 30, 6, 15);
        // Saturday and Sunday start selected, so these clicks clear bits 5 and 6, leaving 0x1F.
        click(screen, DAYS[5]);
        click(screen, DAYS[6]);
        // Cleared so that only the packets sent by Done are compared.
        one.received.clear();
        two.received.clear();
        tap(screen, "Done");
        back(timer, main);

        // 22:30 to 06:15 the next day is 27900 s = 0x6CFC; days Mon-Fri 0x1F with enable bit 7.
        for (StandInLight light : new StandInLight[]{one, two})
            assertEquals("2E016CFC00FF00 2B019F161E060F 20010404000000", packets(light));
        assertEquals("1 31 22:30-6:15", stored(1));
        // Both lights get the same run time in their scene 2 row, since Done sends to every saved
        // light.
        assertEquals(27900, dataBase().scenes[0][1].runTime);
        assertEquals(27900, dataBase().scenes[1][1].runTime);
    }

    @Test
    public void sameDayLengthAndWeekDayBitsAreSentAndReloaded() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        ActivityController<VibranceMainActivity> main = launchConnected();
        ActivityController<VibranceTimerActivity> timer = openTimer(main, 1);
        click(timer.get(), R.id.imageButton_time_switch);
        setTimes(timer.get(), 8, 15, 10, 45);
        // Clicking Tuesday to Saturday clears them, leaving Monday and Sunday: bit 0 plus bit 6 is
        // 0x41.
        for (int i = 1; i < 6; i++) click(timer.get(), DAYS[i]);
        // A second click turns the switch off again, so enable bit 7 stays clear and 0x41 is sent
        // unchanged.
        click(timer.get(), R.id.imageButton_time_switch);
        light.received.clear();
        tap(timer.get(), "Done");
        back(timer, main);

        // 08:15 to 10:45 is 9000 s = 0x2328; Monday is bit 0, Sunday bit 6, enable (bit 7) is off.
        String[] sent = packets(light).split(" ");
        // Byte 2 is 00 here because column 1 edits show index 0.
        assertEquals("2E002328", sent[0].substring(0, 8));
        assertEquals("2B0041", sent[1].substring(0, 6));
        assertEquals(9000, dataBase().scenes[0][0].runTime);
        timer = openTimer(main, 1);
        assertEquals("Show 1 8 15 10 45 false 1000001", shown(timer.get()));
        // With the show off, the day buttons are expected to keep their selection but be disabled.
        assertFalse(timer.get().findViewById(R.id.imageButtonMon).isEnabled());
    }

    @Test
    public void cancelStoresNothingAndOnlyTheSelectedSceneOpensTheTimer() {
        StandInLight light = savedLight("C0:00:00:00:00:01", 1, 0x1234);
        ActivityController<VibranceMainActivity> main = launchConnected();
        // Drops activities started during launch, so the null check below sees only what these
        // clicks start.
        shadowOf(main.get()).clearNextStartedActivities();
        // Column 1 is selected at launch, so column 2's bottom button must open nothing; so must
        // Off's bottom button once Off is chosen.
        scene(main, 2, false).performClick();
        scene(main, 0, true).performClick(); // Off
        scene(main, 0, false).performClick();
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());

        scene(main, 1, true).performClick();
        ActivityController<VibranceTimerActivity> timer = openTimer(main, 1);
        click(timer.get(), R.id.imageButton_time_switch);
        setTimes(timer.get(), 7, 5, 9, 0);
        click(timer.get(), R.id.imageButtonMon);
        light.received.clear();
        tap(timer.get(), "Cancel");
        back(timer, main);

        // No 0x2B packet, the one that carried the times under Done, so Cancel sent no show.
        assertFalse(light.commands().contains(0x2B));
        // Show 0 keeps its starting values: disabled, weekDay 255, 18:00 to 20:00.
        assertEquals("0 255 18:0-20:0", stored(0));
        assertEquals(0, dataBase().scenes[0][0].runTime);
    }
}
