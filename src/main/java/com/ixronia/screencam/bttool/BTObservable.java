/*
 * A process-wide singleton that hands each received GATT value to its observers, with the device
 * address and a copy of the bytes, or null when the value is empty.
 */
package com.ixronia.screencam.bttool;

import java.util.Observable;

public class BTObservable extends Observable {
    private static BTObservable ourInstance = new BTObservable();
    public String mAddress = "";
    public byte[] mData;

    public static BTObservable getInstance() {
        return ourInstance;
    }

    private BTObservable() {
    }

    public void setData(String addr, byte[] data) {
        mAddress = addr;
        if (data.length > 0 ) {
            mData = new byte[data.length];
            System.arraycopy(data, 0 ,mData, 0, data.length);
        } else {
            mData = null;
        }
        // Without setChanged, Observable's notifyObservers does nothing; observers then run
        // synchronously on this caller's thread.
        this.setChanged();
        this.notifyObservers();
    }
}
