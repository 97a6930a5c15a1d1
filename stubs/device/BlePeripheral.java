// Stand-in for the SCam device's Bluetooth LE side, which is not rebuilt here: a peripheral that
// lives inside Robolectric, the app's host, through its Bluetooth shadows. It advertises the TI
// service with its name and address, offers the service (command characteristic, response
// characteristic with its CCCD descriptor) to each GATT connection, reads the XML commands the app
// writes, keeps its state (the Wi-Fi it was given, its name) and answers <AR>S</AR> or <AR>F</AR>
// as notifications of at most 20 bytes each.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BlePeripheral {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public volatile String name;
    /** The networks the device can see, SSID to password. */
    public final Map<String, String> networks = new LinkedHashMap<>();
    public volatile String joinedSsid = "";
    public final List<String> received = new ArrayList<>();
    /** A peripheral that is out of reach: it is listed but never completes a connection. */
    public volatile boolean answers = true;

    private final UUID serviceUuid;
    private final UUID commandUuid;
    private final UUID responseUuid;

    public BlePeripheral(String address, String name, String serviceUuid, String commandUuid, String responseUuid) {
        this.address = address;
        this.name = name;
        this.serviceUuid = UUID.fromString(serviceUuid);
        this.commandUuid = UUID.fromString(commandUuid);
        this.responseUuid = UUID.fromString(responseUuid);
    }

    /** Starts advertising to the adapter's scanner and accepting GATT connections. */
    public void advertise(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnection);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, 0L));
    }

    /** Flags, the complete list of 128-bit service UUIDs, the complete local name. */
    private byte[] advertisement() {
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(serviceUuid.getLeastSignificantBits()).putLong(serviceUuid.getMostSignificantBits());
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[] {2, 0x01, 0x06, 17, 0x07}, 0, 5);
        ad.write(uuid.array(), 0, 16);
        ad.write(nameBytes.length + 1);
        ad.write(0x09);
        ad.write(nameBytes, 0, nameBytes.length);
        return ad.toByteArray();
    }

    private void onConnection(BluetoothGatt gatt) {
        if (!answers)
            return;
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(commandUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic response = new BluetoothGattCharacteristic(responseUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(response);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(response);

        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        // each write the app makes reaches the peripheral here
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (c.getUuid().equals(commandUuid))
                    onCommand(g, app, response, new String(c.getValue(), StandardCharsets.UTF_8));
            }
        });
        shadowOf(gatt).notifyConnection(address);
    }

    private static String query(String xml, String tag) {
        int a = xml.indexOf("<" + tag + ">"), b = xml.indexOf("</" + tag + ">");
        return a < 0 || b < a ? null : xml.substring(a + tag.length() + 2, b);
    }

    private void onCommand(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic response, String xml) {
        synchronized (received) {
            received.add(xml);
        }
        String command = query(xml, "CM");
        boolean ok;
        if ("CSNI".equals(command)) {
            String ssid = query(xml, "DS"), password = query(xml, "DSP");
            ok = ssid != null && password != null && password.equals(networks.get(ssid));
            if (ok)
                joinedSsid = ssid;
        } else if ("CRNS".equals(command)) {
            String newName = query(xml, "DNN");
            ok = newName != null && !newName.isEmpty();
            if (ok)
                name = newName;
        } else {
            return;
        }
        byte[] reply = ("<AR>" + (ok ? "S" : "F") + "</AR>").getBytes(StandardCharsets.UTF_8);
        new Thread(() -> {
            for (int offset = 0; offset < reply.length; offset += 20) {
                byte[] part = java.util.Arrays.copyOfRange(reply, offset, Math.min(reply.length, offset + 20));
                response.setValue(part);
                app.onCharacteristicChanged(gatt, response, part);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    public List<String> receivedCommands() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }
}
