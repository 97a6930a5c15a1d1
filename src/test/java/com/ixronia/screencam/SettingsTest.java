/*
 * Exercises the Home settings tab against the ScamDevice from DeviceTestBase. configureDevice
 * seeds the values that the pages must show when opened, and deviceHas polls the same settings map
 * to see what the app sent back. settingsTab opens Home and its settings tab and returns the nav
 * controller. page() takes the top fragment of the nav host as the shown page, so each navigation
 * is followed by idle before page() is read. Locale is switched to German around some clicks to
 * check that decimals still go out with a dot.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import device.ScamDevice;

/** Job 12: the settings tab against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends DeviceTestBase {
    private HomeActivity home;

    @Override
    protected void configureDevice(ScamDevice device) {
        device.settings.put("D7", "1");     // auto switch on
        device.settings.put("40", "0");     // automatic update off
        device.settings.put("D5", "1.5");   // consistent, middle
        device.settings.put("D6", "-1.0");
        // 1800 seconds must select the 30 min segment choice, matching 3600 for 1 hr below.
        device.settings.put("10", "1800");
        // 8 must select the 8 hr stop choice.
        device.settings.put("11", "8");
        device.settings.put("37", "1");     // CPU temperature shown
    }

    private NavController settingsTab() {
        ActivityController<HomeActivity> c = connectHome();
        home = c.get();
        ((View) home.findViewById(R.id.imageViewIcon4).getParent()).findViewById(R.id.imageViewIcon3).performClick();
        AppHarness.idle();
        return Navigation.findNavController(home, R.id.nav_host_fragment);
    }

    private View page() {
        // The nav host's own child fragments, where the last one is the destination on top.
        List<Fragment> shown = home.homeFragmentSettings.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getFragments();
        return shown.get(shown.size() - 1).getView();
    }

    private void open(int row) {
        page().findViewById(row).performClick();
        // Runs posted navigation and UI work so the new destination and its view exist before the
        // next lookup.
        AppHarness.idle();
    }

    private boolean deviceHas(String tag, String value) {
        // Changes reach the device asynchronously, so the map is polled for up to 2 s instead of
        // being read once.
        return AppHarness.waitFor(() -> value.equals(device.settings.get(tag)), 2000);
    }

    @Test
    public void pagesOpenAndBackPopsUntilTheMainPageThenLeaves() {
        NavController nav = settingsTab();
        assertEquals(R.id.setting_main, nav.getCurrentDestination().getId());
        open(R.id.relativeLayoutInHouse);
        assertEquals(R.id.setting_inhouse, nav.getCurrentDestination().getId());
        open(R.id.imageViewBack);
        assertEquals(R.id.setting_main, nav.getCurrentDestination().getId());
        open(R.id.relativeLayoutAdvanced);
        open(R.id.relativeLayoutAutoFaceSize);
        assertEquals(R.id.setting_advanced_auto_face, nav.getCurrentDestination().getId());
        // Back from auto face size returns to the advanced page, from which meeting recording
        // opens next.
        home.onBackPressed();
        AppHarness.idle();
        open(R.id.relativeLayoutMeetingRecording);
        assertEquals(R.id.setting_advanced_meeting_recording, nav.getCurrentDestination().getId());
        // Two Backs lead from meeting recording to advanced, and from advanced to main.
        home.onBackPressed();
        home.onBackPressed();
        AppHarness.idle();
        assertEquals(R.id.setting_main, nav.getCurrentDestination().getId());
        assertFalse(home.isFinishing());
        // On the main page Back is no longer taken by navigation and finishes Home.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void advancedSetsColourThicknessAndSwitches() {
        settingsTab();
        open(R.id.relativeLayoutAdvanced);
        View page = page();
        // The switch states come from the seeded D7=1 and 40=0.
        assertTrue(((Switch) page.findViewById(R.id.switchAutomaticMode)).isChecked());
        assertFalse(((Switch) page.findViewById(R.id.switchAutomaticUpdate)).isChecked());

        page.findViewById(R.id.relativeLayoutFlag).performClick();
        // textViewColor3 picks blue. The choice is stored in TheApp, painted on the flag swatch
        // and sent as D2, the int value of Color.BLUE.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewColor3).performClick();
        assertEquals(Color.BLUE, TheApp.mSeperatorColor);
        assertEquals(Color.BLUE, ((ColorDrawable) page.findViewById(R.id.textViewFlag).getBackground()).getColor());
        assertTrue(deviceHas("D2", String.valueOf(Color.BLUE)));

        page.findViewById(R.id.relativeLayoutThickness).performClick();
        Dialog thickness = ShadowDialog.getLatestDialog();
        // the current width, 4, is shown in the current colour
        assertEquals(Color.BLUE, ((ColorDrawable) thickness.findViewById(R.id.textViewThickness2).getBackground()).getColor());
        // a locale that writes decimals with a comma: the device still gets a dot
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Thickness choice 4 gives width 12.0. The swatch is then 8 tall, and D3 is sent with
            // six decimals and a dot, 12.000000, even under the German locale.
            thickness.findViewById(R.id.relativeLayoutThickness4).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(12.0f, TheApp.mSeperatorWidth, 0f);
        assertEquals(8, page.findViewById(R.id.textViewThickness).getLayoutParams().height);
        assertTrue(deviceHas("D3", "12.000000"));

        ((Switch) page.findViewById(R.id.switchAutomaticMode)).setChecked(false);
        // Turning auto mode off sends both D7 and D8 as 0.
        assertTrue(deviceHas("D7", "0") && deviceHas("D8", "0"));
        ((Switch) page.findViewById(R.id.switchWirelessProjection)).setChecked(true);
        assertTrue(deviceHas("D9", "1"));
        ((Switch) page.findViewById(R.id.switchAutomaticUpdate)).setChecked(true);
        assertTrue(deviceHas("40", "1"));
    }

    @Test
    public void autoFaceSizeMapsTheControlsToTheZoomValues() {
        settingsTab();
        open(R.id.relativeLayoutAdvanced);
        open(R.id.relativeLayoutAutoFaceSize);
        View page = page();
        // The seeded D5 1.5 and D6 -1.0 select consistent and middle.
        assertTrue(((Switch) page.findViewById(R.id.switchAutomaticFace)).isChecked());
        assertTrue(((RadioButton) page.findViewById(R.id.radioButtonConsistent)).isChecked());
        assertTrue(((RadioButton) page.findViewById(R.id.radioButtonMiddle)).isChecked());

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);      // decimals with a comma: the device still gets a dot
        try {
            // Consistent small sets the ratio to 1.3 and the view size to -1, and sends D5 as
            // 1.300000.
            page.findViewById(R.id.radioButtonSmall).performClick();      // consistent, small
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(1.3f, TheApp.mZoomInFixRatio, 0f);
        assertEquals(-1.0f, TheApp.mZoomInSizeInView, 0f);
        assertTrue(deviceHas("D5", "1.300000"));
        page.findViewById(R.id.radioButtonDynamic).performClick();        // dynamic keeps the ratio
        // Dynamic starts at view size 8.0.
        assertEquals(8.0f, TheApp.mZoomInSizeInView, 0f);
        assertEquals(1.3f, TheApp.mZoomInFixRatio, 0f);
        // Large under dynamic gives view size 3.0, sent as D6 3.000000.
        page.findViewById(R.id.radioButtonLarge).performClick();
        assertEquals(3.0f, TheApp.mZoomInSizeInView, 0f);
        assertTrue(deviceHas("D6", "3.000000"));

        // opened again, the page shows the stored dynamic size and changes nothing
        home.onBackPressed();
        AppHarness.idle();
        open(R.id.relativeLayoutAutoFaceSize);
        page = page();
        assertTrue(((RadioButton) page.findViewById(R.id.radioButtonDynamic)).isChecked());
        assertTrue(((RadioButton) page.findViewById(R.id.radioButtonLarge)).isChecked());
        assertEquals(3.0f, TheApp.mZoomInSizeInView, 0f);
        assertEquals(1.3f, TheApp.mZoomInFixRatio, 0f);
        ((Switch) page.findViewById(R.id.switchAutomaticFace)).setChecked(false);   // off
        // Turning the switch off resets the ratio to 1.0 and the size to -1.0, shows the grey
        // overlay and sends both values.
        assertEquals(1.0f, TheApp.mZoomInFixRatio, 0f);
        assertEquals(-1.0f, TheApp.mZoomInSizeInView, 0f);
        assertEquals(View.VISIBLE, page.findViewById(R.id.textViewGray).getVisibility());
        assertTrue(deviceHas("D5", "1.000000") && deviceHas("D6", "-1.000000"));
    }

    @Test
    public void meetingRecordingAndInHouseSendTheirChoices() {
        settingsTab();
        open(R.id.relativeLayoutAdvanced);
        open(R.id.relativeLayoutMeetingRecording);
        View page = page();
        // The seeded 1800 and 8 select 30 min and 8 hr.
        assertTrue(((RadioButton) page.findViewById(R.id.radioButtonSegment30min)).isChecked());
        assertTrue(((RadioButton) page.findViewById(R.id.radioButtonStop8hr)).isChecked());
        // The segment buttons are exclusive. Picking 1 hr sends 3600 and leaves the stop at 8.
        page.findViewById(R.id.radioButtonSegment1hr).performClick();
        assertFalse(((RadioButton) page.findViewById(R.id.radioButtonSegment30min)).isChecked());
        assertTrue(deviceHas("10", "3600") && deviceHas("11", "8"));
        page.findViewById(R.id.radioButtonStop12hr).performClick();
        assertTrue(deviceHas("11", "12"));

        home.onBackPressed();
        home.onBackPressed();
        AppHarness.idle();
        open(R.id.relativeLayoutInHouse);
        page = page();
        assertTrue(((Switch) page.findViewById(R.id.switchCPUTemperature)).isChecked());
        ((Switch) page.findViewById(R.id.switchCPUTemperature)).setChecked(false);
        ((Switch) page.findViewById(R.id.switchDOAOnScreen)).setChecked(true);
        ((Switch) page.findViewById(R.id.switchFaceDetectSquare)).setChecked(true);
        ((Switch) page.findViewById(R.id.switchFPSOnScreen)).setChecked(true);
        // The four switches are sent as tags 37, 28, 16 and 17, each with 0 or 1.
        assertTrue(deviceHas("37", "0") && deviceHas("28", "1") && deviceHas("16", "1") && deviceHas("17", "1"));
    }
}
