/*
 * Robolectric tests of HomeActivity's three tabs, how they are restored after the activity is
 * recreated, and the device panel inside the Home tab, using the ScamDevice in DeviceTestBase's
 * device field. The panel checks change a field on the device or tap an icon, then wait for the
 * device to act or for the app's CGCI poll to bring the new state into the panel icons. The static
 * helpers child and icon are also used by FilesTest.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Home and its panel (jobs 5 to 8) against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends DeviceTestBase {

    /**
     * Returns the first attached child fragment of the given type and fails the test when there is
     * none.
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Reads which resource the ImageView's drawable was created from, through Robolectric's
     * shadow, so icons can be compared with R.mipmap ids.
     */
    static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theBottomIconsShowEachOfTheThreeTabs() {
        ActivityController<HomeActivity> home = connectHome();
        HomeActivity activity = home.get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // the panel holds views of the same ids: look in the bottom bar, beside the update marker
        View bar = (View) activity.findViewById(R.id.imageViewIcon4).getParent();
        // Icon 2 opens page 1, the Files tab; icon 3 opens page 2, the Settings tab, whose nav
        // host starts at setting_main; icon 1 returns to page 0, Home.
        bar.findViewById(R.id.imageViewIcon2).performClick();
        // Idle lets the page change and the fragment layout finish before the checks.
        AppHarness.idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.homeFragmentFiles.getView().isShown());
        bar.findViewById(R.id.imageViewIcon3).performClick();
        AppHarness.idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.homeFragmentSettings.getView().isShown());
        assertEquals(R.id.setting_main, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        bar.findViewById(R.id.imageViewIcon).performClick();
        AppHarness.idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.homeFragmentHome.getView().isShown());

        // turned: Home and its panel reach the pages the pagers restored
        home.recreate();
        AppHarness.idle();
        HomeActivity turned = home.get();
        // textViewCap5 in the panel moves Home's inner pager to its second page; Back then steps
        // that pager back instead of finishing the activity.
        child(turned.homeFragmentHome, HomeFragmentHomeFragment1.class).getView().findViewById(R.id.textViewCap5).performClick();
        ViewPager inner = turned.homeFragmentHome.getView().findViewById(R.id.viewPager);
        assertEquals(1, inner.getCurrentItem());
        turned.onBackPressed();
        assertEquals(0, inner.getCurrentItem());
        assertFalse(turned.isFinishing());
    }

    @Test
    public void thePanelShowsTheDeviceAndDrivesIt() throws Exception {
        // Set before connecting, so the first poll already reports a recording in progress and a
        // muted mic.
        device.recording = true;
        device.micMuted = true;
        ActivityController<HomeActivity> home = connectHome();
        View panel = child(home.get().homeFragmentHome, HomeFragmentHomeFragment1.class).getView();
        // The name is compared after trim, so spaces around it in the view do not matter.
        assertEquals(device.name, ((TextView) panel.findViewById(R.id.textViewCap)).getText().toString().trim());
        assertEquals("Connected Wi-Fi: " + AppHarness.WIFI, ((TextView) panel.findViewById(R.id.textViewCap2)).getText().toString());
        assertEquals("Classic", ((TextView) panel.findViewById(R.id.textViewCap4)).getText().toString());

        // the CGCI poll (2 s after resume, then every 5 s) shows the device's state
        assertTrue(AppHarness.waitFor(() -> icon(panel, R.id.imageViewIcon) == R.mipmap.stop_recording, 4000));
        assertEquals(R.mipmap.screenshot_enable, icon(panel, R.id.imageViewIcon2));
        assertEquals(R.mipmap.mute, icon(panel, R.id.imageViewIcon3));

        // stop recording: a new file, then the file list is asked for
        panel.findViewById(R.id.imageViewIcon).performClick();
        // Stopping makes the device save one REC_ file; the wait then counts CGRFL requests until
        // exactly two have been seen.
        assertTrue(AppHarness.waitFor(() -> device.folder.list().length == 1, 2000));
        assertTrue(device.folder.list()[0].startsWith("REC_"));
        assertTrue(AppHarness.waitFor(() -> device.receivedCommands().stream().filter(m -> m.equals("<CM>CGRFL</CM>")).count() == 2, 2000));
        // the next poll shows it stopped; then a tap starts it again
        assertTrue(AppHarness.waitFor(() -> !TheApp.mVideoRecordingIsStarted, 6000));
        assertEquals(R.mipmap.recording_enable, icon(panel, R.id.imageViewIcon));
        panel.findViewById(R.id.imageViewIcon).performClick();
        assertTrue(AppHarness.waitFor(() -> device.recording, 2000));

        // A screenshot adds a second file to the folder.
        panel.findViewById(R.id.imageViewIcon2).performClick();
        assertTrue(AppHarness.waitFor(() -> device.folder.list().length == 2, 2000));

        // The device unmutes at once, but the icon and TheApp.mMicIsMuted change only when a later
        // poll reports it, hence the 6 s wait.
        panel.findViewById(R.id.imageViewIcon3).performClick();
        assertTrue(AppHarness.waitFor(() -> !device.micMuted, 2000));
        assertTrue(AppHarness.waitFor(() -> icon(panel, R.id.imageViewIcon3) == R.mipmap.mute_disable && !TheApp.mMicIsMuted, 6000));

        // Volume steps are relative to the starting value: one up and two down ends one below it,
        // for example 5 to 6 to 4.
        int volume = device.volume;
        panel.findViewById(R.id.imageViewVolumeUp).performClick();
        assertTrue(AppHarness.waitFor(() -> device.volume == volume + 1, 2000));
        panel.findViewById(R.id.imageViewVolumeDown).performClick();
        panel.findViewById(R.id.imageViewVolumeDown).performClick();
        assertTrue(AppHarness.waitFor(() -> device.volume == volume - 1, 2000));
    }

    @Test
    public void withoutStorageRecordingAndScreenshotsAreDisabled() {
        // With storage reported absent, both capture icons change to their disabled forms after
        // the first poll.
        device.storageConnected = false;
        ActivityController<HomeActivity> home = connectHome();
        View panel = child(home.get().homeFragmentHome, HomeFragmentHomeFragment1.class).getView();
        assertTrue(AppHarness.waitFor(() -> icon(panel, R.id.imageViewIcon) == R.mipmap.recording_disabled, 4000));
        assertEquals(R.mipmap.screenshot_disabled, icon(panel, R.id.imageViewIcon2));
        // Taps on disabled icons must send nothing; the fixed 500 ms pause gives any command time
        // to arrive before the check.
        panel.findViewById(R.id.imageViewIcon).performClick();
        panel.findViewById(R.id.imageViewIcon2).performClick();
        AppHarness.waitFor(() -> false, 500);
        assertTrue(!waitForCommand("CSRVRC", 10) && !waitForCommand("CSSCPT", 10));
    }
}
