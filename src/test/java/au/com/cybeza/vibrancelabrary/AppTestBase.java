package au.com.cybeza.vibrancelabrary;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import au.com.cybeza.vibrancelabrary.Help.VibranceHelpData;
import au.com.cybeza.vibrancelabrary.Music.VibranceAudioPlayer;
import au.com.cybeza.vibrancelabrary.Support.BaseActivity;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetooth;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts like a fresh install: the app's singletons are dropped, Bluetooth is on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void freshApp() {
        VibranceDataBase.shareLightDataBase = null;
        VibranceBluetooth.HolmanLight = null;
        VibranceHelpData.helpData = null;
        VibranceAudioPlayer.vibranceAudioPlayer = null;
        VibranceHome.enable = false;
        BaseActivity.isDismissing = false;
        BaseActivity.isInBackground = false;
        BaseActivity.isHomeClicked = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
