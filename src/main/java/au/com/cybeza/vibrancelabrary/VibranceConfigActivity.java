/*
 * Lets the user rename the device at dataBase.editingDevice, shows its type, and saves or deletes
 * it. When editingDevice equals count(), the entry is a new device not yet stored: Done sends it a
 * random passcode and inserts it, and cancel and back are blocked. Deleting a connected device
 * sends off-show, reset-passcode and off commands. The device is removed only after the Bluetooth
 * write callback has counted enough writes, with timesOfResetSent linking the confirm dialog to
 * that callback. A device that is not connected is removed as soon as the user confirms.
 */
package au.com.cybeza.vibrancelabrary;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.Help.VibranceHelpActivity;
import au.com.cybeza.vibrancelabrary.Help.VibranceHelpData;
import au.com.cybeza.vibrancelabrary.Support.BaseActivity;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetooth;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceBluetoothConnection;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDeviceInfo;

public class VibranceConfigActivity extends BaseActivity
{
    private final String TAG = this.getClass().getSimpleName();
    private EditText editTextName;
    private Button  doneButton,cancelButton;
    private int MAX_NAME_CHAR_LENGTH = 17;
    private int tempType;
    private String tempName;
    /**
     * Counts Bluetooth writes during a delete. A value of -1 means no delete is in progress; 0 is
     * set when a connected delete is confirmed.
     */
    private int timesOfResetSent;

