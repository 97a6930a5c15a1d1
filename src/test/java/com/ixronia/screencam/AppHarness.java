package com.ixronia.screencam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Plays Android's part for a run: the phone's Wi-Fi (loopback only), the permissions the user
 * grants, and the binding of TheApp's two services to the real ones.
 */
public final class AppHarness {
    public static final String WIFI = "Office";

    private AppHarness() {
    }

    public static TheApp app() {
        return (TheApp) RuntimeEnvironment.getApplication();
    }

    /** Sets the host up and lets TheApp's pending bindService callbacks run. */
    public static TheApp start() {
        TheApp app = app();
        // each test is a new process for the app, whose statics the JVM keeps: no device's
        // password is known yet, and the Bluetooth scanner and Wi-Fi receiver it keeps belong to an
        // earlier test
        TheApp.mClientConnectPassword = null;
        try {
            for (String name : new String[] {"mBluetoothLeScanner", "mWiFiReceiver"}) {
                java.lang.reflect.Field kept = TheApp.class.getDeclaredField(name);
                kept.setAccessible(true);
                kept.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + WIFI + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;    // 127.0.0.1, lowest byte first
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // an update server that answers nothing unless a test starts one
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("UpdateServerUrl", "http://127.0.0.1:9/").commit();
        // the build runs with robolectric.bindRealServices: TheApp's bindService calls reach the real services
        idle();
        return app;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with its clock following real time, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        idle();
        return condition.getAsBoolean();
    }

    /** Creates the activity that Android would start for the intent the app last sent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> followStartedActivity(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue("an activity was started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Draws the window into a PNG, as the screen shows it. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
