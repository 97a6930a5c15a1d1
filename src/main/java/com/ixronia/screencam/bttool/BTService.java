/*
 * An Android bound service that owns the BLE GATT clients and implements BTInterfaceImplement.
 * connect opens a client whose callback starts service discovery once linked, and the client joins
 * the shared mGattArray only after discovery succeeds. writeCharacteristic and disconnect find
 * clients by address in that list. Characteristic reads and notifications are passed to the
 * BTObservable singleton, where BTCommand collects them. A dropped link or failed discovery takes
 * the client out of the list, and onDestroy disconnects and closes every listed client.
 */
package com.ixronia.screencam.bttool;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class BTService extends Service implements BTInterfaceImplement {
    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor; writing the enable
     * value to it asks the peer to send notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String TAG = "BTService";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * LocalBinder lets clients in the same process reach this instance directly.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * One callback serves every client made by connect, so each handler uses its gatt argument to
     * tell devices apart.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Service lookups fail until discovery finishes, and only its success adds the
                // client to mGattArray.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A dropped link leaves the list and gives up its client, so connect opens a new
                // one instead of handing back a dead client.
                mGattArray.remove(gatt);
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The contains check keeps a repeated discovery report from listing the same
                // client twice.
                if (!mGattArray.contains(gatt)) {
                    mGattArray.add(gatt);
                }
            } else {
                mGattArray.remove(gatt);
                // The disconnect callback that follows removes the client again and closes it.
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, String.format("BTObservable 0[%d]", (int)SystemClock.uptimeMillis()));
                // broadcast
                BTObservable.getInstance().setData(gatt.getDevice().getAddress(), characteristic.getValue());
                Log.d(TAG, String.format("BTObservable 1[%d]", (int)SystemClock.uptimeMillis()));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, String.format("BTObservable 0[%d]", (int)SystemClock.uptimeMillis()));
            // broadcast
            BTObservable.getInstance().setData(gatt.getDevice().getAddress(), characteristic.getValue());
            Log.d(TAG, String.format("BTObservable 1[%d]", (int)SystemClock.uptimeMillis()));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d(TAG, "onMtuChanged mtu=" + mtu + ",status=" + status);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Drops and releases every listed link when the service ends.
        for (BluetoothGatt gatt : mGattArray) {
            gatt.disconnect();
            gatt.close();
        }
        mGattArray.clear();
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public BTService getService() {
            return BTService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     *
     * @return The already connected GATT client for this address, a new one from
     *   {@code connectGatt}, or null if the connection cannot be initiated. The connection result
     *   is reported asynchronously through the
     *   {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *   callback.
     */
    @Override
    public BluetoothGatt connect(String address, boolean isExMode) {
        // The adapter is fetched lazily on the first call; a failure, a null address or an empty
        // address gives null.
        boolean bRet = initialize();
        BluetoothDevice device;

        if ( !bRet || mBluetoothAdapter == null || address == null || address.isEmpty()) {
            return null;
        }

        // Only clients that finished discovery are listed, so a client still discovering is not
        // found here and a second call would open another one.
        for (int i = 0 ; i < mGattArray.size() ; i++ ) {
            if (mGattArray.get(i).getDevice().getAddress().equalsIgnoreCase(address)) {
                return mGattArray.get(i);
            }
        }

        device = mBluetoothAdapter.getRemoteDevice(address);

        if (device == null) {
            return null;
        }

        // autoConnect false requests a direct connection attempt; the outcome comes later through
        // onConnectionStateChange.
        return device.connectGatt(this, false, mGattCallback);
    }

    @Override
    public List<BluetoothGattService> getServiceUUID(BluetoothGatt gatt) {
        return gatt.getServices();
    }

    @Override
    public void disconnect(String address) {
        // Matching ignores case; an address that is not listed does nothing, and a matching client
        // is closed without a separate disconnect call.
        for (int i = 0 ; i < mGattArray.size() ; i++ ) {
            if (mGattArray.get(i).getDevice().getAddress().equalsIgnoreCase(address)) {
                mGattArray.get(i).close();
                mGattArray.remove(i);
            }
        }
    }

    @Override
    public boolean enableTXNotification(BluetoothGatt gatt, String mServiceUUID, String pTXCharUUID) {
        // UUID.fromString throws IllegalArgumentException on a malformed string; when the
        // requested service is absent, a fixed service UUID is tried instead.
        BluetoothGattService RxService = gatt.getService(UUID.fromString(mServiceUUID));
        if (RxService == null) {
            // Fall back to the default service UUID
            RxService = gatt.getService(UUID.fromString("BD26F3F3-8662-A48B-F449-8A471383FB02"));
        }

        if (RxService == null) {
            return false;
        }

        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(UUID.fromString(pTXCharUUID));
        if (TxChar == null) {
            return false;
        }
        // This only enables delivery on the local side; the peer must also be told through the
        // descriptor below.
        gatt.setCharacteristicNotification(TxChar,true);

        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        // Without the descriptor the peer cannot be asked to notify.
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // True means the descriptor write was started; the peer's answer is not awaited here.
        return gatt.writeDescriptor(descriptor);
    }

    @Override
    public boolean writeCharacteristic(String address, byte[] value, String mServiceUUID, String pTXCharUUID) {
        BluetoothGatt gatt = null;
        // With several matches the last listed client is used.
        for (int i = 0 ; i < mGattArray.size() ; i++ ) {
            if (mGattArray.get(i).getDevice().getAddress().equalsIgnoreCase(address)) {
                gatt = mGattArray.get(i);
            }
        }

        if (gatt == null) {
            return false;
        }

        BluetoothGattService RxService = gatt.getService(UUID.fromString(mServiceUUID));
        if (RxService == null) {
            // Fall back to the default service UUID
            RxService = gatt.getService(UUID.fromString("BD26F3F3-8662-A48B-F449-8A471383FB02"));
        }

        if (RxService == null) {
            return false;
        }

        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(UUID.fromString(pTXCharUUID));
        if (TxChar == null) {
            return false;
        }

        TxChar.setValue(value);
        // True only means the write was queued, which is why BTCommand retries on false and waits
        // for a reply instead of relying on this result.
        return gatt.writeCharacteristic(TxChar);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (mBluetoothManager == null) {
            // The manager and adapter are cached, so later calls skip the lookup; the result is
            // false when the device has no Bluetooth adapter.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }

        return !(mBluetoothAdapter == null);
    }
}
