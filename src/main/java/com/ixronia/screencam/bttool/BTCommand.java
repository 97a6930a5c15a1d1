/*
 * Sends a command to a Bluetooth LE device and waits, blocking the caller, for a reply wrapped in
 * <keyword> and </keyword> tags. BTConnect opens or reuses a GATT client through a
 * BTInterfaceImplement, polls the shared mGattArray for the address, turns on TX notifications and
 * asks for a larger MTU. BTCommand registers this object with the BTObservable singleton, writes
 * the bytes (split into chunks when they exceed cmdPktSize), then polls m_BTRecv until both tags
 * appear or the timeout runs out. Meanwhile update appends matching notification bytes to m_BTRecv
 * on the thread that reports them.
 */
package com.ixronia.screencam.bttool;

import android.bluetooth.BluetoothGatt;
import android.os.SystemClock;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Observable;
import java.util.Observer;

public class BTCommand implements Observer {
    // Member fields
    private final int SLEEPTIME = 50;
    private final String TAG = "BTCommand";
    /**
     * Address whose notifications update accepts; each BTCommand call overwrites it.
     */
    private String m_BTAddress = "";
    /**
     * Reply bytes gathered so far, or null when nothing has arrived; volatile because update
     * replaces it on the notification thread while BTCommand reads it.
     */
    private volatile byte[] m_BTRecv;

