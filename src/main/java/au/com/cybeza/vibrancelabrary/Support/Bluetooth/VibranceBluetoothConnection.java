/*
 * Runs one Bluetooth LE GATT link to a light, from connecting through a handshake to a full sync
 * of stored scenes, shows and settings from VibranceDataBase. connectToDevice opens the link on
 * the main looper. The callback then discovers services, subscribes the TX and RX characteristics
 * through the queue, and queues a device-info request written to RX. When a notification carries
 * the device-info command, the callback queues the clock, scene, show and config packets and
 * reports the device type and passcode to the listener. The state field, the isFinding,
 * isDisconnectByHand and isRemoved flags and the two characteristics are shared by the callbacks
 * and the senders. Packet builders only queue data, so startWriting must be running to drain the
 * queue.
 */
package au.com.cybeza.vibrancelabrary.Support.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import au.com.cybeza.vibrancelabrary.Color.STColor;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceScene;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceShow;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * One GATT link to a light. Every packet is LENGTH (20) bytes: byte 0 is 0x00, byte 1 the command.
 * Writes with response and descriptor writes go through bluetoothQueue one at a time; the next is
 * sent from onCharacteristicWrite, onDescriptorWrite or the WRITE_INTERVAL timer.
 */
public class VibranceBluetoothConnection {
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Passing this to sendPasscode makes it pick a random code from 1 to 0xFFFE instead of sending
     * 0xFFFF itself.
     */
    public static final int PASSCODE_RANDOM = 0xFFFF;
    public static final int PASSCODE_RESET = 0x0000;
    private final int LENGTH = 20;
    /**
     * Delay in milliseconds between ticks of the startWriting loop. Each tick either processes one
     * queued item or reports an empty queue.
     */
    private final int WRITE_INTERVAL = 150;
    /**
     * Values of the state field. In this class state changes only through changeState, which also
     * notifies the listener.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED    = 1;
    public static final int STATE_DISCONNECTING    = 2;
    public static final int STATE_CONNECTING    = 3;

    public int state;

    public BluetoothGatt mGatt;

    /**
     * Every callback gets the index from getIndex: the device's slot in the database, or
     * dataBase.count() when the address is not stored.
     */
    public interface OnBlueToothConnectListener{
        void OnBlueToothStateChanged(int status, int index);
        void OnBlueToothDataDidDisconnected(int index);
        void OnBlueToothDataDidRead(BluetoothGattCharacteristic characteristic, int index);
        void OnBlueToothDataDidWrited(BluetoothGattCharacteristic characteristic, int index);
        void OnBlueToothStartWriting(int index);
        void OnBlueToothDiscoverServiceFailed(int index);
        void OnBlueToothConnectionFinishedWithDeviceType(int deviceType, int passCode, int index);
        void OnBlueToothConnectFailed(int index);
    }

    private Context context;
    /**
     * Set by removeDevice. On a disconnect callback it makes the link close instead of
     * reconnecting.
     */
    public Boolean isRemoved;
    /**
     * While true, a disconnect reconnects at once, skipping cleanup. The device-info answer then
     * gets the short init sequence instead of the full database sync. It is cleared once the
     * handshake finishes.
     */
    public Boolean isFinding;
    /**
     * Counts disconnects with status 19 that did not come from disConnect. It resets to 0 after
     * the third one fires OnBlueToothDiscoverServiceFailed, and again after a finished handshake.
     */
    public int FailDiscoverServiceTimes;

    /**
     * RX receives every outgoing packet. Both RX and TX get notifications enabled. Both are set in
     * onServicesDiscovered and nulled on disconnect; while RX is null, writes are dropped.
     */
    private BluetoothGattCharacteristic characteristicRX;
    private BluetoothGattCharacteristic characteristicTX;

    OnBlueToothConnectListener connectinglistener;
    public BluetoothDevice deviceToConnect;

    /**
     * Set by disConnect and cleared by connectToDevice. It decides between close and
     * auto-reconnect, and which listener callback a status-19 disconnect triggers.
     */
    public Boolean isDisconnectByHand;

    /**
     * Both handlers run on the main looper, so posted connects, delays and the write loop share
     * one thread. stopWriting clears everything on sendDataHandler, which is why connects and
     * delays go through mHandler instead.
     */
    private Handler sendDataHandler;
    private Handler mHandler;
    private Runnable sendDataRunnable;

