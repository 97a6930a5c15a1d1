/*
 * Application subclass that acts as a process-wide hub. At attach time it keeps the base context
 * in a static field and binds the socket service and the Bluetooth service; their connection
 * callbacks fill static service fields. Static helpers then pass socket calls to the bound
 * service, build and read flat tag-delimited strings, store a few preferences, and report Wi-Fi,
 * hotspot and Bluetooth state. They also find devices on the local network by UDP broadcast and
 * run Bluetooth LE and Wi-Fi scans. Scan results collect in static deduplicated lists, and new
 * entries notify observers through the instance's exObservable, which other components reach by
 * casting the application context.
 */
package com.ixronia.screencam;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixronia.screencam.bttool.BTService;
import com.ixronia.screencam.utils.EXObservable;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class TheApp extends Application {

    /**
     * Short key strings for commands and their data. They are public static but not final, so any
     * class can reassign them at run time, and code comparing against them reads whatever value is
     * current.
     */
    public static String REQUEST_COMMAND_TAG = "CM";
    public static String AUTH_REQUEST_RESULT_TAG = "AR";
    public static String COMMAND_START_SCREEN_CAPTURE_TAG = "CSSCPT";
    public static String COMMAND_USE_MLKIT_FOR_FACE_DETECT_TAG = "CMFF";
    public static String COMMAND_USE_FRONT_LEN_AS_MIPI_SOURCE_TAG = "CFLS";
    public static String COMMAND_ENABLE_STANDALONE_MODE_TAG = "CESM";
    public static String COMMAND_IN_HOUSE_MISC_SETTING_TAG = "CIHM";
    public static String COMMAND_MUTE_MIC_TAG = "CMM";
    public static String COMMAND_SET_SPEAKER_VOLUME_UP_TAG = "CSSVU";
    public static String COMMAND_SET_SPEAKER_VOLUME_DOWN_TAG = "CSSVD";
    public static String COMMAND_START_VIDEO_RECORDING_TAG = "CSRVRC";
    public static String COMMAND_STOP_VIDEO_RECORDING_TAG = "CSPVRC";
    public static String COMMAND_GET_DETECT_FACE_INFO_TAG = "CGDFI";
    public static String COMMAND_SYNC_CURRENT_MODE_TAG = "CSCDM";
    public static String COMMAND_SETUP_MODE_TAG = "CSUM";
    public static String COMMAND_NENAME_SSID_TAG = "CRNS";
    public static String COMMAND_GET_SSID_LIST_TAG = "CGSL";
    public static String COMMAND_GET_CAMERA_RAW_DATA_TAG = "CGCRD";
    public static String COMMAND_GET_CONN_PASSWORD_TAG = "CGCP";
    public static String COMMAND_SETUP_CLIENT_CONN_PWD_TAG = "CSCCP";
    public static String COMMAND_RENAME_FILE_TAG = "CRNF";
    public static String COMMAND_DOWNLOAD_FILE_TAG = "CRDNF";
    public static String COMMAND_INTERUPT_DOWNLOAD_FILE_TAG = "CRIRDNF";
    public static String COMMAND_GET_RECORDING_FILE_LIST_TAG = "CGRFL";
    public static String COMMAND_GET_CONNECTION_INFO_TAG = "CGCI";
    public static String COMMAND_SETUP_NETWORK_INFO_TAG = "CSNI";
    public static String COMMAND_DELETE_FILE_TAG = "CRDF";
    public static String COMMAND_UPDATE_ADVANCE_SETTINGS_TAG = "CUAS";
    public static String COMMAND_CHANGE_DEVICE_NAME_TAG = "CDVN";
    public static String COMMAND_MANUALLY_SETUP_DOA_TAG = "CMSDOA";
    public static String COMMAND_MANUALLY_SETUP_DOA_OFF_TAG = "CMSDOAOFF";
    public static String COMMAND_PROJECT_SETUP_CENTER_DEGREE_TAG = "CMPSCD";
    public static String COMMAND_SETUP_PRESNTATION_FORMAT_TAG = "CPTF";
    public static String COMMAND_START_AUTO_UPDATE_TAG = "CSAU";
    public static String COMMAND_CHANGE_WIFI_CONN_INFO_TAG = "CWCI";
    public static String COMMAND_START_VIDEO_CONFERENCE_APP_TAG = "CSVCA";
    public static String COMMAND_GET_ACCESS_POINT_LIST = "CGAP";

    /**
     * Data keys. Several are plain numbers ("10" to "45") or one or two characters ("D", "D1"), so
     * each must stay distinct from every other key used in the same message.
     */
    public static String DATA_FILE_FULL_PATH_TAG = "DFFN";
    public static String DATA_FILE_NAME_TAG = "DFNM";
    public static String DATA_FILE_SIZE_TAG = "DFSZ";
    public static String DATA_FILE_CREATE_TIME_TAG = "DCTM";
    public static String DATA_DRAWING_MODE_TAG = "DDM";
    public static String DATA_DOA_DEGREE_TAG = "DDOAD";
    public static String DATA_HOST_CENTER_DEGREE_TAG = "DHCD";
    public static String DATA_HOST_CENTER_DEGREE_2_TAG = "DHCD2";
    public static String DATA_HOST_SPAN_WIDTH_TAG = "DHSW";
    public static String DATA_NEW_NAME_TAG = "DNN";
    public static String DATA_SSID_LIST_TAG = "D";
    public static String DATA_SEPERATOR_COLOR_TAG = "D2";
    public static String DATA_SEPERATOR_WIDTH_TAG = "D3";
    public static String DATA_CLIENT_CONNECT_PASSWORD_TAG = "D1";
    public static String DATA_ML_MIN_FACE_DETECT_SIZE_SCALE_TAG = "24";
    public static String DATA_AUTO_CUTOFF_TIME_IN_SECOND_TAG = "10";
    public static String DATA_AUTO_STOP_RECORD_IN_HOURS_TAG = "11";
    public static String DATA_STANDALONE_METTING_MODE_TAG = "12";
    public static String DATA_USE_MLKIT_FACE_DETECT_TAG = "13";
    public static String DATA_USE_FRONT_LEN_TAG = "14";
    public static String DATA_PRESENTATION_FORMAT_TAG = "15";
    public static String DATA_SHOW_DETECTED_FACES_TAG = "16";
    public static String DATA_SHOW_FPS_ON_SCREEN_TAG = "17";
    public static String DATA_FACE_DETECT_TIMING_OTHERS_TAG = "18";
    public static String DATA_FACE_DETECT_TIMING_AUTO_FACE_TAG = "19";
    public static String DATA_CAMERA_FRAME_INTERVAL_FRONT_TAG = "20";
    public static String DATA_CAMERA_FRAME_INTERVAL_BACK_TAG = "21";
    public static String DATA_AUTO_ADJUST_DOA_ACCR_FACE_DETECT_TAG = "22";
    public static String DATA_TIME_FOR_DOA_DETERMINE_TAG = "23";
    public static String DATA_VIDEO_CONFERENCE_ACCOUNT_ID_TAG = "VCAID";
    public static String DATA_VIDEO_CONFERENCE_ACCOUNT_PWD_TAG = "VCAPWD";
    public static String DATA_VIDEO_CONFERENCE_APP_TAG = "VCAPP";
    public static String DATA_DOA_ADJUST_OFFSET_VALUE_TAG = "25";
    public static String DATA_DELAY_TIME_TO_ACCEPT_FACE_REDUCE_TAG = "26";
    public static String DATA_AGED_TIME_TO_REMOVE_DOA_IN_MINISECOND_TAG = "27";
    public static String DATA_SHOW_DOA_ON_SCREEN_TAG = "28";
    public static String DATA_TOLERANCE_DEGREE_TO_CONSIDER_SAME_TAG = "29";
    public static String DATA_DETECT_FACE_TO_CONSIDER_NERW_DOA_TAG = "30";
    public static String DATA_DEMO_AUTO_GENERATE_DOA_TAG = "31";
    public static String DATA_TIME_FOR_PHYSICAL_GET_DOA_TAG = "32";
    public static String DATA_TOLERANCE_FACE_CENTER_DEGREE_TO_CONSIDER_SAME_TAG = "33";
    public static String DATA_TOLERANCE_FACE_CENTER_DEGREE_TO_START_ANIMATION_TAG = "34";
    public static String DATA_ONLY_ALLOW_SINGLE_CONNECTION_TAG = "35";
    public static String DATA_ANIMATION_FOR_AUTO_LEGACY_TAG = "36";
    public static String DATA_SHOW_CPU_TEMPERATURE_TAG = "37";
    public static String DATA_IGNORE_AUTO_FACE_CENTER_DEGREE_TAG = "38";
    public static String DATA_IGNORE_AUTO_FACE_RADIUS_TAG = "39";
    public static String DATA_AUTO_UPDATE_OPTION_TAG = "40";
    public static String DATA_PACKAGE_VERSION_CODE_TAG = "41";
    public static String DATA_TOLERANCE_FACE_CENTER_DEGREE_TO_START_ANIMATION_MINIMUN_TAG = "42";
    public static String DATA_SCAM_MODEL_NUMBER_TAG = "43";
    public static String DATA_FOV_BLOCK_CENTER_DEGREE_TAG = "44";
    public static String DATA_FOV_BLOCK_RADIUS_TAG = "45";
    public static String DATA_AUTO_ZOOM_IN_RATIO_TAG = "D5";
    public static String DATA_AUTO_ZOOM_IN_VIEW_RATIO_TAG = "D6";
    public static String DATA_AUTO_SWITCH_TO_PROJECT_MODE_BY_UVC_TAG = "D7";
    public static String DATA_AUTO_SWITCH_TO_PROJECT_MODE_BY_WIRELESS_TAG = "D8";
    public static String DATA_WIRELESS_PROJECT_OVER_UVC_TAG = "D9";


    public static String DATA_AUDIO_MUTED_STATUS_TAG = "AMSTR";
    public static String DATA_VIDEO_RECORDING_STARTED_TAG = "VRSTR";
    public static String DATA_KEYBOARD_MOUSE_CONNECTED_TAG = "HIDCSTS";
    public static String DATA_PEOJECTION_CONNECTED_TAG = "WPCSTS";
    public static String DATA_USB_STORAGE_CONNECTED_TAG = "USCSTS";
    public static String DATA_WEBCAM_CONNECTED_TAG = "WCCSTS";
    public static String DATA_COMPUTER_CONNECTED_TAG = "CPCSTS";
    public static String DATA_ENABLED_FLAG_TAG = "DEF";
    public static String DATA_INT_VALUE_TAG = "DIV";
    public static String DATA_MANUAL_FACE_SETTINGS_TAG = "DMFS";
    public static String DATA_TCP_ENDING_TAG = "TCPENDTAG";
    public static String DATA_NETWORK_SSID_TAG = "DS";
    public static String DATA_NETWORK_SSID_PASSWORD_TAG = "DSP";
    public static String DATA_CONN_PWD_TAG = "DCPW";
    public static String DATA_ORIGINAL_FILE_PATH_NAME_TAG = "DOFPN";
    public static String DATA_NEW_FILE_PATH_NAME_TAG = "DNFPN";

    /**
     * The service UUID with its 6E400002 and 6E400003 companions follows the BLE UART service
     * layout: one characteristic receives commands and another sends responses. These strings can
     * be passed to startBTScan as service filters.
     */
    public static String UUID_NORDIC_SERVICE = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";    //UART
    public static String UUID_NORDIC_RESPONSE_ENDPOINT = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    public static String UUID_NORDIC_COMMAND_ENDPOINT = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";

    /**
     * A second service, command and response UUID set with the same shape as the UART set above.
     * It is kept as text and parsed only where it is used, for example by ParcelUuid.fromString.
     */
    public static String UUID_TI_SERVICE = "02FB8313-478A-49F4-8BA4-6286F3F326BD";
    public static String UUID_TI_RESPONSE_ENDPOINT = "7685A4EA-3684-43D3-A675-C18872247F45";
    public static String UUID_TI_COMMAND_ENDPOINT = "DE96B8FD-D9F5-4531-BE40-74E486E9A536";

    public static String ISSC_RestoreIdentifierKey = "ISSC_RestoreIdentifierKey";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Kept before either bind so that getAppContext and the preference helpers work as soon as
        // the application is attached. This is the base context, not the Application itself, so
        // callers that need TheApp call getApplicationContext on it first.
        mContext = base;

        Intent intentSocket = new Intent();
        intentSocket.setClass(mContext, SocketClientService.class);
        // Binding is asynchronous. mSocketClientService stays null until
        // serviceSocket.onServiceConnected runs, so startSocket, stopSocket, isSocketConnected and
        // socketWrite must not be called before then, or they throw NullPointerException.
        mContext.bindService(intentSocket, serviceSocket, BIND_AUTO_CREATE);

        Intent intentBT = new Intent();
        intentBT.setClass(mContext, BTService.class);
        // Same pattern for the Bluetooth service: mBTService is set only when serviceBT's
        // onServiceConnected fires.
        mContext.bindService(intentBT, serviceBT, BIND_AUTO_CREATE);
    }


    //================= application interface for other component attach here ======================
    public static Context getAppContext() {
        return mContext;
    }

    public static void startSocket(String ip) {
        mSocketClientService.startSocket(ip);
    }

    public static void stopSocket() {
        mSocketClientService.stopSocket();
    }

    public static boolean isSocketConnected() {
        return mSocketClientService.isSocketConnected();
    }

    public static void socketWrite(byte[] dataArray) {
        mSocketClientService.socketWrite(dataArray);
    }

    /**
     * Returns the text between the first "<tag>" and the first "</tag>", or "" if either token is
     * absent. Example: simpleQueryXML("<CM>CGCI</CM><DIV>5</DIV>", "DIV") gives "5". Only the
     * first occurrence is read, and nested or repeated tags are not handled.
     */
    public static String simpleQueryXML(String xmlString, String tagName) {
        String result = "";

        String beginTokenString = String.format("<%s>", tagName);
        String endingTokenString = String.format("</%s>", tagName);

        if (xmlString.contains(beginTokenString) && xmlString.contains(endingTokenString)) {
            result = xmlString.substring(xmlString.indexOf(beginTokenString) + beginTokenString.length(), xmlString.indexOf(endingTokenString));
        }

        return result;
    }

    /**
     * Appends one "<tag>value</tag>" element to originalString, with no escaping of value.
     * Example: simpleCreateXML("<CM>CSCDM</CM>", "DDM", "3") gives "<CM>CSCDM</CM><DDM>3</DDM>".
     * Chained calls build a whole message.
     */
    public static String simpleCreateXML(String originalString, String tagName, String value) {
        return String.format("%s<%s>%s</%s>", originalString, tagName, value, tagName);
    }

    /**
     * Replaces mManualFaceCenterDegress with the degrees found in originalString. The list is
     * cleared first, so a message with no FaceCount leaves it empty.
     */
    public static void parseManualFaceSetting(String originalString) {
        mManualFaceCenterDegress.clear();

        // Escaped entities are turned back into characters before searching, so tags that arrived
        // escaped as "&lt;FCD1&gt;" become real "<FCD1>" tags that simpleQueryXML can find.
        originalString = originalString.replace("&amp;", "&");
        originalString = originalString.replace("&lt;", "<");
        originalString = originalString.replace("&gt;", ">");
        originalString = originalString.replace("&#x27;", "'");
        originalString = originalString.replace("&quot;", "\"");

        // A missing FaceCount counts as zero. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        int faceCount = TheApp.simpleQueryXML(originalString, "FaceCount").isEmpty() ? 0 : Integer.parseInt(TheApp.simpleQueryXML(originalString, "FaceCount"));

        for (int i = 0; i < faceCount; i++) {
            // Tags are numbered from 1. For FaceCount 3 the loop reads FCD1, FCD2 and FCD3 in that
            // order, so list index 0 holds FCD1. A missing FCDn yields "" and makes parseInt
            // throw.
            String tagName = String.format("FCD%d", i + 1);
            mManualFaceCenterDegress.add(Integer.parseInt(simpleQueryXML(originalString, tagName)));
        }
    }

    public static String getAccount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns "" when no account has been stored or after clearAccount.
        return prefs.getString(ACCOUNT, "");
    }

    public static void setAccount(String jsonData) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ACCOUNT, jsonData);
        // commit writes to disk synchronously on the calling thread. Its boolean success result is
        // ignored here.
        editor.commit();
    }

    public static void clearAccount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores "" rather than removing the key, which gives getAccount the same result as a
        // fresh install.
        editor.putString(ACCOUNT, "");
        editor.commit();
    }

    public static boolean getDontShowAppWithUpdateNextTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to false, so the update prompt is shown until the user opts out.
        return prefs.getBoolean("DontShowAppWithUpdateNextTime", false);
    }

    public static void setDontShowAppWithUpdateNextTime(boolean dontShowWithUpdateNextTime) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("DontShowAppWithUpdateNextTime", dontShowWithUpdateNextTime);
        editor.commit();
    }

    /**
     * The update server's address, stored beside DontShowAppWithUpdateNextTime; defaultUrl until
     * one is stored.
     */
    public static String getUpdateServerUrl(String defaultUrl) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString("UpdateServerUrl", defaultUrl);
    }

    /**
     * Sets the first count bytes of dataArray to newValue. count must not exceed dataArray.length,
     * or an ArrayIndexOutOfBoundsException is thrown part way through.
     */
    public static void memset(byte[] dataArray, byte newValue, int count) {
        for (int i = 0; i < count; i++) {
            dataArray[i] = newValue;
        }
    }

    public static boolean isWiFiOpen() {
        WifiManager wifiManager = (WifiManager) TheApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * These values are compared with the int returned by WifiManager's non-public getWifiApState,
     * and only ENABLED (13) is checked here.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;

    public static boolean isHotspotOpen() {
        try {
            WifiManager manager = (WifiManager)getAppContext().getSystemService(Context.WIFI_SERVICE);
            // Reached by reflection because the method is not part of the public WifiManager API.
            // A missing method, refused access or an exception inside the call all fall through to
            // return false.
            Method method = manager.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            try{
                int status = (Integer)method.invoke(manager);
                if (status == WIFI_AP_STATE_ENABLED)
                    return true;
            }catch (IllegalAccessException e){
                e.printStackTrace();
            }catch (InvocationTargetException e){
                e.printStackTrace();
            }
        }catch (NoSuchMethodException e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isBTOpen() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, which counts as off here.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static String getConnectedWiFi() {
        WifiManager wifiManager = (WifiManager) TheApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
        // The platform wraps a UTF-8 SSID in double quotes, for example "\"Office\"", so every
        // quote is removed and Office is returned.
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }

    /**
     * Returns null when there is no WifiManager or no DHCP information.
     */
    private static InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return null;
        }

        // get dhcp information
        DhcpInfo dhcpInfo = wifi.getDhcpInfo();
        if (dhcpInfo == null) {
            return null;
        }

        // get broadcast ip address
        int broadcast = (dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // DhcpInfo packs the first octet into the lowest byte, so shifting by k*8 and taking
            // the low byte puts the octets in network order: k=0 gives 192, and k=3 gives 255 in
            // the example above.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * Discovers devices by broadcasting a probe on the local subnet and listing every reply. Each
     * IPAddress holds the sender's address without the leading slash and the reply text as ssid.
     * Returns null if the socket cannot bind, broadcast cannot be enabled, sending fails, or no
     * reply arrives in time.
     */
    public static ArrayList<IPAddress> GetServerIpAddr() {

        ArrayList<IPAddress> listIp = new ArrayList<>();
        String dataString = "jwr2100";
        byte[] data = dataString.getBytes();
        // Replies are read into a 16-byte buffer, so longer reply payloads are cut at 16 bytes.
        byte[] receiveBuf = new byte[16];
        DatagramSocket c = null;

        try {
            getBroadcastAddress();
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            // The socket is bound to the same port the probe is sent to, so this device also
            // receives its own broadcast. That is why replies beginning with the probe text are
            // skipped below. If the port is already bound elsewhere, the SocketException is
            // swallowed and the method returns null.
            c = new DatagramSocket(29700);
        } catch (SocketException e) {
        }
        if (c == null)
            return null;
        try {
            // Broadcast must be enabled on the socket before a packet can be sent to the subnet
            // broadcast address.
            c.setBroadcast(true);
        } catch (SocketException e2) {
            e2.printStackTrace();
            return null;
        }
        DatagramPacket packet = null;

        try {
            packet = new DatagramPacket(data, data.length, getBroadcastAddress(), 29700);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        DatagramPacket receivePacket = new DatagramPacket(receiveBuf, receiveBuf.length);

        try {
            c.send(packet);
        } catch (IOException e1) {
            c.close();
            e1.printStackTrace();
            return null;
        }
        try {
            // This timeout applies to each receive separately. Collection goes on as long as every
            // further reply arrives within 500 ms of the previous one.
            c.setSoTimeout(500);
        } catch (SocketException e) {
            c.close();
            e.printStackTrace();
            return null;
        }
        try {
            // The first datagram is listed like the others unless it is the probe's own echo. If
            // nothing arrives within 500 ms, the timeout lands in the outer catch and the method
            // returns null rather than an empty list.
            c.receive(receivePacket);
            Log.i("jwr ", "ip = " + receivePacket.getAddress().toString());
            IPAddress first = new IPAddress();
            first.ip = receivePacket.getAddress().toString().replace("/", "");
            // The whole 16-byte buffer is decoded, so a short reply leaves trailing zero
            // characters in ssid. Only the first data.length characters are compared with the
            // probe text.
            first.ssid = new String(receiveBuf, Charset.forName("US-ASCII"));
            if (!first.ssid.substring(0, data.length).equalsIgnoreCase(new String(data)))
                listIp.add(first);
            try {
                // collect replies until the receive timeout ends the loop; our own probe echo is skipped
                while (true) {
                    // The buffer is zeroed before each further receive so a shorter reply does not
                    // keep bytes left over from a longer earlier one.
                    memset(receiveBuf, (byte) 0, 16);
                    IPAddress ips = new IPAddress();
                    c.receive(receivePacket);
                    Log.i("jwr ", "ip2 = " + receivePacket.getAddress().toString());
                    ips.ip = receivePacket.getAddress().toString().replace("/", "");
                    ips.ssid = new String(receiveBuf, Charset.forName("US-ASCII"));
                    if (ips.ssid.length() < data.length) {
                        listIp.add(ips);
                        continue;
                    }
                    if (ips.ssid.substring(0, data.length).equalsIgnoreCase(new String(data)))
                        ;
                    else
                        listIp.add(ips);
                }
            } catch (IOException e) {
                // The SocketTimeoutException that ends the loop is an IOException. It is caught
                // here, so once a first reply has arrived the method returns the list collected so
                // far instead of null.
                c.close();
            }
        } catch (IOException e) {
            c.close();
            e.printStackTrace();
            return null;
        }
        return listIp;
    }

    /**
     * Obtained lazily and kept. It stays null while Bluetooth is off, because
     * getBluetoothLeScanner returns null then.
     */
    private static BluetoothLeScanner mBluetoothLeScanner;

    /**
     * Each UUID string becomes one service-UUID ScanFilter. A device matching any one of the
     * filters is reported. A malformed UUID string makes ParcelUuid.fromString throw before any
     * scan starts.
     */
    public static void startBTScan(String... strUUID) {
        List<ScanFilter> scanFilters = new ArrayList<>();

        for (int i = 0; i < strUUID.length; i++) {
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(strUUID[i])).build();
            scanFilters.add(filter);
        }

        if (mBluetoothLeScanner == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothLeScanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
        }
        // There is no scanner while Bluetooth is off; a later call asks again.
        if (mBluetoothLeScanner == null)
            return;

        // Cleared first so that every device found in this scan raises a fresh BTSCANRESULT.
        mBTScanResult.clear();
        // Stopping first ensures the single shared callback is not running a second scan at the
        // same time when startBTScan is called twice.
        mBluetoothLeScanner.stopScan(mLeScanCallback);
        mBluetoothLeScanner.startScan(scanFilters, new ScanSettings.Builder().build(), mLeScanCallback);
    }

    public static void stopBTScan() {
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.stopScan(mLeScanCallback);
        }
    }

    /**
     * One callback serves every scan. Results are added to the shared static mBTScanResult, which
     * startBTScan clears.
     */
    private static ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            boolean notFound = true;

            // Devices are matched by MAC address, ignoring case. Repeated advertisements from one
            // device therefore add one entry and raise one notification per scan.
            for (ScanResult scanResult : mBTScanResult) {
                if (scanResult.getDevice().getAddress().equalsIgnoreCase(result.getDevice().getAddress())) {
                    notFound = false;
                }
            }

            if (notFound) {
                mBTScanResult.add(result);

                // getAppContext holds the base context, so getApplicationContext is needed to
                // reach the TheApp instance that owns exObservable.
                TheApp app = (TheApp) getAppContext().getApplicationContext();
                app.exObservable.notifyObserver(EXObservable.BTSCANRESULT);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            boolean notify = false;

            for (ScanResult result : results) {

                // Batch results are checked with ScanResult equality through contains, not by
                // device address as in onScanResult. A notification is sent once per batch, and
                // only if at least one result was added.
                if (!mBTScanResult.contains(result)) {
                    mBTScanResult.add(result);
                    notify = true;
                }
            }

            if (notify) {
                TheApp app = (TheApp) getAppContext().getApplicationContext();
                app.exObservable.notifyObserver(EXObservable.BTSCANRESULT);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan adds nothing and notifies no observer, so listeners see no further
            // BTSCANRESULT events.
            super.onScanFailed(errorCode);
        }
    };

    private static WifiManager mWifiManager;
    /**
     * Non-null only between startWiFiScan and stopWiFiScan. stopWiFiScan uses this to know whether
     * there is a receiver to unregister.
     */
    private static WiFiReceiver mWiFiReceiver;

    /**
     * Runs on every SCAN_RESULTS_AVAILABLE_ACTION broadcast while registered. It merges the
     * platform's current scan results into mWiFiScanResult.
     */
    private static final class WiFiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean notify = false;
            // getScanResults returns the full current list each time, not only what changed, so
            // the BSSID check below keeps access points already seen from being added again.
            List<android.net.wifi.ScanResult> results = mWifiManager.getScanResults();
            for (android.net.wifi.ScanResult result : results) {
                boolean contained = false;

                for (android.net.wifi.ScanResult containedResult : mWiFiScanResult) {
                    // Access points are matched by BSSID, ignoring case. Several BSSIDs with the
                    // same SSID each get their own entry.
                    if (containedResult.BSSID.equalsIgnoreCase(result.BSSID)) {
                        contained = true;
                    }
                }

                if (contained == false) {
                    mWiFiScanResult.add(result);
                    notify = true;
                }
            }

            // At most one WiFiSCANRESULT notification per broadcast, however many access points
            // were new.
            if (notify) {
                TheApp app = (TheApp) TheApp.getAppContext().getApplicationContext();
                app.exObservable.notifyObserver(EXObservable.WiFiSCANRESULT);
            }
        }
    }

    public static void startWiFiScan() {
        mWifiManager = (WifiManager) TheApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
        // A scan already running gives up its receiver, so results are handled once.
        stopWiFiScan();
        mWiFiReceiver = new WiFiReceiver();
        TheApp.getAppContext().registerReceiver(mWiFiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Cleared before startScan so results are collected afresh and each new access point
        // raises WiFiSCANRESULT.
        mWiFiScanResult.clear();
        // startScan only asks for a scan. Results arrive later through the receiver registered
        // above, which stays registered until stopWiFiScan.
        mWifiManager.startScan();
    }

    public static void stopWiFiScan() {
        // The null check and reset make repeated calls do nothing. Unregistering a receiver that
        // is not registered would throw IllegalArgumentException.
        if (mWiFiReceiver != null) {
            TheApp.getAppContext().unregisterReceiver(mWiFiReceiver);
            mWiFiReceiver = null;
        }
    }


    //================= application variable for other component attach here ======================
    public static int SCAM_TCP_LISTEN_PORT = 29668;
    /**
     * TCP port 29668 is separate from the UDP port 29700 used for discovery in GetServerIpAddr.
     */
    public static int MAX_BUFFER_SIZE = 1024;
    public static int DEFAULT_RESOLUTION = 1920;
    public static int use_two_host_in_project_mode = 4;
    public static int with_classical_mode = 1;
    public static int with_last_speaker_mode = 2;

    /**
     * Shared state read and written by other components. None of these fields is synchronized, and
     * the scan lists are changed from platform callbacks.
     */
    public static IPAddress mSelectedDevice;
    /**
     * Null until serviceSocket connects; the static socket helpers above go through it.
     */
    public static SocketClientService mSocketClientService;
    /**
     * Null until serviceBT connects.
     */
    public static BTService mBTService;

    public static String mProjectRtspUrl;
    /**
     * Starts at DGM_None until a mode is set.
     */
    public static DrawingMode mCurrentDrawingMode = DrawingMode.DGM_None;
    public static ArrayList<Integer> mDetectedFaceCenterDegree = new ArrayList<Integer>();
    public static int mHostCenterDegress;
    public static int mHostCenterDegress2;
    public static int mHostSpanWidth;
    /**
     * Starts true, unlike the other flags, which default to false.
     */
    public static boolean mWaitForGetDetectFaceInfo = true;
    public static int mRecordCutoffTimeInSecond;
    public static int mPresentationFormat;
    public static int mAutoStopRecordingTimeInHour;
    public static int mTimingToGetPhysicalDOA;
    public static boolean mStandaloneMeetingMode;
    public static boolean mUseMLKitForFaceDetection;
    public static boolean mUseFrontLen;
    public static float mZoomInFixRatio;
    public static float mZoomInSizeInView;
    public static boolean mAutoSwitchToProjectWhileDetectUVC;
    public static boolean mAutoSwitchToProjectWhileDetectWirelessProject;
    public static boolean mAutoAdjustDOAByFaceDetect;
    public static int mTimeForDOADetermine;
    public static int mCameraFrameIntervalFrontend;
    public static int mCameraFrameIntervalBackend;
    public static String mPackageVersionName;
    public static int mPackageVersionCode;
    public static int mPackageVersionCodeFromCloud;
    public static boolean mAutoHideUVCWhenDetectWirelessProjection;

    public static String mClientConnectPassword;
    public static boolean mOnlyDetectFaceBeforeConfirmDOA;
    public static int mDelayTimeToAccpetFaceReduce;
    public static int mAgedTimeToRemoveDOASpeaker;
    public static boolean mShowDOAOnScreen;
    public static int mToleranceDegreeBeConsiderToBeSame;
    public static boolean mGenerateDemoDOAWhenPhysicalDOAIsNotAvailable;
    public static boolean mShowFPSOnScreen;
    public static int mFaceDetectionTimingForOTHERS;
    public static int mFaceDetectionTimingForAUTOFACE;
    public static int mDoaAdjustOffsetDegree;
    public static float mMLMinFaceDetewctSizeRatio;
    public static int mFaceDegreeTolereanceToConsiderSameFace;
    public static int mFaceDegreeTolereanceToStartAnimation;
    public static boolean mOnlyAllowSingleConnection;
    public static boolean mAnimationForAutoLegacyMode;
    public static int mAutoUpdateOption;
    public static boolean mShowCPUTemperture;
    public static int mIgnoreAutoFaceCenterDegree;
    public static int mIgnoreAutoFaceRadius;
    public static boolean mShowFaceDetectSqure;
    public static boolean mStorageConnectionStatus = false;
    public static boolean mProjectionClientStatus = false;
    public static boolean mMouseKeyboardConnectionStatus = false;
    public static boolean mVideoRecordingIsStarted = false;
    public static boolean mMicIsMuted = false;
    public static int mScamModelNumber;
    public static int mFovBlockCenterDegree;
    public static int mFovBlockRadius;
    public static int mSeperatorColor;
    public static float mSeperatorWidth;

    /**
     * Starts empty rather than null, so string calls on it do not throw before a value is set.
     */
    public static String mCurrentWiFi = "";

    /**
     * Filled by mLeScanCallback, one entry per device address in onScanResult, and cleared each
     * time startBTScan begins.
     */
    public static ArrayList<ScanResult> mBTScanResult = new ArrayList<ScanResult>();
    /**
     * Filled by WiFiReceiver, one entry per BSSID, and cleared each time startWiFiScan begins.
     */
    public static ArrayList<android.net.wifi.ScanResult> mWiFiScanResult = new ArrayList<android.net.wifi.ScanResult>();
    public static ScanResult mBTResultSelect;
    /**
     * Rebuilt on each parseManualFaceSetting call: index 0 holds the FCD1 value, index 1 holds
     * FCD2, and so on.
     */
    public static ArrayList<Integer> mManualFaceCenterDegress = new ArrayList<Integer>();
    public static String mResetToWiFiSSID = "";

    public static String mResetDevice = "";

    //==============================================================================================

    private static final String ACCOUNT = "account";

    /**
     * The one instance field. Static code reaches it by casting the application context to TheApp,
     * and scans notify it with BTSCANRESULT or WiFiSCANRESULT.
     */
    public EXObservable exObservable = new EXObservable();

    private static Context mContext;
    private static ServiceConnection serviceSocket = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder, so this only works for a service
            // running in this process.
            mSocketClientService = ((SocketClientService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private static ServiceConnection serviceBT = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBTService = ((BTService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * The trailing numbers on the last three constants match their ordinal positions (DGM_None is
     * 0). Inserting or reordering constants would shift every ordinal from that point on.
     */
    enum DrawingMode {
        DGM_None,
        MODE_AUTO_LEGENCY,
        MODE_AUTO_FACE,
        MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION,
        MODE_AUTO_LEGENCY_WITH_HOST,
        MODE_MANUAL_FACE,
        MODE_POROJECT_RTSP,
        MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION_LARGE,
        MODE_AUTO_FACE_2,            // 8  AUTO FACE_2
        MODE_AUTO_FOV,               // 9  AUTO FOV
        MODE_MANUALLY_DOA            // 10 MODE_MANUALLY_DOA
    }

    /**
     * Single-method callback interface that returns a boolean to the caller when back is pressed.
     */
    public interface IOnBackPressed {
        boolean onBackPressed();
    }


}