    //region System Override
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrance_config);
        // Buttons are looked up first, because the new-device check below disables cancelButton.
        initialButtons();
        tempType    = dataBase.deviceInfos[dataBase.editingDevice].type;
        tempName    = dataBase.deviceInfos[dataBase.editingDevice].name;
        Log.i(TAG, "tempType: " + String.valueOf(tempType));
        // An index equal to the stored count marks an unsaved new device. The user must press
        // Done, so cancelling and going back are disabled.
        if (dataBase.count() == dataBase.editingDevice)
        {
            cancelButton.setEnabled(false);
            shouldAllowBack = false;
        }
        setRename();
        showType();
        setBluetooth();
    }

    //endregion

    //region Bluetooth
    private void setBluetooth()
    {
        // Starts disarmed, so writes from other actions do not count toward a delete.
        timesOfResetSent = -1;
        vibrance = VibranceBluetooth.sharedInstance(this);
        vibrance.setOnBlueToothConnectingListener(new VibranceBluetooth.OnBlueToothConnectListener() {
            @Override
            public Boolean OnBlueToothConnectionFinished(int index,int type,int passcode) {
                return true;
            }

            @Override
            public void OnBlueToothStartWriting(int index) {

            }

            @Override
            public void OnBlueToothDataDidWrited(BluetoothGattCharacteristic characteristic,int index) {
                Log.i(TAG, "dataBase" + String.valueOf(dataBase.editingDevice) + String.valueOf(index));
                // Only writes to the device being edited are counted. Writes to other connections
                // are ignored.
                if (dataBase.editingDevice != index)
                {
                    Log.i(TAG, "dataBase.editingDevice != index: ");
                    return;
                }
                if (timesOfResetSent < 0)
                {
                    Log.i(TAG, "timesOfResetSent < 0: ");
                    return;
                }
                timesOfResetSent ++;
                Log.i(TAG, "sendingReset: " + String.valueOf(timesOfResetSent));
                // Exact equality makes the delete happen once. For example, with countOfShow 3 the
                // fifth counted write triggers it, and later writes pass the value without
                // matching again.
                if (timesOfResetSent == dataBase.countOfShow + 2)
                {
                    deleteDataAndBack();
                }
            }

            @Override
            public void OnBlueToothDataDidRead(BluetoothGattCharacteristic characteristic,int index) {

            }

            @Override
            public void OnBlueToothDataDidDisconnected(int index) {

            }

            @Override
            public void OnBlueToothConnectFailed(int index) {

            }
        });
    }

    //endregion

    //region User Interface

    private void initialButtons()
    {
        cancelButton = findViewById(R.id.button_config_cancel);
        doneButton  = findViewById(R.id.button_config_done);
    }

    private void setRename()
    {
        editTextName = findViewById(R.id.editText_name);
        editTextName.setText(tempName);
        // Puts the cursor after the existing name so typing appends to it.
        editTextName.setSelection(tempName.length());
    }

    private void showType()
    {
        TextView textViewType = findViewById(R.id.textView_type);
        // Reads the stored type directly. Any value other than TYPE_RGB is shown as the white
        // two-pin kind.
        if (dataBase.deviceInfos[dataBase.editingDevice].type == VibranceDeviceInfo.TYPE_RGB)
        {
            textViewType.setText("Colour (4 pin)");
        }
        else
        {
            textViewType.setText("White (2 pin)");
        }
    }

    //endregion

    //region Callbacks
    public void deleteDidClick(View v)
    {
        // Acts only for a stored device; an unsaved new device has index equal to count() and
        // nothing to delete. The dialog chosen depends on whether the connection is currently
        // connected.
        if (dataBase.editingDevice < dataBase.count())
        {
            if(vibrance.bluetoothConnections[dataBase.editingDevice].state == VibranceBluetoothConnection.STATE_CONNECTED)
                confirmDeleteWithConnectedToDevice();
            else
                confirmDeleteWithoutConnectedToDevice();
        }

    }
    private void deleteDataAndBack()
    {
        // The connection slot is removed and indices refreshed while editingDevice still points at
        // this device, then the database row is deleted and the main screen opened.
        vibrance.bluetoothConnections[dataBase.editingDevice].removeDevice();
        vibrance.refreshBluetoothConnectionIndex();

        dataBase.deleteDeviceAtIndex(dataBase.editingDevice);

        startActivity(new Intent(this, VibranceMainActivity.class));
    }
    private void confirmDeleteWithoutConnectedToDevice()
    {
        AlertDialog.Builder builder;
        // Lollipop and later get the Material alert theme; older versions use the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(VibranceConfigActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(VibranceConfigActivity.this);
        }
        builder.setTitle("Warning")
                .setMessage("Device out of Bluetooth range.If you delete it then reconnecting will require a hardware reset. Are you sure?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        if(dataBase.count() != dataBase.editingDevice)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    deleteDataAndBack();
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    private void confirmDeleteWithConnectedToDevice()
    {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(VibranceConfigActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(VibranceConfigActivity.this);
        }
        builder.setTitle("Warning")
                .setMessage("Confirm to delete?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        if (dataBase.count() != dataBase.editingDevice)
                        {
                            // Arms the write counter before any command is sent, so every
                            // resulting write callback is counted. Deletion then waits for the
                            // callback instead of happening here.
                            timesOfResetSent = 0;
                            // Turns off the show, resets the device passcode and switches it off,
                            // in that order, so the device is cleared before its record is
                            // removed.
                            vibrance.bluetoothConnections[dataBase.editingDevice].offShow();
                            vibrance.bluetoothConnections[dataBase.editingDevice].sendPasscode(VibranceBluetoothConnection.PASSCODE_RESET);
                            vibrance.bluetoothConnections[dataBase.editingDevice].sendOff();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    public void doneDidClick(View v) {
        Log.i(TAG, "doneDidClick: ");
        // The edited name is written into the in-memory record before branching, so both the
        // insert and the update paths store it.
        dataBase.deviceInfos[dataBase.editingDevice].name = editTextName.getText().toString();
        if (dataBase.count() == dataBase.editingDevice)
        {
            // A new device gets a random passcode sent and stored before insertion, so the saved row
            // holds what the device received.
            dataBase.deviceInfos[dataBase.editingDevice].passcode = vibrance.bluetoothConnections[dataBase.editingDevice].sendPasscode(VibranceBluetoothConnection.PASSCODE_RANDOM);
            Boolean isSuccessful = dataBase.insertDevice();
            Log.i(TAG, "isSuccessful: " + isSuccessful);
            // Queues the stored device data for sending only after the row has been inserted.
            vibrance.bluetoothConnections[dataBase.editingDevice].sendDBDataToQueue();
        }
        else
        {
            // An existing device keeps its passcode; only the edited record is written back.
            dataBase.updateInfos();
        }
        // Both paths close the screen after saving.
        this.finish();
    }

    public void cancelDidClick(View v)
    {
        // Closes without writing the edited name, because the name reaches the record only in
        // doneDidClick.
        this.finish();
    }

    public void helpDidClick(View v)
    {
        // Selects the config help section on the shared help data before the help activity starts.
        VibranceHelpData.shareHelpData().setHelpIndex(VibranceHelpData.HELP_INDEX_CONFIG);

        Intent toHelpView = new Intent(getApplicationContext(), VibranceHelpActivity.class);

        startActivity(toHelpView);
    }

    //endregion
}
