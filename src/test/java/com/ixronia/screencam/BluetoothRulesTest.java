/*
 * Tests BTCommand's chunked writes and keyword-matched replies against an in-memory Link, and the
 * Bluetooth service's connect, drop and scan bookkeeping against BlePeripheral advertisements on
 * Robolectric's adapter. Link answers through the BTObservable singleton from a separate thread
 * and mixes in data from a second address. This lets the tests check that BTCommand waits for
 * notifications, joins them and filters them by address. The last two tests call AppHarness.start
 * first so that TheApp.mBTService is bound.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.ixronia.screencam.bttool.BTCommand;
import com.ixronia.screencam.bttool.BTInterfaceImplement;
import com.ixronia.screencam.bttool.BTObservable;

import device.BlePeripheral;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the setup pages rest on: BTCommand's writes and replies, BTObservable, scan de-duplication. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRulesTest {
    /**
     * The address the Link replies from; data from any other address must not count toward a
     * reply.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    /** A link that records each write and answers the first with the reply in 4-byte notifications. */
    private static class Link implements BTInterfaceImplement {
        /**
         * Every value passed to writeCharacteristic, in order, so tests can count the chunks and
         * join them back together.
         */
        final List<byte[]> writes = new ArrayList<>();
        /**
         * Text sent back after the first write; null keeps the link silent, so BTCommand can only
         * time out.
         */
        final String reply;

        Link(String reply) {
            this.reply = reply;
        }

        public BluetoothGatt connect(String address, boolean isExMode) {
            return null;
        }

        public List<BluetoothGattService> getServiceUUID(BluetoothGatt gatt) {
            return null;
        }

        public void disconnect(String address) {
        }

        public boolean enableTXNotification(BluetoothGatt gatt, String mServiceUUID, String pTXCharUUID) {
            return true;
        }

        public boolean writeCharacteristic(String address, byte[] value, String mServiceUUID, String pTXCharUUID) {
            writes.add(value);
            // Only the first write triggers a reply, so a command split into chunks still gets one
            // answer.
            if (reply != null && writes.size() == 1) {
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                // The reply arrives from another thread while BTCommand is still waiting, as GATT
                // notifications would.
                new Thread(() -> {
                    BTObservable.getInstance().setData("66:66:66:66:66:66", "<AR>X</AR>".getBytes());   // another device
                    // Pieces of 4 bytes force BTCommand to join several notifications; the 22-byte
                    // reply below arrives as five pieces of 4 and one of 2.
                    for (int i = 0; i < bytes.length; i += 4)
                        BTObservable.getInstance().setData(ADDRESS, java.util.Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 4)));
                }).start();
            }
            return true;
        }
    }

    @Test
    public void longWritesGoInChunksAndRepliesAreJoined() {
        Link link = new Link("<AR>S</AR><DNN>x</DNN>");
        byte[] command = "<CM>CRNS</CM><DNN>Boardroom</DNN>".getBytes();
        // A chunk size of 8 bytes, a 2000 ms limit and the reply keyword AR.
        String reply = new BTCommand().BTCommand(link, ADDRESS, command, "s", "c", 8, 2000, "AR");
        // The whole reply is returned, not just the AR element, and the <AR>X</AR> sent from the
        // other address is ignored.
        assertEquals("<AR>S</AR><DNN>x</DNN>", reply);
        // The command is 33 bytes long: four chunks of 8, then a last chunk of 33 % 8 = 1 byte.
        assertEquals(5, link.writes.size());
        assertEquals(8, link.writes.get(0).length);
        assertEquals(command.length % 8, link.writes.get(4).length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] w : link.writes)
            joined.write(w, 0, w.length);
        assertArrayEquals(command, joined.toByteArray());
    }

    @Test
    public void aReplyWithoutItsKeywordTimesOutEmpty() {
        Link link = new Link("<XR>S</XR>");
        // A reply without the AR keyword never completes, so the call waits out its 500 ms and
        // returns the empty string. With a chunk size of 0 the command goes out in a single write.
        assertEquals("", new BTCommand().BTCommand(link, ADDRESS, "<CM>CSNI</CM>".getBytes(), "s", "c", 0, 500, "AR"));
        assertEquals(1, link.writes.size());
        // A link that never answers ends the same way after 300 ms.
        assertEquals("", new BTCommand().BTCommand(new Link(null), ADDRESS, new byte[] {1}, "s", "c", 0, 300, "AR"));
        // only the opening tag came before the time ran out
        assertEquals("", new BTCommand().BTCommand(new Link("<AR>S"), ADDRESS, new byte[] {1}, "s", "c", 0, 500, "AR"));
    }

    @Test
    public void aDroppedLinkLeavesTheListAndACharacteristicWithoutItsDescriptorIsRefused() {
        // Binds the real services so that TheApp.mBTService talks to the shadow adapter.
        AppHarness.start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The peripheral offers the service with both the command and the response characteristics
        // for the connection to find.
        new BlePeripheral(ADDRESS, "SCam", TheApp.UUID_TI_SERVICE, TheApp.UUID_TI_COMMAND_ENDPOINT, TheApp.UUID_TI_RESPONSE_ENDPOINT).advertise(adapter);
        assertTrue(new BTCommand().BTConnect(TheApp.mBTService, ADDRESS, false, TheApp.UUID_TI_SERVICE, TheApp.UUID_TI_RESPONSE_ENDPOINT, 3000));
        // The gatt returned for the address must be registered in the shared static mGattArray.
        BluetoothGatt gatt = TheApp.mBTService.connect(ADDRESS, false);
        assertTrue(BTInterfaceImplement.mGattArray.contains(gatt));
        // the command characteristic has no client configuration descriptor to write
        assertFalse(TheApp.mBTService.enableTXNotification(gatt, TheApp.UUID_TI_SERVICE, TheApp.UUID_TI_COMMAND_ENDPOINT));

        // A disconnection from the peripheral's side must take the gatt out of mGattArray and
        // close it. The next connect then builds a new object instead of handing back the closed
        // one.
        shadowOf(gatt).notifyDisconnection(ADDRESS);    // out of range
        assertFalse(BTInterfaceImplement.mGattArray.contains(gatt));
        assertTrue(shadowOf(gatt).isClosed());
        BluetoothGatt again = TheApp.mBTService.connect(ADDRESS, false);
        assertNotSame(gatt, again);
        // Disconnected here so the new link does not stay open while the test ends.
        again.disconnect();
    }

    @Test
    public void scanResultsAreListedOncePerAddress() {
        AppHarness.start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off and background scanning unavailable, the first startBTScan must
        // return without throwing. The adapter is then turned on so the second call can get a
        // scanner.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        TheApp.startBTScan(TheApp.UUID_TI_SERVICE);     // Bluetooth off: there is no scanner yet
        shadowOf(adapter).setBleScanAlwaysAvailable(true);
        shadowOf(adapter).setEnabled(true);
        // the same device advertising twice, and another one
        for (String address : new String[] {"00:11:22:33:CC:01", "00:11:22:33:CC:01", "00:11:22:33:CC:02"})
            new BlePeripheral(address, "SCam", TheApp.UUID_TI_SERVICE, TheApp.UUID_TI_COMMAND_ENDPOINT, TheApp.UUID_TI_RESPONSE_ENDPOINT).advertise(adapter);
        // Three advertisements, two from the same address, must leave exactly one entry per
        // address in mBTScanResult.
        TheApp.startBTScan(TheApp.UUID_TI_SERVICE);
        // Runs pending main-looper work before the results are counted.
        AppHarness.idle();
        assertEquals(1, TheApp.mBTScanResult.stream().filter(r -> r.getDevice().getAddress().equals("00:11:22:33:CC:01")).count());
        assertEquals(1, TheApp.mBTScanResult.stream().filter(r -> r.getDevice().getAddress().equals("00:11:22:33:CC:02")).count());
    }
}