    private VibranceBluetoothQueue bluetoothQueue = new VibranceBluetoothQueue();
    private VibranceDataBase dataBase;

    private Runnable keepConnectionRunnable;

    /**
     * changeState runs before any listener can be set, so the initial DISCONNECTED state is not
     * reported.
     */
    public VibranceBluetoothConnection(Context context){
        this.context = context;

        dataBase = VibranceDataBase.shareLightDataBase(context);

        sendDataHandler = new Handler(Looper.getMainLooper());
        mHandler = new Handler(Looper.getMainLooper());
        changeState(STATE_DISCONNECTED);
        isRemoved = false;
        isFinding = false;
        FailDiscoverServiceTimes = 0;

        // Write requests go to writeData with a response. The next dequeue then waits for
        // onCharacteristicWrite or a timer tick. Read requests are ignored.
        bluetoothQueue.setOnQueueListener(new VibranceBluetoothQueue.OnQueueListener() {
            @Override
            public void OnQueueWriteListener(BluetoothGattCharacteristic characteristic, byte[] dataToWrite) {
                writeData(dataToWrite);
            }

            @Override
            public void OnQueueReadListener(BluetoothGattCharacteristic characteristic) {

            }

            @Override
            public void OnQueueSubscribeListener(BluetoothGattCharacteristic characteristic, boolean enabled) {
                setCharacteristicNotification(characteristic, enabled);
                // With no descriptor written, no onDescriptorWrite comes to move the queue on.
                if (characteristic.getDescriptors().isEmpty()) bluetoothQueue.processBluetoothQueue();
            }
        });
    }

