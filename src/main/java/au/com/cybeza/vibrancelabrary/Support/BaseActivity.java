/*
 * Base for the app's screens. onCreate sets a default layout and opens the shared database and
 * Bluetooth helper; onResume registers the Bluetooth state receiver and reconnects saved devices,
 * and onPause unregisters it. Static flags track leaving the app: onPause sets isDismissing,
 * onResume clears it, and onStop uses it to disconnect devices and, unless isHomeClicked is set,
 * finish the whole task.
 */
package au.com.cybeza.vibrancelabrary.Support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import au.com.cybeza.vibrancelabrary.R;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetooth;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;

public class BaseActivity extends AppCompatActivity {
    private final String BaseActivityTAG = "BaseActivity";

    /**
     * These flags are static, so every screen shares them. When moving between screens, the next
     * screen's onResume clears isDismissing before the previous screen's onStop runs, so that move
     * does not disconnect anything.
     */
    public static Boolean isDismissing = false;
    public static Boolean isInBackground = false;
    public static Boolean shouldAllowBack = false;
    public static Boolean isHomeClicked = false;

    public VibranceBluetooth vibrance;
    public VibranceDataBase dataBase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrance_main);
        shouldAllowBack = true;

        dataBase = VibranceDataBase.shareLightDataBase(this);
        vibrance = VibranceBluetooth.sharedInstance(this);
    }
    @Override
    public void onBackPressed() {
        if(shouldAllowBack) {
            super.onBackPressed();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(vibrance.bluetoothStateChangeReceiver, vibrance.intentFilter);
        isDismissing = false;
        isInBackground = false;
        if (vibrance != null){
            vibrance.connectToAllSavedDevice();
        }

        Log.i(BaseActivityTAG, "onResume: ");
        isHomeClicked = false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(vibrance.bluetoothStateChangeReceiver);
        isDismissing = true;

        Log.i(BaseActivityTAG, "onPause: ");

    }
    @Override
    protected void onStop(){
        super.onStop();
        // Leaving the app: drop all device connections and, unless home was pressed, close every activity
        if (isDismissing){
            isInBackground = true;
            if (vibrance != null) {
                // Disconnects one connection per saved database entry, so bluetoothConnections
                // must have at least dataBase.count() slots.
                for(int i=0;i<dataBase.count();i++) {
                    vibrance.bluetoothConnections[i].disConnect();
                }
            }
            if(!isHomeClicked) {
                finishAffinity();
            }
        }
        Log.i(BaseActivityTAG, "onStop: isBackground = " + isInBackground);
    }
}
