/*
 * Manages up to four BLE light connections, one slot per device saved in the database, plus the
 * slot at index dataBase.count() used while pairing a new device. Scan results from either the
 * pre-Lollipop LeScanCallback or the Lollipop+ BluetoothLeScanner go through combinedScanCallBack.
 * That method either claims a fresh, unpaired device for the finding slot or reconnects a saved
 * address whose slot is disconnected. Per-slot connection events come back through the listener
 * set in initialBluetoothConnection, which decides whether to stop scanning, end finding or
 * reconnect the others. A Handler on the main looper runs posted scan work and the 20-second
 * finding timeout.
 */
package au.com.cybeza.vibrancelabrary.Support.Bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;

import java.util.ArrayList;
import java.util.List;

public class VibranceBluetooth {
    public static final int ALL_OFF = 0xFF;
    private final String TAG = getClass().getSimpleName();
    /**
     * Single shared instance created and reused by sharedInstance.
     */
    public static VibranceBluetooth HolmanLight;
    public static final int REQUEST_ENABLE_BT = 1;
    private Activity activity;
    private VibranceDataBase dataBase;

    public BluetoothAdapter mBluetoothAdapter;

    public BluetoothAdapter.LeScanCallback mLeScanCallback;
    public ScanCallback mScanCallback; // used on API 21 and above
    /**
     * Slots 0 to count()-1 mirror dataBase.deviceInfos by index; slot count() is the finding slot,
     * so a full database of four leaves no finding slot.
     */
    public VibranceBluetoothConnection[] bluetoothConnections = new VibranceBluetoothConnection[4];
    public IntentFilter intentFilter;

    OnBlueToothConnectListener connectinglistener;
    OnBlueToothScannedListener scannedlistener;

    private Handler mHandler;
    private BluetoothLeScanner mLEScanner;
    ScanSettings settings;
    List<ScanFilter> filters;

