/*
 * Drives the new-device setup flow under Robolectric. Each test launches SelectActivity, taps New,
 * takes over the started NewActivity and works its ViewPager pages (search, Wi-Fi, name) against a
 * BlePeripheral that advertises on the shadow Bluetooth adapter. openSetup fills the shared fields
 * that every helper reads, so it has to run first in each test. The helpers find pages by fragment
 * class and wait by polling view state with AppHarness.waitFor, because connecting, joining a
 * network and renaming finish on background work.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixronia.screencam.devicemanager.NewActivity;
import com.ixronia.screencam.devicemanager.NewFragmentSearch;
import com.ixronia.screencam.devicemanager.NewFragmentSettingWiFi;
import com.ixronia.screencam.devicemanager.SelectActivity;

import device.BlePeripheral;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 to 17: setting a new device up over Bluetooth LE, against the peripheral stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewDeviceTest {
    /**
     * openSetup creates it fresh. Tests change answers on it and read back the commands it
     * received, the SSID it joined and the name it was given.
     */
    private BlePeripheral peripheral;
    private ActivityController<NewActivity> setup;
    private NewActivity activity;
    /**
     * A test sets this before openSetup so the app starts with both location permissions denied.
     */
    private boolean locationRefused;

    /**
     * answers decides whether the peripheral replies to commands, and false drives the no-reply
     * paths. Its network table holds one entry, AppHarness.WIFI with password letmein, which the
     * Wi-Fi test checks against.
     */
    private NewActivity openSetup(boolean answers) {
        TheApp app = AppHarness.start();
        if (locationRefused)
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        peripheral = new BlePeripheral("00:11:22:33:AA:BB", "SCam-Setup", TheApp.UUID_TI_SERVICE,
                TheApp.UUID_TI_COMMAND_ENDPOINT, TheApp.UUID_TI_RESPONSE_ENDPOINT);
        peripheral.networks.put(AppHarness.WIFI, "letmein");
        peripheral.answers = answers;
        // Advertising on the default adapter is what puts the peripheral into
        // TheApp.mBTScanResult, where row() looks for it.
        peripheral.advertise(adapter);

        ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // SelectActivity is only paused and stopped, not destroyed, and the activity it starts is
        // taken over by followStartedActivity.
        select.get().findViewById(R.id.buttonNew).performClick();
        select.pause().stop();
        setup = AppHarness.followStartedActivity(NewActivity.class);
        activity = setup.get();
        return activity;
    }

    /**
     * Picks the attached fragment of the given type. If none is attached it fails with that type's
     * name, which also shows a page that is missing from the pager.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    private int currentPage() {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** Search page: the scan lists the peripheral; tapping it connects. */
    private View connectOnSearchPage(long timeoutMs) {
        View search = page(NewFragmentSearch.class).getView();
        ListView list = search.findViewById(R.id.listViewItems);
        // Waits up to 2 s for the adapter and for the peripheral's entry in the shared scan list.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter() != null && row() >= 0, 2000));
        int row = row();
        // The first wait checks that imageViewIcon appears after the tap, so the tap was not
        // ignored. The second gives the connection up to timeoutMs to make it disappear again.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getView(row, null, list).findViewById(R.id.imageViewIcon).getVisibility() == View.VISIBLE, 2000));
        // Not asserted: against a silent peripheral the icon may stay until the timeout, and the
        // caller checks the tick itself afterwards.
        AppHarness.waitFor(() -> list.getAdapter().getView(row, null, list).findViewById(R.id.imageViewIcon).getVisibility() != View.VISIBLE, timeoutMs);
        // A fresh row view is built from the adapter, so it shows the state after the connection
        // attempt.
        return list.getAdapter().getView(row, null, list);
    }

    /** The peripheral's row in the scan list, or -1. */
    private int row() {
        // Rows are matched by the address given to the peripheral, not by name or position.
        for (int i = 0; i < TheApp.mBTScanResult.size(); i++)
            if (TheApp.mBTScanResult.get(i).getDevice().getAddress().equals(peripheral.address))
                return i;
        return -1;
    }

    private void connectWiFi(NewFragmentSettingWiFi wifi, String password) {
        // The first inner fragment of the Wi-Fi page holds the SSID and password fields and the
        // Connect button.
        View page = wifi.mNewFragmentSettingWiFiFragment1.getView();
        ((EditText) page.findViewById(R.id.linerLayoutConnect_EditTextPassword)).setText(password);
        page.findViewById(R.id.buttonConnect).performClick();
        // The connecting panel must appear within 2 s, which shows the tap started something, and
        // disappear within 8 s, which shows the attempt ended.
        assertTrue(AppHarness.waitFor(() -> page.findViewById(R.id.linerLayoutConnect_LinerLayoutConnecting).getVisibility() == View.VISIBLE, 2000));
        assertTrue(AppHarness.waitFor(() -> page.findViewById(R.id.linerLayoutConnect_LinerLayoutConnecting).getVisibility() != View.VISIBLE, 8000));
    }

    @Test
    public void searchConnectsToTheListedDeviceAndOnlyThenGoesOn() {
        openSetup(true);
        View search = page(NewFragmentSearch.class).getView();
        search.findViewById(R.id.buttonNext).performClick();
        // Next before any device is connected must stay on page 0.
        assertEquals(0, currentPage());
        View row = connectOnSearchPage(5000);
        assertEquals("SCam-Setup", ((android.widget.TextView) row.findViewById(R.id.textViewCap)).getText().toString());
        // imageViewIcon2 is the tick for a connected device, and only with it does Next advance to
        // page 1.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewIcon2).getVisibility());
        search.findViewById(R.id.buttonNext).performClick();
        assertEquals(1, currentPage());
    }

    @Test
    public void aDeviceThatNeverAnswersGetsNoTick() {
        openSetup(false);
        // The 25 s timeout leaves room for the app's retries against a peripheral that never
        // answers.
        View row = connectOnSearchPage(25000);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imageViewIcon2).getVisibility());
        page(NewFragmentSearch.class).getView().findViewById(R.id.buttonNext).performClick();
        assertEquals(0, currentPage());

        // tapped again and left while the worker retries: the worker still ends, with no page
        List<Object> notified = new CopyOnWriteArrayList<>();
        // Records every value the app's observable publishes. The wait below ends when 10 is
        // published or when a thread crashes, whichever comes first.
        AppHarness.app().exObservable.addObserver((o, arg) -> notified.add(arg));
        List<Throwable> crashed = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Replacing the default handler catches exceptions on background threads that would
        // otherwise escape the test. The finally puts the previous handler back for later tests.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashed.add(e));
        try {
            ListView list = page(NewFragmentSearch.class).getView().findViewById(R.id.listViewItems);
            list.performItemClick(list.getAdapter().getView(row(), null, list), row(), 0);
            // The activity is destroyed while the connection is still pending, which is the case
            // this part checks.
            setup.pause().stop().destroy();
            assertTrue(AppHarness.waitFor(() -> notified.contains(10) || !crashed.isEmpty(), 25000));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing against an empty list prints any caught exception when the check fails.
        assertEquals(Collections.emptyList(), crashed);
    }

    @Test
    public void aRefusedLocationIsAskedOnceAndARestoredSetupKeepsItsPagesJoined() {
        locationRefused = true;
        openSetup(true);
        // The request made on start is kept, so it can be compared later to show that no second
        // request was made.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        String[] location = asked.requestedPermissions;
        // Both requested permissions are answered as denied.
        activity.onRequestPermissionsResult(asked.requestCode, location, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        setup.pause().resume();     // the permission dialog had paused the page
        // assertSame shows that the last request is still the first one, so pausing and resuming
        // did not ask again.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        // turned: the restored pages are joined to the new activity
        setup.recreate();
        activity = setup.get();
        // Runs pending main-looper work so the restored fragments are attached before they are
        // used.
        AppHarness.idle();
        // switchFragment(2) jumps straight to the name page with no device connected.
        activity.switchFragment(2);
        activity.mNewFragmentSettingName.getView().findViewById(R.id.imageViewBack).performClick();
        assertEquals(1, currentPage());
        page(NewFragmentSettingWiFi.class).mNewFragmentSettingWiFiFragment1.getView().findViewById(R.id.imageViewBack).performClick();
        assertEquals(0, currentPage());
    }

    @Test
    public void wifiPageSendsTheNetworkAndShowsTheAnswer() {
        openSetup(true);
        connectOnSearchPage(5000);
        page(NewFragmentSearch.class).getView().findViewById(R.id.buttonNext).performClick();
        NewFragmentSettingWiFi wifi = page(NewFragmentSettingWiFi.class);
        View page = wifi.mNewFragmentSettingWiFiFragment1.getView();
        // The SSID field starts with the network the harness reports as connected.
        assertEquals(AppHarness.WIFI, ((EditText) page.findViewById(R.id.linerLayoutConnect_EditTextCurrent)).getText().toString());
        EditText password = page.findViewById(R.id.linerLayoutConnect_EditTextPassword);
        // The eye icon toggles between plain and hidden text, and a second tap hides the password
        // again.
        page.findViewById(R.id.linerLayoutConnect_ImageViewIcon3).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        page.findViewById(R.id.linerLayoutConnect_ImageViewIcon3).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The input class stays plain text, so only the transformation method hides the password.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);
        password.setText("typo");
        page.findViewById(R.id.buttonClear).performClick();
        assertEquals("", password.getText().toString());

        // A wrong password gives the toast and no tick. Next then stays on page 1 because no
        // network was accepted.
        connectWiFi(wifi, "wrong");
        assertEquals("Password incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.linerLayoutConnect_ImageViewIcon).getVisibility());
        page.findViewById(R.id.buttonNext).performClick();
        assertEquals(1, currentPage());

        password.setText("letmein");
        page.findViewById(R.id.buttonConnect).performClick();
        // connectWiFi taps Connect again while the earlier tap is still connecting. The count of
        // exactly one matching command shows that the second tap sent nothing.
        connectWiFi(wifi, "letmein");   // a second tap while connecting starts nothing
        assertEquals(1, peripheral.receivedCommands().stream().filter("<CM>CSNI</CM><DS>Office</DS><DSP>letmein</DSP>"::equals).count());
        assertEquals(AppHarness.WIFI, peripheral.joinedSsid);
        assertEquals(View.VISIBLE, page.findViewById(R.id.linerLayoutConnect_ImageViewIcon).getVisibility());

        // another network that the device never answers for is not taken as accepted
        EditText ssid = page.findViewById(R.id.linerLayoutConnect_EditTextCurrent);
        // A different SSID with a silent peripheral: after up to 25 s of connecting, Next still
        // stays on page 1, because a missing reply is not taken as acceptance.
        ssid.setText("Lab");
        peripheral.answers = false;
        page.findViewById(R.id.buttonConnect).performClick();
        assertTrue(AppHarness.waitFor(() -> page.findViewById(R.id.linerLayoutConnect_LinerLayoutConnecting).getVisibility() == View.VISIBLE, 2000));
        assertTrue(AppHarness.waitFor(() -> page.findViewById(R.id.linerLayoutConnect_LinerLayoutConnecting).getVisibility() != View.VISIBLE, 25000));
        page.findViewById(R.id.buttonNext).performClick();
        assertEquals(1, currentPage());
        // Going back to the accepted SSID lets Next reach page 2 without reconnecting. The name
        // page then starts with the peripheral's advertised name.
        ssid.setText(AppHarness.WIFI);
        page.findViewById(R.id.buttonNext).performClick();
        AppHarness.idle();
        assertEquals(2, currentPage());
        assertEquals("SCam-Setup", activity.mNewFragmentSettingName.mEditTextName.getText().toString());
    }

    @Test
    public void wifiListShowsEachAccessPointOnceAndPickingFillsTheSsid() {
        openSetup(true);
        NewFragmentSettingWiFi wifi = page(NewFragmentSettingWiFi.class);
        // Tapping the caption brings up the access point list in the second inner fragment.
        wifi.mNewFragmentSettingWiFiFragment1.getView().findViewById(R.id.textViewCap).performClick();
        ScanResult office = new ScanResult();
        office.SSID = "Office";
        // Same SSID and a BSSID that differs only in letter case, so together with Lab the three
        // results must give two rows.
        office.BSSID = "aa:aa:aa:aa:aa:01";
        ScanResult office2 = new ScanResult();
        office2.SSID = "Office";
        office2.BSSID = "AA:AA:AA:AA:AA:01";
        ScanResult lab = new ScanResult();
        lab.SSID = "Lab";
        lab.BSSID = "aa:aa:aa:aa:aa:02";
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(Arrays.asList(office, office2, lab));
        // The broadcast makes the app read the results set on the shadow WifiManager.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = wifi.mNewFragmentSettingWiFiFragment2.getView().findViewById(R.id.listViewItems);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 2, 2000));
        // Row 1 is Lab, which shows that the duplicate was dropped and the order kept.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals("Lab", wifi.mNewFragmentSettingWiFiFragment1.mEditTextWiFi.getText().toString());
        // Picking a network also returns the inner pager to its first page.
        assertEquals(0, ((ViewPager) wifi.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void namePageRenamesTheDeviceAndEndsTheSetup() {
        openSetup(true);
        connectOnSearchPage(5000);
        activity.switchFragment(2);
        View page = activity.mNewFragmentSettingName.getView();
        // Back on the name page returns to the Wi-Fi page, index 1.
        page.findViewById(R.id.imageViewBack).performClick();
        assertEquals(1, currentPage());
        activity.switchFragment(2);
        activity.mNewFragmentSettingName.mEditTextName.setText("Boardroom");
        page.findViewById(R.id.buttonNext).performClick();
        // Checked right after the click, before any rename reply can arrive.
        assertFalse("Next is off while the rename runs", page.findViewById(R.id.buttonNext).isEnabled());
        // The setup ends by finishing NewActivity once the rename completes, and by then the
        // peripheral carries the new name.
        assertTrue(AppHarness.waitFor(() -> activity.isFinishing(), 8000));
        assertEquals("Boardroom", peripheral.name);
        assertFalse(peripheral.receivedCommands().isEmpty());
    }
}