    /**
     * Posted to the main looper, so the connect runs after callbacks already pending there. It is
     * ignored unless state is DISCONNECTED, so a second call while connecting does nothing.
     */
    public void connectToDevice(final BluetoothDevice device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "connecting , state = " + String.valueOf(state));
                if (state == STATE_DISCONNECTED) {
                    Log.i(TAG, "connectToDevice: " + device.getName());
                    // Clearing both flags arms auto-reconnect for any later drop of this link.
                    isRemoved = false;
                    isDisconnectByHand = false;
                    deviceToConnect = device;
                    changeState(STATE_CONNECTING);

                    // Below API 23 connectGatt has no transport parameter; from API 23 on, LE
                    // transport is forced. With autoConnect false, a direct connection attempt is
                    // made.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        mGatt = deviceToConnect.connectGatt(context, false, gattCallback());
                    } else {
                        mGatt = deviceToConnect.connectGatt(context, false, gattCallback(), BluetoothDevice.TRANSPORT_LE);
                    }
                }

            }
        });
    }

    public void setToastWithString(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the flag before disconnecting, so the disconnect callback closes the GATT object
     * instead of reconnecting.
     */
    public void removeDevice() {
        isRemoved = true;
        disConnect();
    }

    /**
     * From CONNECTED, only a disconnect command packet is queued for the device; other states call
     * mGatt.disconnect directly. Whenever mGatt is non-null, the listener sees DISCONNECTING and
     * then DISCONNECTED at once, before any GATT callback. With mGatt null, state is left as is.
     */
    public void disConnect() {
        Log.i(TAG, "disConnect: " + String.valueOf(state));
        isDisconnectByHand = true;
        if (deviceToConnect != null) {
            deviceToConnect = null;
        }

        switch (state) {
            case STATE_CONNECTED:
                if (mGatt != null) {
                    changeState(STATE_DISCONNECTING);
                    sendDisconnect();
                }
                break;
            case STATE_CONNECTING:
                if (mGatt != null) {
                    changeState(STATE_DISCONNECTING);
                    mGatt.disconnect();
                }
                break;
            default:
                if (mGatt != null) {
                    changeState(STATE_DISCONNECTING);
                    mGatt.disconnect();
                }
                break;
        }
        // Only true if one of the branches above ran, that is when mGatt was non-null.
        if (state == STATE_DISCONNECTING) {
            changeState(STATE_DISCONNECTED);
        }
    }

    /**
     * A fresh callback object is built for every connectGatt call, so callbacks from an old link
     * cannot share fields with the new one's callback.
     */
    public BluetoothGattCallback gattCallback(){
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {

                Log.i(TAG, "onConnectionStateChange: Status: " + status + " newState: " + newState);
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // Service discovery starts only on GATT_SUCCESS and after a 600 ms delay on
                        // the main looper; a connect with any other status waits for a later
                        // disconnect callback.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gatt.discoverServices();
                                }
                            }, 600);
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // This must come first: connectToDevice proceeds only from
                        // STATE_DISCONNECTED, and both reconnect paths below rely on it.
                        changeState(STATE_DISCONNECTED);

                        Log.e(TAG, "STATE_DISCONNECTED : " + mGatt.getDevice().getName());
                        // A disconnect during finding reconnects straight away. It skips
                        // notification cleanup, queue clearing and the listener callbacks below.
                        // The device is read before close because the closed GATT object is not
                        // used again.
                        if (isFinding) {
                            final BluetoothDevice device = gatt.getDevice();
                            gatt.close();
                            connectToDevice(device);
                            break;
                        }
                        deviceToConnect = null;

                        // Notifications are switched off before each reference is dropped. This
                        // goes through mGatt.
                        if (characteristicRX != null) {
                            setCharacteristicNotification(characteristicRX, false);
                            characteristicRX = null;
                        }

                        if (characteristicTX != null) {
                            setCharacteristicNotification(characteristicTX, false);
                            characteristicTX = null;
                        }

                        // Drops packets queued for the old link so they are not written after a
                        // reconnect.
                        bluetoothQueue.clear();

                        // GATT_SUCCESS reports a plain disconnect, status 19 depends on
                        // isDisconnectByHand, and any other status reports a failed connect.
                        // Example: three status-19 drops not started by hand raise the count to 1,
                        // 2 and 3. The third passes the > 2 test, fires
                        // OnBlueToothDiscoverServiceFailed and resets the count to 0.
                        switch (status) {
                            case BluetoothGatt.GATT_SUCCESS:
                                Log.e(TAG, "OnBlueToothDataDidDisconnected");
                                if (connectinglistener != null) connectinglistener.OnBlueToothDataDidDisconnected(getIndex());
                                break;
                            case 19:
                                if (isDisconnectByHand) {
                                    Log.e(TAG, "OnBlueToothDataDidDisconnected");
                                    if (connectinglistener != null) connectinglistener.OnBlueToothDataDidDisconnected(getIndex());
                                } else {
                                    Log.e(TAG, "DEVICE IS NOT READY");
                                    if (connectinglistener != null) connectinglistener.OnBlueToothConnectFailed(getIndex());
                                    FailDiscoverServiceTimes = FailDiscoverServiceTimes + 1;
                                    if (FailDiscoverServiceTimes > 2) {
                                        if (connectinglistener != null) connectinglistener.OnBlueToothDiscoverServiceFailed(getIndex());
                                        FailDiscoverServiceTimes = 0;
                                    }
                                }
                                break;
                            default:
                                Log.e(TAG, "DEVICE IS NOT READY");
                                if (connectinglistener != null) connectinglistener.OnBlueToothConnectFailed(getIndex());
                                break;
                        }

                        Log.i(TAG, "onConnectionStateChange: " + String.valueOf(isRemoved) + " , " + String.valueOf(isDisconnectByHand));
                        // A hand-made or removal disconnect closes the GATT object. Otherwise the
                        // link is closed and a new connect is posted for the same device.
                        if (isRemoved || isDisconnectByHand) {
                            Log.e(TAG, "isDisconnectByHand");
                            gatt.close();
                        } else {
                            if (isFinding) {
                                isFinding = false;
                            } else {
                                //Reconnect automatically
                                Log.e(TAG, "STATE_RECONNECTING");
                                final BluetoothDevice device = gatt.getDevice();
                                gatt.close();
                                connectToDevice(device);
                            }
                        }
                        break;

                    // Only logged; state already became CONNECTING in connectToDevice.
                    case BluetoothProfile.STATE_CONNECTING:
                        Log.i(TAG, "connecting to " + gatt.getDevice().getName());
                        break;

                    default:
                        Log.e(TAG, "STATE_OTHER");
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                List<BluetoothGattService> services = gatt.getServices();
                Log.i(TAG, "onServicesDiscovered: " + services.toString());

                UUID serviceUUID = UUID.fromString(VibranceSetting.SERVICE_UUID);
                BluetoothGattService mBluetoothGattService = gatt.getService(serviceUUID);
                if (mBluetoothGattService == null) {
                    gatt.disconnect();
                    if (connectinglistener != null) connectinglistener.OnBlueToothConnectFailed(getIndex());
                } else {
                    // Only one GATT request may be pending, so the descriptor writes go through
                    // the queue, each after the last one's onDescriptorWrite. The queue is cleared
                    // first, dropping what was left from before the link was up.
                    bluetoothQueue.clear();
                    // TX is subscribed before RX, and the queue sends the two subscriptions in
                    // that order.
                    UUID writeCharacteristicUUID = UUID.fromString(VibranceSetting.UUID_TX);
                    characteristicTX = mBluetoothGattService.getCharacteristic(writeCharacteristicUUID);
                    bluetoothQueue.queueSetNotificationForCharacteristic(characteristicTX,true);

                    UUID rxCharacteristicUUID = UUID.fromString(VibranceSetting.UUID_RX);
                    characteristicRX = mBluetoothGattService.getCharacteristic(rxCharacteristicUUID);
                    bluetoothQueue.queueSetNotificationForCharacteristic(characteristicRX,true);

                    // The 200 ms delay lets the descriptor writes above go out before the device
                    // info request, which the queue holds back until they are done.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDeviceInfo();
                        }
                    }, 200);
                }
            }

            // The status is ignored. Each completed descriptor write just sends the next queued
            // item.
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                bluetoothQueue.processBluetoothQueue();
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                Log.i(TAG, "onCharacteristicRead : " + characteristic.toString() + ", status : " + status);
                if (connectinglistener != null) connectinglistener.OnBlueToothDataDidRead(characteristic, getIndex());
            }

            // The queue moves on as soon as the device acknowledges a write, without waiting for
            // the 150 ms tick. The status is not checked.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                Log.i(TAG, "SENDING_PART writed to : " + gatt.getDevice().getAddress() + " , with value : " + byteToHexString(characteristic.getValue()));
                bluetoothQueue.processBluetoothQueue();

                if (connectinglistener != null) connectinglistener.OnBlueToothDataDidWrited(characteristic, getIndex());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Byte 1 of a notification is the command and byte 2 the device type. Only the
                // device-info answer is acted on; every other notification is ignored.
                int instruction = characteristic.getValue()[1];
                int type = characteristic.getValue()[2];
                int passCode = 0x00;
                if (instruction == VibranceSetting.COMMAND_READ_DEVICE_INFO)
                {
                    // Queue order matters because the queue writes in order. The clock goes first.
                    // Then comes either the init packet and show-scene slots, or the edited scene,
                    // every scene, the show-scene slots, every show, the config and an optional
                    // off packet.
                    sendCurrentTime();

                    if (isFinding) {
                        sendInitData();
                        sendShowSceneLH();
                    } else {
                        sendDBDataToQueue();
                        for (int i = 0; i < dataBase.countOfScene; i++) { sendSceneAtIndex(i); }
                        sendShowSceneLH();
                        for (int i = 0; i < dataBase.countOfShow; i++) { sendShowAtIndex(i); }
                        sendConfig();
                        // The passcode is big-endian in bytes 11 and 12. The mask drops sign
                        // extension: byte 0x92 is -110, -110 << 8 is 0xFFFF9200, and & 0xFF00
                        // gives 0x9200. With byte 12 of 0x34, the result is 0x9234. On the finding
                        // path passCode stays 0.
                        int high = (characteristic.getValue()[11] << 8) & 0xFF00;
                        int low  = characteristic.getValue()[12] & 0x00FF;
                        passCode = high | low;
                        // An editingScene of ALL_OFF means no scene is being edited, so an all-zero
                        // 0x29 packet is queued after the sync.
                        if(dataBase.editingScene == VibranceBluetooth.ALL_OFF) {
                            sendOff();
                        }
                    }
                    Log.i(TAG, "OnBlueToothConnectionFinished: " + String.valueOf(getIndex()));
                    // CONNECTED is set once the sync is queued, before the device has received it.
                    changeState(STATE_CONNECTED);
                    deviceToConnect = null;

                    if (connectinglistener != null) connectinglistener.OnBlueToothConnectionFinishedWithDeviceType(type,passCode,getIndex());

                    if (isFinding) {
                        isFinding = false;
                    }
                    FailDiscoverServiceTimes = 0;
                }
            }
        };
    }

    /**
     * Enables notification locally, then writes every descriptor of the characteristic. Enabling
     * writes the standard enable value and disabling writes two zero bytes. Several descriptors
     * mean back-to-back writeDescriptor calls. mGatt must be non-null.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        Log.d(TAG, "setCharacteristicNotification ");
        mGatt.setCharacteristicNotification(characteristic, enabled);
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        for(int i = 0;i<descriptors.size();i++) {
            BluetoothGattDescriptor descriptor = descriptors.get(i);
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : new byte[] { 0x00, 0x00 });
            mGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Builds the 0x29 packet for the edited scene of this device. With no database row for the
     * index or editingScene of ALL_OFF the packet stays all zero past byte 1; a null scene gives
     * zeros with 0xFF in bytes 6 and 14.
     */
    private byte[] defaultPacket() {
        // sceneIndex is never changed, so byte 2 of the packet is always 0.
        int sceneIndex = 0x00;
        int index = getIndex();
        Log.i(TAG, "defaultPacket: index : " + String.valueOf(index));
        byte[] packet = new byte[LENGTH];

        // All three checks must pass to read the scene. Otherwise the packet is a zero-filled
        // array with nothing set, not even the command byte.
        if (dataBase != null && dataBase.scenes[index] != null && dataBase.editingScene != VibranceBluetooth.ALL_OFF) {
            VibranceScene scene = dataBase.scenes[index][dataBase.editingScene];
            if (scene == null) {
                Log.i(TAG, "scene == null: ");
                packet[0] = 0x00;
                packet[1] = VibranceSetting.COMMAND_MANUAL_MODE;
                for (int i = 2; i < LENGTH; i++) packet[i] = 0x00;
                packet[6] = (byte) 0xFF;
                packet[14] = (byte) 0xFF;
            } else {
                packet[0] = 0x00;
                packet[1] = VibranceSetting.COMMAND_MANUAL_MODE;
                packet[2] = (byte) sceneIndex;
                packet[3] = 0x00;
                packet[4] = 0x00;
                if (scene.flashSwitch == 1) {
                    packet[5] = (byte) scene.flashIndex;
                } else {
                    packet[5] = 0x00;
                }
                packet[6] = (byte) scene.startColor.red;
                packet[7] = (byte) scene.startColor.green;
                packet[8] = (byte) scene.startColor.blue;
                packet[9] = (byte) scene.stopColor.red;
                packet[10] = (byte) scene.stopColor.green;
                packet[11] = (byte) scene.stopColor.blue;
                // Speed is little-endian: 300 (0x012C) gives byte 12 = 0x2C and byte 13 = 0x01.
                packet[12] = (byte) (scene.speed);
                packet[13] = (byte) (scene.speed >> 8);
                packet[14] = (byte) scene.maxIntensity;
                packet[15] = 0x00;
                for (int i = 16; i < LENGTH; i++) packet[i] = 0x00;
            }
        }

        return packet;
    }

    /**
     * The runnable reposts itself every 150 ms until stopWriting. A tick with a non-empty queue
     * processes one item even if no write callback came. A tick with an empty queue fires
     * OnBlueToothStartWriting, so the listener hears it on every idle tick.
     */
    public void startWriting() {
        sendDataRunnable = new Runnable() {
            @Override
            public void run() {
                if (bluetoothQueue.isClear()){
                    if (connectinglistener != null) connectinglistener.OnBlueToothStartWriting(getIndex());
                } else {
                    bluetoothQueue.processBluetoothQueue();
                }
                sendDataHandler.postDelayed(this, WRITE_INTERVAL);
            }
        };
        sendDataHandler.postDelayed(sendDataRunnable, WRITE_INTERVAL);
    }

    /**
     * Removes every callback and message on sendDataHandler. Only the write loop is posted there.
     */
    public void stopWriting() {
        sendDataHandler.removeCallbacksAndMessages(null);
    }

    public void setTheFirstConnectionLight() {

    }

    public void sendLastSetting() {

    }

    /**
     * Queues the edited-scene packet built by defaultPacket.
     */
    public void sendDBDataToQueue(){
        byte[] data = defaultPacket();
        bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
    }

    /**
     * Every byte after the command is zero.
     */
    public void sendOff() {
        byte[] data = new byte[LENGTH];

        data[0] = (byte) 0x00;
        data[1] = VibranceSetting.COMMAND_MANUAL_MODE;
        for (int i = 2; i < LENGTH; i++) data[i] = 0x00;

        Log.i(TAG, "sendOff: ");
        bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
    }

    /**
     * Only the start colour is replaced. Flash, stop colour, speed and intensity come from the
     * edited scene, or stay zero when defaultPacket returns its zero-filled packet.
     */
    public void sendColorToQueue(STColor color){
        byte[] data = defaultPacket();
        data[6] = (byte)color.red;
        data[7] = (byte)color.green;
        data[8] = (byte)color.blue;

        Log.i(TAG, "sendColorToQueue: ");
        bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
    }

    /**
     * Same packet as sendColorToQueue, but written at once without a response, bypassing the queue
     * and its ordering.
     */
    public void sendColor(STColor color){
        byte[] data = defaultPacket();
        data[6] = (byte)color.red;
        data[7] = (byte)color.green;
        data[8] = (byte)color.blue;

        Log.i(TAG, "sendColor: ");
        writeDataWithoutResponse(data);
    }

    /**
     * Byte 5 holds the flash type only when isStrobe. The stop colour is zeroed, and freq replaces
     * the speed little-endian: 1000 (0x03E8) gives 0xE8, 0x03.
     */
    public void sendFlashToQueue(int flashType, boolean isStrobe, int freq){
        byte[] data = defaultPacket();
        if(isStrobe){
            data[5] = (byte)flashType;
        }else{
            data[5] = 0x00;
        }
        data[9] = 0x00;
        data[10] = 0x00;
        data[11] = 0x00;
        data[12] = (byte)freq;
        data[13] = (byte)(freq>>8);

        Log.i(TAG, "sendFlashToQueue: " + String.valueOf(flashType));
        bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
    }


    /**
     * Uses the default time zone of Calendar.getInstance. The year goes high byte first.
     */
    public void sendCurrentTime(){
        Calendar currentCalendar = Calendar.getInstance();
        byte[] data = new byte[LENGTH];

        int year = currentCalendar.get(Calendar.YEAR);
        int month = currentCalendar.get(Calendar.MONTH);
        int date = currentCalendar.get(Calendar.DATE);
        int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = currentCalendar.get(Calendar.MINUTE);
        int second = currentCalendar.get(Calendar.SECOND);
        data[0] = (byte)0x00;
        data[1] = VibranceSetting.COMMAND_SET_CLOCK;
        data[2] = (byte)((year>>8) & 0xFF);
        data[3] = (byte)(year & 0xFF);
        // Calendar.MONTH counts from 0, so 1 is added to send months 1 to 12.
        data[4] = (byte)(month + 1);
        data[5] = (byte)date;
        data[6] = (byte)hour;
        data[7] = (byte)minute;
        data[8] = (byte)second;

        Log.i(TAG, "sendCurrentTime: " + byteToHexString(data));
        bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
    }

    /**
     * A random code comes from nextInt(0xFFFE) + 1, which is 1 to 0xFFFE, so it is never 0x0000 or
     * 0xFFFF. Any other value, PASSCODE_RESET included, is sent as given. The code is big-endian
     * in bytes 2 and 3: 0xABCD gives 0xAB, 0xCD. The return value is the code queued, for the
     * caller to keep.
     */
    public int sendPasscode(int passcode){
        Random r = new SecureRandom();
        int newPasscode = passcode;

        if (passcode==PASSCODE_RANDOM){
            newPasscode = r.nextInt(0xFFFE) + 1;
        }

        Log.i(TAG, "new passcode set");
        byte[] data = new byte[LENGTH];

        data[0] = (byte)0x00;
        data[1] = VibranceSetting.COMMAND_SET_PASSCODE;
        data[2] = (byte)((newPasscode>>8) & 0xFF);
        data[3] = (byte)(newPasscode & 0xFF);

        Log.i(TAG, "passcode packet queued");
        bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);

        return newPasscode;
    }

    /**
     * For slots 0 to 3, queues a 0x2C packet then a 0x2D packet. The queue keeps a reference to
     * each array until it is written, so each packet gets its own array.
     */
    public void sendShowSceneLH() {
        // In the L packet both byte 2 and byte 3 carry the slot number; in the H packet only byte
        // 2 does.
        for (int i = 0; i < 4; i++) {
            byte[] data = new byte[LENGTH];
            data[0] = (byte) 0x00;
            data[1] = VibranceSetting.COMMAND_SET_SHOW_SCENE_L;
            data[2] = (byte) i;
            data[3] = (byte) i;
            for (int j = 4; j < LENGTH; j++) data[j] = 0x00;
            Log.i(TAG, "SET_SHOW_SCENE_L: " + byteToHexString(data));
            bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);

            data = new byte[LENGTH];
            data[0] = (byte) 0x00;
            data[1] = VibranceSetting.COMMAND_SET_SHOW_SCENE_H;
            data[2] = (byte) i;
            for (int j = 3; j < LENGTH; j++) data[j] = 0x00;
            Log.i(TAG, "SET_SHOW_SCENE_H: " + byteToHexString(data));
            bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
        }
    }

    /**
     * A null scene queues nothing. Bytes 1 to 19 are all overwritten below, so defaultPacket only
     * supplies byte 0.
     */
    public void sendSceneAtIndex(int index){
        VibranceScene scene = dataBase.scenes[getIndex()][index];
        if(scene != null){
            byte[] data = defaultPacket();
            data[1] = VibranceSetting.COMMAND_SET_SCENE;
            data[2] = (byte)index;
            // Run time is big-endian, unlike speed: 300 gives byte 3 = 0x01 and byte 4 = 0x2C.
            data[3] = (byte)((scene.runTime>>8) & 0xFF);
            data[4] = (byte)(scene.runTime & 0xFF);
            if (scene.flashSwitch == 1) {
                data[5] = (byte)scene.flashIndex;
            } else {
                data[5] = 0x00;
            }
            data[6] = (byte)scene.startColor.red;
            data[7] = (byte)scene.startColor.green;
            data[8] = (byte)scene.startColor.blue;
            data[9] = (byte)scene.stopColor.red;
            data[10] = (byte)scene.stopColor.green;
            data[11] = (byte)scene.stopColor.blue;
            data[12] = (byte)(scene.speed);
            data[13] = (byte)(scene.speed >> 8);
            data[14] = (byte)scene.maxIntensity;
            data[15] = 0x00;
            for (int i = 16; i < LENGTH; i++) data[i] = 0x00;

            Log.i(TAG, "SENDING_PART Send Scene: " + byteToHexString(data));
            bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
        }
    }

    public void sendShowAtIndex(int index){
        VibranceShow show = dataBase.shows[index];
        byte[] data = new byte[LENGTH];

        data[0] = (byte)0x00;
        data[1] = VibranceSetting.COMMAND_SET_SHOW_CONFIG;
        data[2] = (byte)index;
        data[3] = 0x00;
        Log.i(TAG, "show.weekDay: " + String.valueOf(show.weekDay));
        // The seven ORs copy bits 0 to 6 of weekDay, and bit 7 carries enable. Example: weekDay
        // 0x41 with enable 1 gives 0x41 | 0x80 = 0xC1. Any bit 7 in weekDay is not copied.
        data[3] = (byte) (data[3] | show.weekDay & 0x01);
        data[3] = (byte) (data[3] | show.weekDay & 0x02);
        data[3] = (byte) (data[3] | show.weekDay & 0x04);
        data[3] = (byte) (data[3] | show.weekDay & 0x08);
        data[3] = (byte) (data[3] | show.weekDay & 0x10);
        data[3] = (byte) (data[3] | show.weekDay & 0x20);
        data[3] = (byte) (data[3] | show.weekDay & 0x40);
        data[3] = (byte) (data[3] | show.enable << 7);
        data[4] = (byte)show.startHour;
        data[5] = (byte)show.startMin;
        data[6] = (byte)show.stopHour;
        data[7] = (byte)show.stopMin;
        // Byte 8 is always 1 here.
        data[8] = (byte)1;
        for (int i = 9; i < LENGTH; i++) data[i] = 0x00;

        Log.i(TAG, "SENDING_PART Send Show: " + byteToHexString(data));
        bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
    }

    /**
     * One config packet per show, zero after the index, so each show's day bits and enable bit end
     * up cleared.
     */
    public void offShow() {
        for (int i = 0; i < dataBase.countOfShow; i++) {
            byte[] data = new byte[LENGTH];
            data[0] = (byte) 0x00;
            data[1] = VibranceSetting.COMMAND_SET_SHOW_CONFIG;
            data[2] = (byte) i;
            for (int j = 3; j < LENGTH; j++) data[j] = 0x00;
            Log.i(TAG, "offShow: " + byteToHexString(data));
            bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
        }
    }

    /**
     * Byte 2 is fixed at 1. The show and scene counts are cast to byte, so a count above 255 is
     * sent modulo 256.
     */
    public void sendConfig() {
        byte[] data = new byte[LENGTH];
        data[0] = (byte)0x00;
        data[1] = VibranceSetting.COMMAND_SET_CONFIG;
        data[2] = (byte)1;
        data[3] = (byte)dataBase.countOfShow;
        data[4] = (byte)dataBase.countOfScene;
        data[5] = 0x00;

        for (int i = 6; i < LENGTH; i++) data[i] = 0x00;

        Log.i(TAG, "SENDING_PART sendConfig: " + byteToHexString(data));
        bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
    }

    /**
     * The 15-byte template is copied into a 20-byte packet and the rest is padded with zeros.
     */
    private void sendInitData() {
        final byte[] dataRead = {0x00, 0x29, 0x00, 0x00, 0x00, 0x05,
                (byte)0xFF, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0x64, 0x00, (byte)0xFF};

        byte[] data = new byte[LENGTH];
        for (int i=0; i < dataRead.length; i++) { data[i] = dataRead[i]; }
        for (int i=15; i < LENGTH; i++) { data[i] = 0x00; }

        Log.i(TAG, "sendInitData: " + byteToHexString(data));
        bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
    }

    /**
     * Only queued; the command reaches the device when the queue is next processed.
     */
    private void sendDisconnect() {
        byte[] data = new byte[LENGTH];

        data[0]  = (byte)0x00;
        data[1]  = VibranceSetting.COMMAND_DISCONNECT_BLUETOOTH;

        for (int i = 2; i < LENGTH; i++) data[i] = 0x00;

        Log.i(TAG, "sendDisconnect: " + byteToHexString(data));
        bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
    }

    /**
     * The answer arrives as a notification and is handled in onCharacteristicChanged, which starts
     * the sync.
     */
    private void getDeviceInfo() {
        byte[] data = new byte[LENGTH];

        data[0]  = (byte)0x00;
        data[1]  = VibranceSetting.COMMAND_READ_DEVICE_INFO;

        for (int i = 2; i < LENGTH; i++) data[i] = 0x00;

        Log.i(TAG, "send getDeviceInfo: " + byteToHexString(data));
        bluetoothQueue.queueWriteDataToCharacteristic(characteristicRX, data);
    }

    /**
     * Compares the device's MAC address with the stored uuid of every database entry. There is no
     * early exit, and the result is true if any entry matches.
     */
    public boolean isRepeatedInDataBase(BluetoothDevice device){
        Boolean returnBool = false;

        for (int i = 0; i < dataBase.count(); i++){
            if(device.getAddress().equals(dataBase.deviceInfos[i].uuid)){
                returnBool = true;
            }
        }

        return  returnBool;
    }

    //Write Data
    /*
    NOTE:
        A write has to be acknowledged before the next one can be performed.
        WriteType
            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : waits for a response
            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE

        Packets are put into a queue that is processed one packet at a time.
     */
    private void writeData(byte[] dataToWrite){
        // Without a link or an RX characteristic, the packet is dropped without an error.
        if(mGatt == null || characteristicRX == null) return;
        characteristicRX.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristicRX.setValue(dataToWrite);
        mGatt.writeCharacteristic(characteristicRX);
    }

    private void writeDataWithoutResponse(byte[] dataToWrite){
        if(mGatt == null || characteristicRX == null) return;
        characteristicRX.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristicRX.setValue(dataToWrite);
        mGatt.writeCharacteristic(characteristicRX);
    }

    public Boolean queueIsClear(){
        return bluetoothQueue.isClear();
    }

    //Helper method
    public int getIndex(){
        // A linear search matching stored uuids to the device address. Every miss returns count(),
        // one past the last stored entry. It runs on every listener callback and state change.
        if (mGatt == null) return dataBase.count();
        if (mGatt.getDevice() == null) return dataBase.count();
        for (int i = 0; i < dataBase.count(); i++){
            if (dataBase.deviceInfos[i].uuid.equals(mGatt.getDevice().getAddress())){
                return i;
            }
        }
        //device not in the database yet
        return dataBase.count();
    }

    /**
     * Each byte becomes two uppercase hex digits plus a space: {0x00, (byte)0xFF} gives "00 FF ".
     */
    private String byteToHexString(byte[] value){
        String packet = "";
        for (byte byteChar : value)
            packet += String.format("%02X ", byteChar);

        return packet;
    }

    /**
     * The listener is notified on every call, even when the state does not change.
     */
    private void changeState(int state) {
        this.state = state;
        if (connectinglistener != null) connectinglistener.OnBlueToothStateChanged(state, getIndex());
    }

    public void setOnBlueToothConnectingListener(OnBlueToothConnectListener listener) {
        connectinglistener = listener;
    }

}
