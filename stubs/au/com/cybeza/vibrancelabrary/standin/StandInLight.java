package au.com.cybeza.vibrancelabrary.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for a real Vibrance Bluetooth LE light, which this machine lacks. It is built on
 * Robolectric's Bluetooth shadows and does the light's side of the protocol that the app speaks:
 * it advertises the service with its passcode in scan-record bytes 38-39, accepts connectGatt,
 * offers the RX (write, notify) and TX (notify) characteristics, turns on the notifications that
 * the app asks for one descriptor write at a time, keeps every packet it receives and
 * acknowledges it on the main looper, answers 0x1F with its type and passcode, takes a new
 * passcode from 0x22 and drops the link on 0x1E.
 */
public class StandInLight {
    public final BluetoothDevice device;
    public final String name;
    public int type;
    public int passcode;
    /** Every packet written to the light, in order. */
    public final List<byte[]> received = new ArrayList<byte[]>();
    public BluetoothGatt gatt;
    /** The characteristics whose notifications the app has turned on over the current link. */
    public final Set<UUID> notifying = new HashSet<UUID>();
    private boolean inRange;
    private boolean descriptorPending;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StandInLight(String address, String name, int type, int passcode) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.name = name;
        this.type = type;
        this.passcode = passcode;
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Comes in range: its name is known and its advertisement reaches every scan the app starts. */
    public void comeInRange() {
        inRange = true;
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, 0));
    }

    /** Flags, a 6-byte name, the 128-bit service UUID (bytes 13-28) and maker data with the passcode at 38-39. */
    public byte[] advertisement() {
        byte[] record = new byte[41];
        byte[] head = {0x02, 0x01, 0x06, 0x07, 0x09, 'V', 'i', 'b', 'r', 'a', 'n', 0x11, 0x07};
        System.arraycopy(head, 0, record, 0, head.length);
        UUID uuid = UUID.fromString(VibranceSetting.SERVICE_UUID);
        for (int i = 0; i < 8; i++) {
            record[13 + i] = (byte) (uuid.getLeastSignificantBits() >> (8 * i));
            record[21 + i] = (byte) (uuid.getMostSignificantBits() >> (8 * i));
        }
        record[29] = 0x0B;
        record[30] = (byte) 0xFF;
        record[38] = (byte) (passcode >> 8);
        record[39] = (byte) passcode;
        record[40] = (byte) type;
        return record;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The command byte (byte 1) of every packet received, in order. */
    public List<Integer> commands() {
        List<Integer> commands = new ArrayList<Integer>();
        for (byte[] packet : received) commands.add(packet[1] & 0xFF);
        return commands;
    }

    private void accept(BluetoothGatt newGatt) {
        if (!inRange) return;
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(VibranceSetting.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.fromString(VibranceSetting.UUID_RX),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.fromString(VibranceSetting.UUID_TX),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        for (BluetoothGattCharacteristic ch : new BluetoothGattCharacteristic[]{rx, tx})
            ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
        notifying.clear();
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(rx);
        shadowOf(newGatt).allowCharacteristicNotification(tx);
        final BluetoothGattCallback app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
                // The link takes one descriptor write at a time: one that comes before the last is
                // acknowledged is refused, as is one on a link that is gone.
                if (descriptorPending || !shadowOf(g).isConnected()) return;
                descriptorPending = true;
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
                    notifying.add(descriptor.getCharacteristic().getUuid());
                handler.post(() -> {
                    descriptorPending = false;
                    if (shadowOf(g).isConnected()) app.onDescriptorWrite(g, descriptor, status);
                });
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic ch, final int status) {
                take(g, ch.getValue().clone(), tx, app);
                // A light acknowledges a write some time after it, not inside the app's call, and
                // nothing reaches the app once the link is gone.
                handler.post(() -> {
                    if (shadowOf(g).isConnected()) app.onCharacteristicWrite(g, ch, status);
                });
            }
        });
        shadowOf(newGatt).notifyConnection(device.getAddress());
    }

    private void take(final BluetoothGatt g, byte[] packet, final BluetoothGattCharacteristic tx,
                      final BluetoothGattCallback app) {
        received.add(packet);
        switch (packet[1]) {
            case VibranceSetting.COMMAND_READ_DEVICE_INFO:
                final byte[] reply = new byte[20];
                reply[1] = VibranceSetting.COMMAND_READ_DEVICE_INFO;
                reply[2] = (byte) type;
                reply[11] = (byte) (passcode >> 8);
                reply[12] = (byte) passcode;
                handler.post(() -> {
                    tx.setValue(reply);
                    if (shadowOf(g).isConnected()) app.onCharacteristicChanged(g, tx);
                });
                break;
            case VibranceSetting.COMMAND_SET_PASSCODE:
                passcode = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
                break;
            case VibranceSetting.COMMAND_DISCONNECT_BLUETOOTH:
                handler.post(() -> shadowOf(g).notifyDisconnection(device.getAddress()));
                break;
            default:
                break;
        }
    }
}
