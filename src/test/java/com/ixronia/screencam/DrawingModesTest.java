/*
 * Exercises the drawing-modes page inside Home and the full-screen manual editor against the
 * device, checking what each control shows and which settings reach the device. openModes goes
 * from Home's first panel to the modes page. apply picks a mode icon, presses Apply and waits
 * until the device's DDM setting holds that mode's number. Geometry edits are not sent
 * immediately, so tests wait for the device's settings to change rather than for a call to return.
 * GestureSection fields are read, and sometimes set, directly to place sections.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import device.ScamDevice;

/** Jobs 9 and 10: the drawing modes page and the full-screen manual editor. */
@RunWith(RobolectricTestRunner.class)
public class DrawingModesTest extends DeviceTestBase {
    /**
     * Set by openModes, which every test calls first.
     */
    private HomeActivity home;
    private HomeFragmentHomeFragment2 modes;
    private View page;

    @Override
    protected void configureDevice(ScamDevice device) {
        // Gives the auto-face editor a section from 150 to 210 to read back.
        device.settings.put("38", "180");   // auto face: ignore 30 degrees each side of 180
        device.settings.put("39", "30");
        // Two manual face centres, 60 and 200, for the manual editors to read back.
        device.settings.put("DMFS", "<FaceCount>2</FaceCount><FCD1>60</FCD1><FCD2>200</FCD2>");
    }

    private void openModes() {
        home = connectHome().get();
        // Tapping the caption at textViewCap5 on Home's first panel opens the modes page.
        View panel = HomeTest.child(home.homeFragmentHome, HomeFragmentHomeFragment1.class).getView();
        panel.findViewById(R.id.textViewCap5).performClick();
        AppHarness.idle();
        // The modes page is another child fragment of homeFragmentHome, looked up after the tap.
        modes = HomeTest.child(home.homeFragmentHome, HomeFragmentHomeFragment2.class);
        page = modes.getView();
    }