    /**
     * Returns false only when connect gives null or notification setup fails; otherwise it returns
     * true after the fixed delays, and it goes on to enable notifications even if the address
     * never appeared in the list.
     */
    public boolean BTConnect(BTInterfaceImplement BTInterface, String address, boolean isExMode, String mServiceUUID, String pTXCharUUID, int timeout) {
        BluetoothGatt gatt = BTInterface.connect(address, isExMode);
        if (gatt == null) { return false; }

        // (Service discovery) wait until the address shows up in mGattArray.
        boolean find = false;
        int mfinished=0;
        // With timeout 1000 this makes at most 20 passes of 50 ms; a timeout of 0 or less skips
        // the wait.
        while (!find && timeout > mfinished) {
            try {
                Thread.sleep(SLEEPTIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mfinished+=SLEEPTIME;
            for (int i = 0; i < BTInterfaceImplement.mGattArray.size(); i++ ) {
                if (BTInterfaceImplement.mGattArray.get(i).getDevice().getAddress().equalsIgnoreCase(address) ) {
                    find = true;
                    break;
                }
            }
        }

        // Service lookup needs discovery to have finished, which is why the wait above comes
        // first; on failure the link is dropped.
        if (!BTInterface.enableTXNotification(gatt, mServiceUUID, pTXCharUUID)) {
            gatt.disconnect();
            return false;
        }

        // Delay before requesting the MTU
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The outcome arrives later in the MTU callback and is not awaited here; the sleeps around
        // it are the only pacing for the descriptor write and the MTU exchange.
        gatt.requestMtu(200);

        // Delay after requesting the MTU
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * A forced call always disconnects; otherwise links opened in ex mode stay up so later
     * commands can reuse them.
     */
    public void BTDisconnect(BTInterfaceImplement BTInterface, String address, boolean isExMode, boolean isForceDiscon) {
        if (isForceDiscon) {
            BTInterface.disconnect(address);
        } else {
            if (!isExMode) {
                BTInterface.disconnect(address);
            }
        }
    }

    /**
     * Returns the whole decoded buffer, tags and any surrounding text included, or "" when the
     * tags are not both present by the timeout (in milliseconds). When cmdPktSize is 0 or less, or
     * the message fits, it is sent in one write.
     */
    public String BTCommand(BTInterfaceImplement BTInterface, String address, byte[] mByte, String mServiceUUID, String pTXCharUUID, int cmdPktSize, int timeout, String mKeyword) {
        String mRecvString = "";
        int mfinished=0;

        m_BTAddress = address;
        // Clearing the buffer before registering keeps bytes from an earlier command out of this
        // reply, and registering before writing means a fast answer is not lost.
        m_BTRecv = null;
        BTObservable.getInstance().addObserver(this);

        // For example 45 bytes with cmdPktSize 20 go out as writes of 20, 20 and 5 bytes.
        if (cmdPktSize > 0 && mByte.length > cmdPktSize) {
            int mSize;
            byte[] mBuf;
            int mPCSize = 0;

            Log.d(TAG, String.format("write 0[%d]", (int)SystemClock.uptimeMillis()));
            while (mByte.length > mPCSize) {
                if ( (mPCSize+cmdPktSize) <= mByte.length) {
                    mSize = cmdPktSize;
                } else {
                    // The final short chunk takes what is left, 45 - 40 = 5 in the example above.
                    mSize = mByte.length - mPCSize;
                }

                mBuf = new byte[mSize];
                System.arraycopy(mByte, mPCSize, mBuf, 0, mSize);

                // A rejected write is retried up to 5 more times, 10 ms apart; if it still fails,
                // the loop moves on to the next chunk without reporting it.
                int trycount = 5;
                while ( !BTInterface.writeCharacteristic(address, mBuf, mServiceUUID, pTXCharUUID) && trycount > 0 ) {
                    Log.v(TAG, "writeCharacteristic failed");
                    try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); }
                    trycount--;
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mPCSize += mSize;
            }

            Log.d(TAG, String.format("write 1[%d]", (int)SystemClock.uptimeMillis()));
        } else {
            Log.d(TAG, String.format("write 0[%d]", (int)SystemClock.uptimeMillis()));
            int trycount = 5;
            while ( !BTInterface.writeCharacteristic(address, mByte, mServiceUUID, pTXCharUUID) && trycount > 0 ) {
                Log.v(TAG, "writeCharacteristic failed");
                try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); }
                trycount--;
            }
            Log.d(TAG, String.format("write 1[%d]", (int)SystemClock.uptimeMillis()));
        }

        // Wait until the reply holds both <keyword> and </keyword>, or the timeout passes.
        while (true) {
            // The whole buffer is decoded again on every pass because update only appends, so a
            // UTF-8 character split across two notifications decodes correctly once its second
            // part has arrived.
            if ( (!mRecvString.contains("<"+mKeyword+">") || !mRecvString.contains("</"+mKeyword+">")) && timeout > mfinished){
                if (m_BTRecv != null && m_BTRecv.length > 0) {
                    try {
                        mRecvString = new String(m_BTRecv, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(SLEEPTIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mfinished+=SLEEPTIME;
            } else {
                break;
            }
        }

        // Bytes that arrived during the last sleep are decoded too.
        if (m_BTRecv != null && m_BTRecv.length > 0) {
            mRecvString = new String(m_BTRecv, StandardCharsets.UTF_8);
        }

        // A reply without both tags is incomplete and counts as none.
        if (!mRecvString.contains("<"+mKeyword+">") || !mRecvString.contains("</"+mKeyword+">")) {
            mRecvString = "";
        }

        // Unregistering stops update from writing into m_BTRecv after the result is returned.
        BTObservable.getInstance().deleteObserver(BTCommand.this);
        return mRecvString;
    }

    /**
     * Runs on the thread that calls BTObservable.setData, which reads the singleton's mAddress and
     * mData fields that the next setData call will overwrite.
     */
    @Override
    public void update(Observable o, Object arg) {
        Log.d(TAG, String.format("update [%d]", (int)SystemClock.uptimeMillis()));
        // Only data from the addressed device is kept, and the address comparison ignores case.
        // The new bytes are appended, for example 20 held + 12 received = 32. A notification with
        // no data leaves the contents unchanged. The joined bytes are built aside and then put in
        // place whole, so the polling thread never sees a half-filled buffer.
        if (m_BTAddress.equalsIgnoreCase(BTObservable.getInstance().mAddress) ) {
            if (m_BTRecv != null && m_BTRecv.length > 0) {
                byte[] tmpRecv =  new byte[m_BTRecv.length];
                System.arraycopy(m_BTRecv,0,tmpRecv,0,tmpRecv.length);
                byte[] recv = new byte[tmpRecv.length + (BTObservable.getInstance().mData != null ? BTObservable.getInstance().mData.length : 0)];
                System.arraycopy(tmpRecv,0,recv,0,tmpRecv.length);

                if (BTObservable.getInstance().mData != null && BTObservable.getInstance().mData.length > 0) {
                    System.arraycopy(BTObservable.getInstance().mData,0,recv,tmpRecv.length,BTObservable.getInstance().mData.length);
                }
                m_BTRecv = recv;
            } else {

                if (BTObservable.getInstance().mData != null && BTObservable.getInstance().mData.length > 0) {
                    byte[] recv = new byte[BTObservable.getInstance().mData.length];
                    System.arraycopy(BTObservable.getInstance().mData,0,recv,0,BTObservable.getInstance().mData.length);
                    m_BTRecv = recv;
                }
            }
        }
    }
}
