/*
 * Broadcasts integer event codes from one shared Observable to every registered observer. The
 * constants name the codes that observers switch on. The public fields hold extra state kept on
 * the same shared instance.
 */
package com.ixronia.screencam.utils;

import com.ixronia.screencam.IPAddress;

import java.util.ArrayList;
import java.util.Observable;

public class EXObservable extends Observable {
    public static final int CONNECTED                   = 1;
    public static final int DISCONNECTED                = 2;
    public static final int CONNECTEDDEVICE             = 3;
    public static final int SERVERIPADDR                = 4;

    public static final int GOTCAMERARAW                = 5;
    public static final int GOTFILELIST                 = 6;

    public static final int BTSCANRESULT                = 7;
    public static final int BTCONNECTING                = 8;
    public static final int BTCONNECTED                 = 9;
    public static final int BTCONNECTFAILED             = 10;
    public static final int BTSETTINGWIFICONNECTING     = 11;
    public static final int BTSETTINGWIFICONNECTFINISH  = 12;

    public static final int WiFiSCANRESULT   = 13;
    public static final int DOWNLOADINFO     = 14;
    public static final int DOWNLOADFINISH   = 15;

    public int percent;

    public String btAddress;

    public ArrayList<IPAddress> ipAddress;

    /**
     * setChanged is required because Observable.notifyObservers does nothing unless the changed
     * flag is set. The int is boxed to an Integer and passed as the observers' argument. Observers
     * run on the thread that calls this method.
     */
    public void notifyObserver(int command) {
        setChanged();
        notifyObservers(command);
    }
}
