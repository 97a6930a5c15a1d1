package com.ixronia.screencam.bttool;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connection operations used by BTCommand and implemented by BTService.
 */
public interface BTInterfaceImplement {

    /**
     * Shared across the process. It holds only GATT clients whose service discovery succeeded, and
     * BTCommand polls it while GATT callbacks change it, so it is a copy-on-write list.
     */
    public static List<BluetoothGatt> mGattArray = new CopyOnWriteArrayList<BluetoothGatt>();

    public BluetoothGatt connect(String address, boolean isExMode);
    public List<BluetoothGattService> getServiceUUID(BluetoothGatt gatt);
    public void disconnect(String address);
    public boolean enableTXNotification(BluetoothGatt gatt, String mServiceUUID, String pTXCharUUID);

    public boolean writeCharacteristic(String address, byte[] value, String mServiceUUID, String pTXCharUUID);
}
