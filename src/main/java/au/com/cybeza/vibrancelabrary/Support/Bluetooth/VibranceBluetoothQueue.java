/*
 * Runs BLE subscribe, read and write requests one at a time by queueing them in FIFO order and
 * handing the head item to an OnQueueListener. Enqueueing starts dispatch only when nothing is in
 * progress. After a dispatch, bluetoothProcessing stays true until processBluetoothQueue is called
 * again, which hands out the next item or clears the flag if none remain.
 */
package au.com.cybeza.vibrancelabrary.Support.Bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.LinkedList;
import java.util.Queue;

public class VibranceBluetoothQueue {

    private enum TxQueueItemType {
        SubscribeCharacteristic, ReadCharacteristic, WriteCharacteristic
    }

    private final String TAG = getClass().getSimpleName();
    /**
     * Set while a dispatched item is in progress; enqueueing dispatches right away only when this
     * is false.
     */
    public boolean bluetoothProcessing = false;
    /**
     * FIFO order: items are dispatched in the order they were queued.
     */
    private Queue<BluetoothQueueItem> txQueue = new LinkedList<VibranceBluetoothQueue.BluetoothQueueItem>();
    OnQueueListener queuelistener;
    public interface OnQueueListener{
        void OnQueueWriteListener(BluetoothGattCharacteristic characteristic, byte[] dataToWrite);
        void OnQueueSubscribeListener(BluetoothGattCharacteristic characteristic, boolean enabled);
        void OnQueueReadListener(BluetoothGattCharacteristic characteristic);
    }

    /**
     * Only the fields relevant to its type are set; e.g. dataToWrite stays null for reads and
     * subscribes.
     */
    private class BluetoothQueueItem {
        public TxQueueItemType type;
        BluetoothGattCharacteristic characteristic;
        byte[] dataToWrite;
        boolean enabled;
    }

    public boolean isClear() {
        return txQueue.isEmpty();
    }

    public void clear() {
        // Resetting the flag lets the next enqueued item dispatch immediately.
        this.bluetoothProcessing = false;
        txQueue.clear();
    }

    public void queueSetNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
        BluetoothQueueItem bluetoothQueueItem = new BluetoothQueueItem();
        bluetoothQueueItem.characteristic = ch;
        bluetoothQueueItem.enabled = enabled;
        bluetoothQueueItem.type = TxQueueItemType.SubscribeCharacteristic;
        addToTxQueue(bluetoothQueueItem);
    }

    public void queueWriteDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] dataToWrite) {
        BluetoothQueueItem bluetoothQueueItem = new BluetoothQueueItem();
        bluetoothQueueItem.characteristic = ch;
        bluetoothQueueItem.dataToWrite = dataToWrite;
        bluetoothQueueItem.type = TxQueueItemType.WriteCharacteristic;
        addToTxQueue(bluetoothQueueItem);
    }

    public void queueRequestCharacteristicValue(BluetoothGattCharacteristic ch) {
        BluetoothQueueItem bluetoothQueueItem = new BluetoothQueueItem();
        bluetoothQueueItem.characteristic = ch;
        bluetoothQueueItem.type = TxQueueItemType.ReadCharacteristic;
        addToTxQueue(bluetoothQueueItem);
    }

    private void addToTxQueue(BluetoothQueueItem bluetoothQueueItem) {
        txQueue.add(bluetoothQueueItem);
        if (!bluetoothProcessing) {
            processBluetoothQueue();
        }
    }

    public void processBluetoothQueue() {
        // An empty queue ends processing, so the next enqueue dispatches directly.
        if (txQueue.size() <= 0) {
            bluetoothProcessing = false;
            return;
        }
        bluetoothProcessing = true;
        // The item is removed before dispatch, so without a listener it is dropped and the flag
        // stays true.
        BluetoothQueueItem bluetoothQueueItem = txQueue.remove();
        switch (bluetoothQueueItem.type) {
            case WriteCharacteristic:
                if (queuelistener != null) queuelistener.OnQueueWriteListener(bluetoothQueueItem.characteristic, bluetoothQueueItem.dataToWrite);
                break;
            case SubscribeCharacteristic:
                if (queuelistener != null) queuelistener.OnQueueSubscribeListener(bluetoothQueueItem.characteristic, bluetoothQueueItem.enabled);
                break;
            case ReadCharacteristic:
                if (queuelistener != null) queuelistener.OnQueueReadListener(bluetoothQueueItem.characteristic);
                break;
        }
    }

    public void setOnQueueListener(OnQueueListener listener) {
        this.queuelistener = listener;
    }
}