    private String caption(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private long sent(String prefix) {
        return device.receivedCommands().stream().filter(m -> m.startsWith(prefix)).count();
    }

    /** Picks a mode, applies it and waits for its editor to be laid out. */
    private void apply(int icon, String mode) {
        page.findViewById(icon).performClick();
        page.findViewById(R.id.buttonApply).performClick();
        // Apply is confirmed on the device's side: its DDM setting must equal the mode's number.
        assertTrue(AppHarness.waitFor(() -> mode.equals(device.settings.get("DDM")), 2000));
        // A further 700 ms lets the mode's editor be laid out, so its pieces have real widths.
        AppHarness.waitFor(() -> false, 700);
    }

    /**
     * A single down, move and up sequence, 10 ms apart at a height of 10; dx is the horizontal
     * distance in pixels.
     */
    private static void drag(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }

    @Test
    public void eachModePreviewsAndApplySendsIt() {
        openModes();
        // Each row gives the icon, the caption, the selected artwork and the preview video
        // expected for one mode.
        int[][] icons = {
                {R.id.imageViewClassic, R.string.classic, R.mipmap.classic_selected, R.raw.video_auto_legency},
                {R.id.imageViewSimple, R.string.simple, R.mipmap.simple_1_selected, R.raw.video_auto_face},
                {R.id.imageViewSimple2, R.string.simple2, R.mipmap.simple_2_selectied, R.raw.video_auto_face2},
                {R.id.imageViewHost, R.string.host, R.mipmap.host_selected, R.raw.video_auto_legency_with_host},
                {R.id.imageViewProjection, R.string.projection, R.mipmap.projection_1_selected, R.raw.video_auto_legency_with_wireless_projection},
                {R.id.imageViewProjection2, R.string.projection_2, R.mipmap.projection_2_selected, R.raw.video_auto_wireless_projection_large},
                {R.id.imageViewManual, R.string.manual, R.mipmap.manual_selected, R.raw.video_manual_face},
                {R.id.imageViewIPCam, R.string.ipcam, R.mipmap.ip_cam_selected, R.raw.video_project_rtsp},
                {R.id.imageViewAutoFOV, R.string.autofov, R.mipmap.auto_fov_selected, R.raw.video_auto_fov}};
        for (int[] m : icons) {
            page.findViewById(m[0]).performClick();
            assertEquals(home.getString(m[1]), caption(R.id.textViewCap2));
            assertEquals(m[2], HomeTest.icon(page, m[0]));
            // The preview is matched by the raw resource id at the end of the video URI.
            assertTrue(shadowOf((VideoView) page.findViewById(R.id.videoViewMode)).getVideoURIString().endsWith("/" + m[3]));
        }
        // Classic must show its plain icon again once another mode is selected.
        assertEquals(R.mipmap.classic, HomeTest.icon(page, R.id.imageViewClassic));
        // Projection large is sent as mode 7.
        apply(R.id.imageViewProjection2, "7");
        assertEquals(TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION_LARGE, TheApp.mCurrentDrawingMode);
        // The device's sync message must now carry the new mode too.
        assertTrue(device.syncMessage().contains("<DDM>7</DDM>"));
        View panel = HomeTest.child(home.homeFragmentHome, HomeFragmentHomeFragment1.class).getView();
        assertEquals("Projection large", ((TextView) panel.findViewById(R.id.textViewCap4)).getText().toString());
        page.findViewById(R.id.imageViewBack).performClick();
        // Back must return Home's pager to its first panel.
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) home.homeFragmentHome.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void oneSectionEditorsSendTheirGeometryOnceASecondAfterTheLastChange() {
        openModes();
        // Host is mode 4; its editor has a single section whose width is set by seekBarOne.
        apply(R.id.imageViewHost, "4");
        SeekBar width = page.findViewById(R.id.seekBarOne);
        // Counts the CSUM commands sent so far; three quick changes must add exactly one.
        long before = sent("<CM>CSUM</CM>");
        width.setProgress(40);
        width.setProgress(50);
        width.setProgress(60);
        // DHSW reaching 1152 shows that the last value, 60, was the one sent.
        assertTrue(AppHarness.waitFor(() -> "1152".equals(device.settings.get("DHSW")), 2500));
        // Another 1.2 s with no change must add no further CSUM, so the three changes went out as
        // one command.
        AppHarness.waitFor(() -> false, 1200);
        assertEquals(before + 1, sent("<CM>CSUM</CM>"));
        assertEquals(1152, TheApp.mHostSpanWidth);
        int center = TheApp.mHostCenterDegress;
        int degree = modes.mGestureSectionOne.degree;
        // A section can sit in either row; the piece to drag is whichever one has a width.
        View piece = modes.mGestureSectionOne.textViewUp.getWidth() > 0 ? modes.mGestureSectionOne.textViewUp : modes.mGestureSectionOne.textViewDown;
        int pixels = ((View) piece.getParent()).getWidth() / 12;  // about 15 degrees
        drag(piece, pixels);
        // The degree change the drag actually caused, whatever the rounding from pixels to
        // degrees.
        int moved = modes.mGestureSectionOne.degree - degree;
        assertTrue(moved > 0);
        // The device's DHCD must move by exactly the same amount as the section.
        assertTrue(AppHarness.waitFor(() -> String.valueOf(center + moved).equals(device.settings.get("DHCD")), 2500));
        assertEquals(center + moved, TheApp.mHostCenterDegress);

        apply(R.id.imageViewSimple, "2");
        // the section read back from the device's 38/39: 30 degrees each side of 180
        assertEquals(150, modes.mGestureSectionOne.degree);
        // width is a fraction of 180 degrees: 60 / 180, about 0.33.
        assertEquals(60 / 180.0f, modes.mGestureSectionOne.width, 0.01f);
        width.setProgress(25);     // 45 degrees: 960 of 3840 pixels, a radius of 22
        assertTrue(AppHarness.waitFor(() -> "22".equals(device.settings.get("39")), 2500));
        // 38 is sent as the section's start plus the radius: 150 + 22 = 172.
        assertEquals(String.valueOf(150 + 22), device.settings.get("38"));
        assertEquals(22, TheApp.mIgnoreAutoFaceRadius);

        // Auto FOV is mode 9 and reuses the same width bar.
        apply(R.id.imageViewAutoFOV, "9");
        width.setProgress(50);
        // After progress 50, setting 45 must read 45 and setting 44 must equal
        // TheApp.mFovBlockCenterDegree.
        assertTrue(AppHarness.waitFor(() -> "45".equals(device.settings.get("45")), 2500));
        assertEquals(TheApp.mFovBlockCenterDegree, Integer.parseInt(device.settings.get("44")));
    }

    @Test
    public void adjustPositionSplitsASectionAcrossTheRows() {
        openModes();
        apply(R.id.imageViewHost, "4");
        GestureSection s = modes.mGestureSectionOne;
        SeekBar width = page.findViewById(R.id.seekBarOne);
        // The width of one row of pieces, which spans 180 degrees.
        int row = ((View) s.textViewUp.getParent()).getWidth();

        s.degree = 30;          // fits in the top row
        width.setProgress(50);  // 90 degrees
        // 90 of the row's 180 degrees is half the row width, all of it in the top piece.
        assertEquals(row / 2, s.textViewUp.getLayoutParams().width);
        assertEquals(0, s.textViewDown.getLayoutParams().width);
        assertEquals(0, s.textViewDown2.getLayoutParams().width);

        s.degree = 150;         // crosses 180: 30 degrees on top, 60 continue in the bottom row
        // The bar is moved to 51 and back so that its listener runs and lays out the new degree
        // even though the width ends up unchanged.
        width.setProgress(51);
        width.setProgress(50);
        assertEquals((int) (row * 30 / 180.0f), s.textViewUp.getLayoutParams().width);
        assertEquals((int) (row * 60 / 180.0f), s.textViewDown2.getLayoutParams().width);
        // The top row's second piece stays empty while the section spills into the bottom row.
        assertEquals(0, s.textViewUp2.getLayoutParams().width);

        s.degree = 330;         // crosses 360: 30 degrees at the bottom's end, 60 at the top's start
        width.setProgress(51);
        width.setProgress(50);
        assertEquals((int) (row * 30 / 180.0f), s.textViewDown.getLayoutParams().width);
        assertEquals((int) (row * 60 / 180.0f), s.textViewUp2.getLayoutParams().width);
        assertEquals(0, s.textViewUp.getLayoutParams().width);

        drag(s.textViewDown, row / 4);   // a row is 180 degrees wide: about +45, past 360
        // Starting at 330, a drag of row / 4 pixels at 180 / row degrees per pixel adds about 45,
        // which wraps past 360 to about 15.
        assertEquals(330 + (int) (row / 4 * (180.0f / row)) - 360, s.degree);
        assertTrue(s.degree < 20);
    }

    @Test
    public void manualSectionsCountDetectAndDelete() {
        openModes();
        apply(R.id.imageViewManual, "5");
        // The count is read back from the device's DMFS: two faces.
        assertEquals("2", caption(R.id.textViewParticipantNumber));
        assertTrue(device.settings.get("DMFS").startsWith("<FaceCount>2</FaceCount><FCD1>60</FCD1>"));

        ((SeekBar) page.findViewById(R.id.seekBarParticipant)).setProgress(3);
        AppHarness.idle();
        // Progress 3 shows 4, so the count is the progress plus one.
        assertEquals("4", caption(R.id.textViewParticipantNumber));
        assertTrue(AppHarness.waitFor(() -> device.settings.get("DMFS").startsWith("<FaceCount>4</FaceCount>"), 2500));

        // Detection must leave the device with three faces centred at 45, 170 and 300, mirrored in
        // TheApp.
        page.findViewById(R.id.buttonDetection).performClick();
        assertTrue(AppHarness.waitFor(() -> device.settings.get("DMFS").equals(
                "<FaceCount>3</FaceCount><FCD1>45</FCD1><FCD2>170</FCD2><FCD3>300</FCD3>"), 4000));
        assertEquals(Arrays.asList(45, 170, 300), TheApp.mManualFaceCenterDegress);
        // The page rebuilds its sections after the update, so 700 ms pass before the count is
        // read.
        AppHarness.waitFor(() -> false, 700);
        assertEquals("3", caption(R.id.textViewParticipantNumber));

        // Removing the second of the three faces, the one at 170, must leave 45 and 300.
        GestureSection second = modes.mGestureSectionMultiple.get(1);
        // The remove button is taken from whichever row the section is drawn in.
        View remove = second.imageViewRemoveUp.getLayoutParams().width > 0 ? second.imageViewRemoveUp : second.imageViewRemoveDown;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap.
        remove.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        remove.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHarness.idle();
        assertEquals("2", caption(R.id.textViewParticipantNumber));
        assertTrue(AppHarness.waitFor(() -> device.settings.get("DMFS").startsWith("<FaceCount>2</FaceCount><FCD1>45</FCD1><FCD2>300</FCD2>"), 2500));
    }

    @Test
    public void projectionSendsItsTwoHostSectionsAndIpCamItsUrl() {
        openModes();
        apply(R.id.imageViewProjection, "3");
        // Projection has two sections: the first is dragged, and the second must have its views as
        // well.
        GestureSection first = modes.mGestureSectionMultiple.get(0);
        assertNotNull(modes.mGestureSectionMultiple.get(1).textViewUp);
        View piece = first.textViewUp.getLayoutParams().width > 0 ? first.textViewUp : first.textViewDown;
        drag(piece, ((View) piece.getParent()).getWidth() / 6);
        // The drag sends CMPSCD, after which the device holds both host centres that TheApp holds.
        assertTrue(waitForCommand("CMPSCD", 2500));
        assertEquals(String.valueOf(TheApp.mHostCenterDegress), device.settings.get("DHCD"));
        assertEquals(String.valueOf(TheApp.mHostCenterDegress2), device.settings.get("DHCD2"));
        assertTrue(TheApp.mHostCenterDegress != 90);

        page.findViewById(R.id.imageViewIPCam).performClick();
        Button apply = page.findViewById(R.id.buttonApply);
        // Selecting IP cam changes the Apply caption, and the first press opens the URL field
        // instead of sending.
        assertEquals("Set up IP cam", apply.getText().toString());
        apply.performClick();
        EditText url = page.findViewById(R.id.editTextIPCam);
        assertEquals(View.VISIBLE, page.findViewById(R.id.linerLayoutIPCam).getVisibility());
        // The field starts with the URL learned from the sync.
        assertEquals("rtsp://127.0.0.1:8554/cam", url.getText().toString());
        url.setText("rtsp://127.0.0.1:8554/room2");
        apply.performClick();
        assertTrue(AppHarness.waitFor(() -> "rtsp://127.0.0.1:8554/room2".equals(device.settings.get("WCCSTS")), 2000));
        // The new URL must reach the device's WCCSTS setting, with mode 6 in DDM.
        assertEquals("6", device.settings.get("DDM"));
    }

    @Test
    public void editorsShowTheDevicesCameraFrames() {
        openModes();
        apply(R.id.imageViewHost, "4");
        // The device pushes camera frames; at least two, then a looper run, are awaited before the
        // image is checked.
        assertTrue(AppHarness.waitFor(() -> device.framesSent >= 2, 5000));
        AppHarness.idle();
        ImageView shown = page.findViewById(R.id.imageViewHostShow);
        // The host editor must show the frame at a width of 360 pixels.
        assertEquals(360, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void fullScreenEditorDragsDeletesCountsAndSends() {
        openModes();
        apply(R.id.imageViewManual, "5");
        // The full-screen button starts FullScreenActivity, which is built here from the started
        // intent.
        page.findViewById(R.id.imageButtonFullScreen).performClick();
        FullScreenActivity full = track(AppHarness.followStartedActivity(FullScreenActivity.class)).get();
        // Gives the editor 1.2 s to load the device's sections and lay them out.
        AppHarness.waitFor(() -> false, 1200);
        TextView count = full.findViewById(R.id.textViewParticipantNumber);
        // Progress 2 shows 3, the same plus-one rule as on the page.
        assertEquals("2", count.getText().toString());
        ((SeekBar) full.findViewById(R.id.seekBarParticipant)).setProgress(2);
        AppHarness.idle();
        assertEquals("3", count.getText().toString());
        assertTrue(AppHarness.waitFor(() -> device.settings.get("DMFS").startsWith("<FaceCount>3</FaceCount>"), 2500));

        GestureSection first = full.mGestureSectionManual.get(0);
        int degree = first.degree;
        View piece = first.textViewUp.getLayoutParams().width > 0 ? first.textViewUp : first.textViewDown;
        int row = ((View) piece.getParent()).getWidth();
        drag(piece, row / 12);
        // a row is 180 degrees wide, so the section follows the finger
        assertEquals(degree + (int) (row / 12 * (180.0f / row)), first.degree);
        // The device's FCD1 must read the section's new degree plus 22.
        String moved = "<FCD1>" + (first.degree + 22) + "</FCD1>";
        assertTrue(AppHarness.waitFor(() -> device.settings.get("DMFS").contains(moved), 2500));

        // Tapping the first section's remove button in whichever row shows it must bring the count
        // back to 2.
        View remove = first.imageViewRemoveUp.getLayoutParams().width > 0 ? first.imageViewRemoveUp : first.imageViewRemoveDown;
        long t = SystemClock.uptimeMillis();
        remove.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        remove.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHarness.idle();
        assertEquals("2", count.getText().toString());
        assertTrue(AppHarness.waitFor(() -> device.settings.get("DMFS").startsWith("<FaceCount>2</FaceCount>"), 2500));
        // Camera frames must also reach the full-screen editor.
        assertTrue(AppHarness.waitFor(() -> device.framesSent >= 1, 3000));
    }
}
