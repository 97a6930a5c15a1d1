package com.ixronia.screencam.bttool;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection operations used by BTCommand and implemented by BTService.
 */
public interface BTInterfaceImplement {

    /**
     * Shared across the process. It holds only GATT clients whose service discovery succeeded, and
     * BTCommand polls it.
     */
    public static ArrayList<BluetoothGatt> mGattArray = new ArrayList<BluetoothGatt>();

    public BluetoothGatt connect(String address, boolean isExMode);
    public List<BluetoothGattService> getServiceUUID(BluetoothGatt gatt);
    public void disconnect(String address);
    public boolean enableTXNotification(BluetoothGatt gatt, String mServiceUUID, String pTXCharUUID);

    public boolean writeCharacteristic(String address, byte[] value, String mServiceUUID, String pTXCharUUID);
}