    public final BroadcastReceiver bluetoothStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields Integer.MIN_VALUE, which matches no case and falls to
                // default.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.i(TAG, "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.i(TAG, "Turning Bluetooth on...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i(TAG, "Bluetooth on");
                        // Once the adapter is back on, the adapter, filter and scanner (none while
                        // it was off) are set up again and every saved device is reconnected.
                        initBluetoothAdapter();
                        initScanner();
                        connectToAllSavedDevice();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.i(TAG, "Turning Bluetooth off...");
                        // Only saved slots are reset here. Each is marked disconnecting before
                        // removeDevice.
                        for (int i = 0; i < dataBase.count(); i++) {
                            bluetoothConnections[i].state = VibranceBluetoothConnection.STATE_DISCONNECTING;
                            bluetoothConnections[i].removeDevice();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public interface OnBlueToothScannedListener {
        void OnScanFailed();
    }

    public interface OnBlueToothConnectListener {
        /**
         * The returned value decides whether connectToAllSavedDevice is run again after a slot
         * connects while others are still unconnected.
         */
        Boolean OnBlueToothConnectionFinished(int index, int connectedDeviceType, int devicePasscode);
        void OnBlueToothConnectFailed(int index);
        void OnBlueToothStartWriting(int index);
        void OnBlueToothDataDidWrited(BluetoothGattCharacteristic characteristic, int index);
        void OnBlueToothDataDidRead(BluetoothGattCharacteristic characteristic, int index);
        void OnBlueToothDataDidDisconnected(int index);
    }

    /********************** Constructor **********************/
    public VibranceBluetooth(Activity activity) {
        this.activity = activity;
        // Order matters: the adapter must exist before initScanner reads it, the handler before
        // any pre-Lollipop scan result posts to it, and the database before the slots are used.
        initBluetoothAdapter();
        dataBase = VibranceDataBase.shareLightDataBase(activity);
        scanCallBack();
        initHandler();
        initScanner();
        for (int i = 0; i < bluetoothConnections.length; i++) {
            initialBluetoothConnection(i);
        }
    }

    public static VibranceBluetooth sharedInstance(Activity activity) {
        // Only the first call's activity is kept; later calls just re-check the adapter and
        // rebuild the scanner, which may prompt the user to enable Bluetooth again.
        if (HolmanLight == null) HolmanLight = new VibranceBluetooth(activity);
        else {
            HolmanLight.initBluetoothAdapter();
            HolmanLight.initScanner();
        }
        return HolmanLight;
    }
    private void initialBluetoothConnection(final int i) {
        // Each slot gets its own listener, but all of them route through the index argument, so a
        // slot object moved by refreshBluetoothConnectionIndex still reports correctly.
        bluetoothConnections[i] = new VibranceBluetoothConnection(activity);
        bluetoothConnections[i].setOnBlueToothConnectingListener(new VibranceBluetoothConnection.OnBlueToothConnectListener() {
            @Override
            public void  OnBlueToothConnectionFinishedWithDeviceType(int deviceType, int passcode, int index) {
                Log.i(TAG, "index: " + String.valueOf(index) + " , count: "+ String.valueOf(dataBase.count()));
                // Index count() is the finding slot, so a new device connecting cancels the
                // 20-second scan-fail timeout.
                if (index == dataBase.count()) mHandler.removeCallbacks(scanFailRunnable);
                // Defaults to false when no outer listener is set, so no extra reconnect pass
                // happens.
                Boolean isConnectFinished = false;
                if (connectinglistener != null)
                    isConnectFinished = connectinglistener.OnBlueToothConnectionFinished(index, deviceType, passcode );
                // If the finished slot was the finding slot, endFinding stops the scan, clears the
                // flag and reconnects saved devices.
                if (bluetoothConnections[index].isFinding)
                    endFinding();

                // With zero saved devices isAllConnected is vacuously true, so the scan stops.
                if (isAllConnected())  //all connected
                    stopScan();
                else if (isConnectFinished) { //not finished, but connect to another existing device
                    connectToAllSavedDevice();
                }
            }

            @Override
            public void OnBlueToothConnectFailed(int index) {
                if (connectinglistener != null)
                    connectinglistener.OnBlueToothConnectFailed(index);
            }

            @Override
            public void OnBlueToothStartWriting(int index) {
                if (connectinglistener != null)
                    connectinglistener.OnBlueToothStartWriting(index);
            }

            @Override
            public void OnBlueToothDataDidWrited(BluetoothGattCharacteristic characteristic, int index) {
                if (connectinglistener != null)
                    connectinglistener.OnBlueToothDataDidWrited(characteristic, index);
            }

            @Override
            public void OnBlueToothDataDidRead(BluetoothGattCharacteristic characteristic, int index) {
                if (connectinglistener != null)
                    connectinglistener.OnBlueToothDataDidRead(characteristic, index);
            }

            @Override
            public void OnBlueToothDataDidDisconnected(int index) {
                if (connectinglistener != null)
                    connectinglistener.OnBlueToothDataDidDisconnected(index);
            }

            @Override
            public void OnBlueToothDiscoverServiceFailed(int index) {
                Log.i(TAG, "OnBlueToothDiscoverServiceFailed: ");
                // A service discovery failure at one slot drops every other slot, so only that
                // index keeps its connection attempt.
                cancelAllConnectingExceptIndex(index);
            }

            @Override
            public void OnBlueToothStateChanged(int state, int index) {
                String stateString = "NO STATE";
                switch (state) {
                    case VibranceBluetoothConnection.STATE_DISCONNECTED:
                        stateString = "DISCONNECTED";
                        break;
                    case VibranceBluetoothConnection.STATE_CONNECTED:
                        stateString = "CONNECTED";
                        break;
                    case VibranceBluetoothConnection.STATE_DISCONNECTING:
                        stateString = "DISCONNECTING";
                        break;
                    case VibranceBluetoothConnection.STATE_CONNECTING:
                        stateString = "CONNECTING";
                        break;
                    default:
                        break;
                }
                Log.i(TAG, "STATE CHANGED: " + stateString + " , at index: "+ String.valueOf(index));
            }
        });
    }

    /********************** Bluetooth Setup **********************/
    public void initBluetoothAdapter() {
        // The adapter and state filter are created only once; later calls only repeat the enabled
        // check.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Filter for the same ACTION_STATE_CHANGED broadcast that bluetoothStateChangeReceiver
            // checks.
            intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
        // The request result arrives in the activity's onActivityResult with code
        // REQUEST_ENABLE_BT (1); the receiver's STATE_ON case then re-initialises the adapter,
        // scanner and saved connections.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    private void initScanner() {
        // Below API 21 nothing is built here; scanning then relies on mLeScanCallback and the
        // manual UUID check in scanCallBack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mBluetoothAdapter != null) {
            mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
            settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .build();

            // The scanner itself drops advertisers without the service UUID, so the Lollipop+
            // callback needs no UUID check.
            ScanFilter filter = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(VibranceSetting.SERVICE_UUID))
                    .build();
            filters = new ArrayList<ScanFilter>();
            filters.add(filter);
        }
    }

    public void initHandler() { mHandler = new Handler(activity.getMainLooper()); }

    public void scanCallBack() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "SDK: <21");
            mLeScanCallback =
                    new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord
                        ) {
                            // Posting to mHandler runs the UUID check and combinedScanCallBack on
                            // the main looper.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reading offsets 28 down to 13 yields the UUID
                                    // most-significant byte first, the same order as
                                    // SERVICE_UUID's text with hyphens removed; records shorter
                                    // than 29 bytes would overrun.
                                    byte[] servicebytearray = new byte[16];
                                    // service UUID bytes are stored in reverse order ending at offset 28
                                    for (int i = 0, j = 28; i < servicebytearray.length; i++, j--) {
                                        servicebytearray[i] = scanRecord[j];
                                    }
                                    String scannedDeviceUUID = bytesToHex(servicebytearray);
                                    // The comparison is an exact string match against uppercase
                                    // hex from bytesToHex.
                                    String serviceUUID = VibranceSetting.SERVICE_UUID.replaceAll("[-]", "");
                                    // Unnamed advertisers are skipped even when their UUID
                                    // matches.
                                    if (bluetoothDevice.getName() != null) {
                                        Log.i(TAG, "scanned uuid: " + bytesToHex(servicebytearray) + " , Service UUID " + serviceUUID + " , Name : " + bluetoothDevice.getName());
                                        if (scannedDeviceUUID.equals(serviceUUID)) {
                                            combinedScanCallBack(bluetoothDevice, rssi, scanRecord);
                                        }
                                    }
                                }
                            });
                        }
                    };
        } else {
            Log.i(TAG, "SDK: >=21");
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    Log.i(TAG, "onScanResult: ");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        combinedScanCallBack(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Batched results are only logged, never passed to combinedScanCallBack.
                    for (ScanResult sr : results) {
                        Log.i("ScanResult - Results", String.valueOf(sr));
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // Scan failures are only logged; scannedlistener hears of a failure only
                    // through the timeout in scanFailRunnable.
                    Log.e("Scan Failed", "Error Code: " + errorCode);
                }
            };
        }
    }

    public void combinedScanCallBack(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        Log.i(TAG, "combinedScanCallBack: ");
        // Finding mode holds only when a free slot exists and that slot's isFinding flag is set by
        // startFinding; otherwise the result is treated as a possible saved device.
        if (dataBase.count() < 4 && bluetoothConnections[dataBase.count()].isFinding  ) { //This bluetoothDevice is a new comming device
            Log.i(TAG, "combinedScanCallBack: " + bluetoothDevice + "scanRecord : "+ bytesToHex( scanRecord ));

            if (scanRecord != null) {
                int passcode = 0;
                // The passcode is bytes 38 (high) and 39 (low) of the raw record, masked to undo
                // sign extension; e.g. 0x12 and 0x34 give 0x1234 = 4660, and 0xFF, 0xFF give
                // 65535.
                passcode |= (scanRecord[38] << 8) & 0xFF00;
                passcode |= scanRecord[39] & 0xFF;
                // Devices advertising a nonzero passcode are only logged and never claimed while
                // finding.
                if (passcode != 0) {
                    Log.i(TAG, "passcode NOT equal to zero: " + String.valueOf(passcode));
                } else { //passcode = 0 -> this is a new device
                    // With no saved devices there is nothing to compare against, so the first
                    // match is claimed at once.
                    if (dataBase.count() == 0 ) {
                        Log.i(TAG, "combinedScanCallBack: Scanned new device 0 ");
                        stopScan();
                        bluetoothConnections[dataBase.count()].deviceToConnect = bluetoothDevice;
                        bluetoothConnections[dataBase.count()].connectToDevice(bluetoothDevice);
                    } else {
                        // The saved uuid field holds the device's MAC address, so an already saved
                        // device is rejected here.
                        for (int i = 0; i < dataBase.count(); i++) {
                            if (bluetoothDevice.getAddress().equals(dataBase.deviceInfos[i].uuid)) {
                                Log.i(TAG, "combinedScanCallBack: Device existed");
                                return;
                            }
                        }
                        Log.i(TAG, "combinedScanCallBack: Scanned new device ");
                        // Only the first fresh advertiser is claimed; once deviceToConnect is set,
                        // later results cannot replace it.
                        if (bluetoothConnections[dataBase.count()].deviceToConnect == null) {
                            stopScan();
                            bluetoothConnections[dataBase.count()].deviceToConnect = bluetoothDevice;
                            bluetoothConnections[dataBase.count()].connectToDevice(bluetoothDevice);
                        }
                    }
                }
            }
        } else {
            // Reconnect mode: when a saved address is seen and its slot is disconnected,
            // scanning stops before connecting.
            for (int i = 0; i < dataBase.count(); i++) { //autoconnect function, connecting to available saved device
                Log.i(TAG, "scanned saved device: " + bluetoothDevice.getAddress() + " , " + dataBase.deviceInfos[i].uuid);
                if (bluetoothDevice.getAddress().equals(dataBase.deviceInfos[i].uuid)) {
                    Log.i(TAG, "equal");
                    if (bluetoothConnections[i].state == VibranceBluetoothConnection.STATE_DISCONNECTED) {
                        Log.i(TAG, "isdisconnected");
                        stopScan();
                        bluetoothConnections[i].connectToDevice(bluetoothDevice);
                    }
                }
            }
        }
    }


    /********************** Bluetooth Interactions **********************/
    public void startScan() {
        // Stopping first keeps a second startScan from starting another scan with the same
        // callback.
        stopScan();
        scanLeDevice();
    }

    public void startFinding() {
        cancelAllConnecting();
        // Marks slot count(), the next free index, as the target for new devices;
        // combinedScanCallBack checks this flag.
        bluetoothConnections[dataBase.count()].isFinding = true;
        startScan();
        // Gives the search 20000 ms (20 s); a connection at the finding slot or endFinding cancels
        // it.
        mHandler.postDelayed(scanFailRunnable, 20000);
    }

    public void endFinding() {
        stopScan();
        // Clears the flag before reconnecting, so connectToAllSavedDevice and combinedScanCallBack
        // return to reconnect behaviour.
        bluetoothConnections[dataBase.count()].isFinding = false;
        connectToAllSavedDevice();
        mHandler.removeCallbacks(scanFailRunnable);
    }

    public void scanLeDevice() {
        // Scanning needs an enabled adapter; otherwise the call does nothing, and the STATE_ON
        // broadcast leads to a later reconnect.
        if (mBluetoothAdapter == null  || !mBluetoothAdapter.isEnabled()) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // API 21 = Android 5.0
            if (mBluetoothAdapter != null && mLeScanCallback != null) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                Log.i(TAG, "startScan: SDK < 21 " +  mBluetoothAdapter);
            }
        } else {
            if (mLEScanner != null)  {
                mLEScanner.startScan(filters, settings, mScanCallback);
                Log.i(TAG, "startScan: SDK > 21 " + mLEScanner);
            }

        }
    }

    public void stopScan() {
        Log.i(TAG, "calling stopScan");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // API 21 = Android 5.0
            if (mBluetoothAdapter != null && mLeScanCallback != null)
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
        } else {
            if (mLEScanner != null && mScanCallback != null) {
                mLEScanner.stopScan(mScanCallback);
            }
        }
    }

    public void connectToAllSavedDevice() {
        Log.i(TAG, "connectToAllSavedDevice: " + String.valueOf(isFinding()) + " " + String.valueOf(isAllConnected()));
        // Used as a guard; unlike scanLeDevice it reads mBluetoothAdapter without a null check.
        if (mBluetoothAdapter.isEnabled() == false) return;
        Log.i(TAG, "mBluetoothAdapter.isEnabled(): ");
        // Sized for all four slots; entries past count() stay false.
        boolean[] isNull = new boolean[4];

        for (int i = 0; i < dataBase.count(); i++) {
            if (bluetoothConnections[i].isFinding == false) {
                // Builds a device from the stored MAC address; a null name means the stack knows
                // nothing about it yet, so a direct connect is skipped.
                BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(dataBase.deviceInfos[i].uuid);
                isNull[i] = false;
                if (mDevice.getName() == null) {
                    Log.i(TAG, "isNull");
                    isNull[i] = true;
                } else {
                    bluetoothConnections[i].connectToDevice(mDevice);
                }
            }
        }

        Log.i(TAG, "next");
        // One scan covers every unnamed device: combinedScanCallBack reconnects each saved address
        // it sees whose slot is disconnected.
        for (int i = 0; i < dataBase.count(); i++) { //if any saved device has no name, start scanning
            if (isNull[i]) {
                Log.i(TAG, "isNull[" + String.valueOf(i) + "] == true");
                startScan();
                return;
            }
        }
    }

    public void cancelAllConnecting() {
        for (int i = 0; i < dataBase.count(); i++) {
            Log.i(TAG, "cancelAllConnecting: " + String.valueOf(bluetoothConnections[i].state) + " , at index: "+ String.valueOf(i));
            // Connected or connecting slots are removed.
            if (bluetoothConnections[i].state == VibranceBluetoothConnection.STATE_CONNECTED || bluetoothConnections[i].state == VibranceBluetoothConnection.STATE_CONNECTING )
                bluetoothConnections[i].removeDevice();
        }
    }

    public void cancelAllConnectingExceptIndex(int exceptIndex) {
        for (int i = 0; i < dataBase.count(); i++) {
            if (i != exceptIndex) {
                Log.i(TAG, "cancelAllConnecting: " + String.valueOf(bluetoothConnections[i].state) + " , at index: "+ String.valueOf(i));
                // Connecting slots are disconnected, but connected ones are removed.
                if (bluetoothConnections[i].state == VibranceBluetoothConnection.STATE_CONNECTING )
                    bluetoothConnections[i].disConnect();
                else if (bluetoothConnections[i].state == VibranceBluetoothConnection.STATE_CONNECTED )
                    bluetoothConnections[i].removeDevice();
            }
        }
    }

    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking gives 0 to 255, and each byte becomes two uppercase digits; e.g. {0x0A,
            // (byte) 0xF3} gives "0AF3".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public void refreshBluetoothConnectionIndex() {
        // Shifts slots after editingDevice one place left; e.g. count 3 and editingDevice 0 move
        // slot 1 to 0 and slot 2 to 1, then slot 2 gets a fresh connection.
        for ( int i = dataBase.editingDevice; i < dataBase.count() - 1; i++) { //delete at bluetooth connection index at editingDevice, then shift left
            bluetoothConnections[i] = bluetoothConnections[i + 1];
        }
        // Reinitialises index count()-1, so count() must still include the removed device when
        // this runs.
        initialBluetoothConnection(dataBase.count() - 1);
    }

    /**
     * Runs when finding times out after 20 seconds with no new device connected.
     */
    Runnable scanFailRunnable = new Runnable() {
        @Override
        public void run() {
            // endFinding also reconnects saved devices and cancels this runnable, which has
            // already fired.
            endFinding();
            if (scannedlistener != null) {
                // Resets the finding slot, but only when a scanned listener is registered.
                bluetoothConnections[dataBase.count()].state = VibranceBluetoothConnection.STATE_DISCONNECTED;
                bluetoothConnections[dataBase.count()].removeDevice();
                scannedlistener.OnScanFailed();
            }
        }
    };

    /********************** Getters and Setters **********************/
    public boolean isAllConnected() {
        // True when count() is zero, and otherwise only if every saved slot is connected; the
        // finding slot is not checked.
        for (int i = 0; i < dataBase.count(); i++) {
            if(bluetoothConnections[i].state != VibranceBluetoothConnection.STATE_CONNECTED ) {
                Log.i(TAG, "isAllConnected:  false  , at index: " + String.valueOf(i));
                return false;
            }
        }
        Log.i(TAG, "isAllConnected:  true");
        return true;
    }

    public boolean isFinding() {
        // Checks all four slots, including the finding slot and unused ones.
        for (int i = 0; i < bluetoothConnections.length; i++) {
            Log.i(TAG, "isFinding: " + String.valueOf(bluetoothConnections[i].state) + " , at index: "+ String.valueOf(i));
            if (bluetoothConnections[i].isFinding ) {
                return true;
            }
        }
        return false;
    }

    public void setOnBlueToothConnectingListener(OnBlueToothConnectListener listener) {
        this.connectinglistener = listener;
    }

	public void setOnBlueToothScannedListener(OnBlueToothScannedListener listener) {
		this.scannedlistener = listener;
	}
}
