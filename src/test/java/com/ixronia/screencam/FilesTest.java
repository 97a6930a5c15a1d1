/*
 * Robolectric tests of the Files tab, run against a ScamDevice whose folder configureDevice seeds
 * with a 5000-byte meeting.mp4 and a 3-byte slide.jpg. Each test opens the tab through filesTab,
 * which also stores the bottom bar and the tab's root view in fields for later checks. Tests act
 * on rows through pick, which taps a row and then clicks an option by its text in the latest
 * dialog. Results are checked in three places: the device folder and the commands it received, the
 * app's notifications and fields, and the rows, icons and panels the tab shows.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.ScamDevice;

/** Job 11: the Files tab against the device stand-in's recordings folder. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest extends DeviceTestBase {
    /**
     * Fixed modification time, in epoch milliseconds, given to meeting.mp4 so the date shown in
     * its row can be predicted by formatting the same value.
     */
    private static final long CREATED = 1700000000000L;
    /**
     * Root view of the Files fragment, set by filesTab and read by tests that check its
     * empty-state panels.
     */
    private View files;
    /**
     * Bottom bar holding the tab icons and the status icons 5 to 7, set by filesTab.
     */
    private View bar;

    /**
     * Seeds the device folder before the app connects; any I/O failure becomes an AssertionError,
     * so the override needs no checked exception.
     */
    @Override
    protected void configureDevice(ScamDevice device) {
        try {
            // Each byte is i * 7 cut to a byte, so a download that drops, repeats or shifts bytes
            // fails the array comparison in the download test; for example, index 40 holds 280 -
            // 256 = 24.
            byte[] video = new byte[5000];
            for (int i = 0; i < video.length; i++)
                video[i] = (byte) (i * 7);
            Files.write(new File(device.folder, "meeting.mp4").toPath(), video);
            Files.write(new File(device.folder, "slide.jpg").toPath(), new byte[] {1, 2, 3});
            // Set after both writes, because writing a file updates its modification time.
            new File(device.folder, "meeting.mp4").setLastModified(CREATED);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the Files tab through the second bottom icon and waits up to 3 s for one adapter row
     * per file in the device folder; the wait's result is not checked, so a test that needs a
     * particular count must assert it itself.
     */
    private ListView filesTab() {
        HomeActivity home = connectHome().get();
        // The parent of imageViewIcon4 is the bottom bar, and looking the tab icon up there avoids
        // the panel's views that share the same ids.
        bar = (View) home.findViewById(R.id.imageViewIcon4).getParent();
        bar.findViewById(R.id.imageViewIcon2).performClick();
        files = home.homeFragmentFiles.getView();
        ListView list = files.findViewById(R.id.listViewFiles);
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == device.folder.list().length, 3000);
        return list;
    }

    /**
     * Builds a fresh row view through the adapter, with no view to recycle, and returns its name
     * text; it reads the adapter's current data, so it sees a change only after the adapter has
     * been updated.
     */
    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textViewCap)).getText().toString();
    }

    /** Taps a row and picks an entry of the option picker. */
    private void pick(ListView list, int row, String option) {
        // performItemClick calls the list's item click listener with a freshly built row view;
        // idle then runs posted work so the option dialog exists before ShadowDialog looks it up.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        AppHarness.idle();
        // The options are the children of the first child of the dialog's content frame; each is
        // read as a TextView, and every option whose text matches is clicked, because the loop
        // does not stop at the first match.
        ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup rows = (ViewGroup) options.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(option))
                rows.getChildAt(i).performClick();
        // Runs the work the chosen option posted, so the next dialog can be fetched as the latest
        // one.
        AppHarness.idle();
    }

    @Test
    public void theListShowsTheDevicesFilesWithDateAndKind() {
        ListView list = filesTab();
        // Rows come in the order meeting.mp4 then slide.jpg; the date is formatted with the same
        // pattern in the test's default time zone, and the icon shows the file's kind.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("meeting.mp4", ((TextView) row.findViewById(R.id.textViewCap)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(CREATED)), ((TextView) row.findViewById(R.id.textViewCap2)).getText().toString());
        assertEquals(R.mipmap.video_file_icon, HomeTest.icon(row, R.id.imageViewIcon));
        assertEquals(R.mipmap.image_file_icon, HomeTest.icon(list.getAdapter().getView(1, null, list), R.id.imageViewIcon));
        // the list shows once the device's CGCI says storage is connected
        assertTrue(AppHarness.waitFor(() -> list.getVisibility() == View.VISIBLE, 6000));
        // the status icons follow the device's CGCI
        device.projectionConnected = true;
        // The 7 s wait leaves room for a CGCI poll to carry projectionConnected into icon 5; icons
        // 6 and 7 come from the same reply.
        assertTrue(AppHarness.waitFor(() -> HomeTest.icon(bar, R.id.imageViewIcon5) == R.mipmap.display_device_connected, 7000));
        assertEquals(R.mipmap.storage_device_connected, HomeTest.icon(bar, R.id.imageViewIcon6));
        assertEquals(R.mipmap.keyboard_mouse_not_detected, HomeTest.icon(bar, R.id.imageViewIcon7));
    }

    @Test
    public void noStorageAndNoVideoPanels() throws Exception {
        // Emptying the folder before the tab opens makes filesTab wait for a count of zero.
        for (File f : device.folder.listFiles())
            f.delete();
        ListView list = filesTab();
        // With storage present but no files, the no-saved-video panel shows and the list stays
        // hidden.
        assertTrue(AppHarness.waitFor(() -> files.findViewById(R.id.linerLayoutNoSavedVideo).getVisibility() == View.VISIBLE, 3000));
        assertEquals(View.INVISIBLE, list.getVisibility());
        // Once a poll reports the storage gone, the no-storage panel replaces the no-saved-video
        // one and icon 6 changes.
        device.storageConnected = false;
        assertTrue(AppHarness.waitFor(() -> files.findViewById(R.id.linerLayoutNoStorageDevice).getVisibility() == View.VISIBLE, 7000));
        assertEquals(View.INVISIBLE, files.findViewById(R.id.linerLayoutNoSavedVideo).getVisibility());
        assertEquals(R.mipmap.storage_device_not_detected, HomeTest.icon(bar, R.id.imageViewIcon6));
    }

    @Test
    public void renameKeepsTheFolderAndAnEmptyNameChangesNothing() {
        ListView list = filesTab();
        // Row 0 is meeting.mp4; the input dialog opens filled with the current name, and
        // textViewClose2 confirms it.
        pick(list, 0, "Rename");
        Dialog input = ShadowDialog.getLatestDialog();
        EditText name = input.findViewById(R.id.editTextInput);
        assertEquals("meeting.mp4", name.getText().toString());
        name.setText("standup.mp4");
        input.findViewById(R.id.textViewClose2).performClick();
        assertTrue(AppHarness.waitFor(() -> new File(device.folder, "standup.mp4").isFile(), 2000));
        // The new name is sent as an absolute path inside the same device folder, which keeps the
        // file where it was.
        assertTrue(device.receivedCommands().stream().anyMatch(m -> m.contains("<DNFPN>" + new File(device.folder, "standup.mp4").getAbsolutePath() + "</DNFPN>")));
        // The refreshed list shows standup.mp4 at row 1, so row 0 is now slide.jpg.
        assertTrue(AppHarness.waitFor(() -> name(list, 1).equals("standup.mp4"), 3000));

        // With an empty name a command is still sent, and its DNFPN is the folder path with a
        // trailing slash and nothing after it.
        pick(list, 0, "Rename");
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextInput)).setText("");
        input.findViewById(R.id.textViewClose2).performClick();
        assertTrue(AppHarness.waitFor(() -> device.receivedCommands().stream().anyMatch(m -> m.contains("<DNFPN>" + device.folder.getAbsolutePath() + "/</DNFPN>")), 2000));
        // A waitFor whose condition is never true works as a fixed 1.5 s pause, so a late change
        // to the folder would still show up before the count is checked.
        AppHarness.waitFor(() -> false, 1500);
        // Two files remain, so the empty name neither removed a file nor added one.
        assertEquals(2, device.folder.list().length);
    }

    @Test
    public void aTopLevelPathRenamesToTheNewNameAndAnEntryWithoutATimeThrows() throws Exception {
        ListView list = filesTab();
        // Setting mListFiles by hand and raising notification 6 gives the tab a list the device
        // never sent: one entry named a.mp4, with DCTM 0 and a DFFN that has no folder part.
        TheApp.mSocketClientService.mListFiles = "<DFNM1>a.mp4</DFNM1><DCTM1>0</DCTM1><DFFN1>a.mp4</DFFN1><DFSZ1>1</DFSZ1>";
        // a list read on the socket's thread reaches the shown rows only on the UI thread
        Thread socket = new Thread(() -> app.exObservable.notifyObserver(6));
        socket.start();
        socket.join();
        // Right after join the adapter still holds the old two rows; the new list reaches it only
        // when idle runs the UI thread's queue.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("meeting.mp4", name(list, 0));
        AppHarness.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("a.mp4", name(list, 0));
        pick(list, 0, "Rename");
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextInput)).setText("b.mp4");
        input.findViewById(R.id.textViewClose2).performClick();
        // Because DFFN has no folder, the rename sends the bare old and new names with nothing
        // added in front.
        assertTrue(AppHarness.waitFor(() -> device.receivedCommands().contains("<CM>CRNF</CM><DOFPN>a.mp4</DOFPN><DNFPN>b.mp4</DNFPN>"), 2000));

        // the time is read as a number: an entry without one stops the list (and, on the
        // socket's thread, the connection), as the code says
        TheApp.mSocketClientService.mListFiles = "<DFNM1>c.mp4</DFNM1><DFFN1>c.mp4</DFFN1>";
        // This time notification 6 is raised on the test's own thread, so the parse failure comes
        // straight out of notifyObserver; the AssertionError thrown in the try is not caught by
        // the handler, so the test fails if nothing is thrown.
        try {
            app.exObservable.notifyObserver(6);
            throw new AssertionError("an entry without a time must not pass");
        } catch (NumberFormatException expected) {
            // The exception message quotes the empty text that was parsed as the time.
            assertTrue(expected.getMessage().contains("\"\""));
        }
    }

    @Test
    public void deleteAsksFirst() {
        ListView list = filesTab();
        // Row 1 is slide.jpg; in the confirm dialog, textViewClose cancels and textViewClose2
        // confirms.
        pick(list, 1, "Delete");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.textViewClose).performClick();    // Cancel
        // A fixed 300 ms pause gives a delete sent despite Cancel time to arrive before the check.
        AppHarness.waitFor(() -> false, 300);
        assertFalse(device.receivedCommands().stream().anyMatch(m -> m.startsWith("<CM>CRDF")));

        pick(list, 1, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textViewClose2).performClick();
        // Confirming removes the file on the device and, once the list is read again, leaves one
        // row.
        assertTrue(AppHarness.waitFor(() -> !new File(device.folder, "slide.jpg").exists(), 2000));
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 1, 3000));
    }

    @Test
    public void downloadWritesTheFileUnderScreenCamWithProgress() throws Exception {
        device.splitFramesAt = 500;     // the download's frames arrive in two reads each
        ListView list = filesTab();
        // A copy-on-write list, because observers may be called from a thread other than the
        // test's.
        List<Object> notified = new CopyOnWriteArrayList<>();
        app.exObservable.addObserver((o, arg) -> notified.add(arg));
        pick(list, 0, "Download");
        // The app writes the download under ScreenCam in external storage and keeps the device's
        // file name.
        File saved = new File(Environment.getExternalStorageDirectory(), "ScreenCam/meeting.mp4");
        // The test takes notification 15 as the end of the download; after it, the saved bytes
        // must match the device file exactly, 14 must come before 15, and percent must stand at
        // 100.
        assertTrue(AppHarness.waitFor(() -> notified.contains(15), 3000));
        assertArrayEquals(Files.readAllBytes(new File(device.folder, "meeting.mp4").toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(notified.indexOf(14) < notified.indexOf(15));
        assertEquals(100, app.exObservable.percent);
        // The toast is posted to the UI thread, so idle runs before the latest toast is read.
        AppHarness.idle();
        assertEquals("Download Finish", ShadowToast.getTextOfLatestToast());
    }
}
