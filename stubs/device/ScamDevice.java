// Stand-in for the SCam conference camera device, which is not rebuilt here: it speaks the device's
// side of the app's protocol on this machine only and keeps its own state (mode and settings, mic,
// volume, recording, a recordings folder of real files, the people its camera sees).
//   UDP: from its address, announces its name to the app's discovery port (29700) on 127.0.0.1,
//   three times 50 ms apart at the start of each wall-clock second, so that any number of
//   stand-ins on one machine leave the same quiet gap that ends the app's discovery round.
//   TCP 29668 on its address (127.0.0.1 unless --address; all of 127.0.0.0/8 is loopback on
//   Linux, so a second stand-in can take 127.0.0.2): sends the CSCDM sync on connect and answers each command from its state;
//   binary replies are MNSP frames of exactly 1024 bytes (32-byte little-endian header + payload).
// Run: java stubs/device/ScamDevice.java [--name N] [--password P] [--no-storage] [--dir D]
//      [--address 127.0.0.1] [--faces 45,170,300] [--version-code N] [--model N] [--port 29668] [--discovery-port 29700]
package device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ScamDevice {
    public static final int CAMERA_TAG = 0x50534E4D;
    public static final int LIST_TAG = 0x50534590;
    public static final int DOWNLOAD_TAG = 0x505340ED;
    public static final int FRAME_SIZE = 1024;
    public static final int HEADER_SIZE = 32;

    /** Every setting the CSCDM sync carries, in the app's tags, with the device's values. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    public final List<String> received = new ArrayList<>();
    public final File folder;
    public final List<Integer> faces = new ArrayList<>();
    public volatile String name = "SCam-01";
    public volatile boolean storageConnected = true;
    public volatile boolean projectionConnected = false;
    public volatile boolean keyboardConnected = false;
    public volatile boolean recording = false;
    public volatile boolean micMuted = false;
    public volatile int volume = 8;
    public volatile int framesSent = 0;
    /**
     * Bytes of each binary frame, after a transfer's first, written before a pause; 0 writes
     * each frame at once.
     */
    public volatile int splitFramesAt = 0;

    private final InetAddress address;
    private final int port;
    private final int discoveryPort;
    private volatile boolean running;
    private ServerSocket server;
    private DatagramSocket announcer;
    private final List<Socket> clients = new ArrayList<>();
    private long recordingStarted = System.currentTimeMillis();

    public ScamDevice(File folder, int port, int discoveryPort) {
        this(folder, InetAddress.getLoopbackAddress(), port, discoveryPort);
    }

    public ScamDevice(File folder, InetAddress address, int port, int discoveryPort) {
        this.folder = folder;
        this.address = address;
        this.port = port;
        this.discoveryPort = discoveryPort;
        folder.mkdirs();
        String[][] defaults = {
                {"DDM", "1"}, {"DHSW", "960"}, {"DHCD", "90"}, {"DHCD2", "270"}, {"WCCSTS", "rtsp://127.0.0.1:8554/cam"},
                {"DMFS", "<FaceCount>2</FaceCount><FCD1>60</FCD1><FCD2>200</FCD2>"}, {"D1", ""}, {"D2", "-65536"},
                {"D3", "4.0"}, {"D5", "1.0"}, {"D6", "0.5"}, {"D7", "1"}, {"D8", "0"}, {"D9", "0"}, {"10", "600"},
                {"11", "3"}, {"12", "false"}, {"13", "false"}, {"14", "false"}, {"15", "0"}, {"16", "0"}, {"17", "0"},
                {"18", "500"}, {"19", "300"}, {"20", "33"}, {"21", "33"}, {"22", "true"}, {"23", "2000"}, {"24", "0.1"},
                {"25", "0"}, {"26", "3000"}, {"27", "5000"}, {"28", "0"}, {"29", "15"}, {"30", "false"}, {"31", "false"},
                {"32", "100"}, {"33", "10"}, {"34", "20"}, {"35", "0"}, {"36", "true"}, {"37", "0"}, {"38", "180"},
                {"39", "30"}, {"40", "1"}, {"41", "1"}, {"43", "4"}, {"44", "0"}, {"45", "20"}};
        for (String[] kv : defaults)
            settings.put(kv[0], kv[1]);
        faces.add(45);
        faces.add(170);
        faces.add(300);
    }

    public static void main(String[] args) throws Exception {
        String name = "SCam-01", password = "", dir = "scam-recordings", address = "127.0.0.1", faceList = null, version = null, model = null;
        int port = 29668, discoveryPort = 29700;
        boolean storage = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--name": name = args[++i]; break;
                case "--password": password = args[++i]; break;
                case "--no-storage": storage = false; break;
                case "--dir": dir = args[++i]; break;
                case "--address": address = args[++i]; break;
                case "--faces": faceList = args[++i]; break;
                case "--version-code": version = args[++i]; break;
                case "--model": model = args[++i]; break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--discovery-port": discoveryPort = Integer.parseInt(args[++i]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        ScamDevice device = new ScamDevice(new File(dir), InetAddress.getByName(address), port, discoveryPort);
        device.name = name;
        device.storageConnected = storage;
        device.settings.put("D1", password);
        if (version != null)
            device.settings.put("41", version);
        if (model != null)
            device.settings.put("43", model);
        if (faceList != null) {
            device.faces.clear();
            for (String f : faceList.split(","))
                device.faces.add(Integer.parseInt(f.trim()));
        }
        device.start();
        System.out.println("SCam device '" + name + "' on " + address + ":" + port + ", recordings in " + device.folder.getAbsolutePath());
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        running = true;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        announcer = new DatagramSocket(0, address);
        Thread accept = new Thread(this::acceptLoop, "scam-accept");
        accept.setDaemon(true);
        accept.start();
        Thread announce = new Thread(this::announceLoop, "scam-announce");
        announce.setDaemon(true);
        announce.start();
    }

    public void stop() {
        running = false;
        try {
            if (server != null)
                server.close();
        } catch (IOException ignored) {
        }
        if (announcer != null)
            announcer.close();
        disconnectClients();
    }

    /** Closes every connection, as a device that goes away does. */
    public void disconnectClients() {
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    public synchronized List<String> receivedCommands() {
        return new ArrayList<>(received);
    }

    private void announceLoop() {
        while (running) {
            byte[] data = name.getBytes(StandardCharsets.US_ASCII);
            byte[] packet = java.util.Arrays.copyOf(data, Math.min(data.length, 16));
            try {
                // a burst of three at the start of each whole second, then a silence longer than
                // the app's 500 ms receive timeout, which is how the app's discovery round ends
                Thread.sleep(1000 - System.currentTimeMillis() % 1000);
                for (int i = 0; i < 3; i++) {
                    announcer.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), discoveryPort));
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException e) {
                if (!running)
                    return;
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                synchronized (clients) {
                    clients.add(socket);
                }
                Thread t = new Thread(() -> serve(socket), "scam-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            OutputStream out = socket.getOutputStream();
            sendText(out, syncMessage());
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                String text = new String(buf, 0, n, StandardCharsets.UTF_8);
                // a read may hold several commands: each starts with its <CM> tag
                for (String message : text.split("(?=<CM>)")) {
                    if (!message.isEmpty())
                        handle(out, message);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (!(e instanceof java.net.SocketException))
                e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static String query(String xml, String tag) {
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + ">(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&#x27;", "'").replace("&quot;", "\"").replace("&amp;", "&");
    }

    public synchronized String syncMessage() {
        StringBuilder sb = new StringBuilder("<CM>CSCDM</CM>");
        for (Map.Entry<String, String> e : settings.entrySet())
            sb.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        return sb.toString();
    }

    synchronized String connectionInfo() {
        return "<CM>CGCI</CM><USCSTS>" + storageConnected + "</USCSTS><WPCSTS>" + projectionConnected
                + "</WPCSTS><HIDCSTS>" + keyboardConnected + "</HIDCSTS><VRSTR>" + recording
                + "</VRSTR><AMSTR>" + micMuted + "</AMSTR>";
    }

    private void handle(OutputStream out, String message) throws IOException {
        String command = query(message, "CM");
        if (command == null)
            return;
        synchronized (this) {
            received.add(message);
        }
        switch (command) {
            case "CGCI":
                sendText(out, connectionInfo());
                break;
            case "CSRVRC":
                synchronized (this) {
                    if (storageConnected && !recording) {
                        recording = true;
                        recordingStarted = System.currentTimeMillis();
                    }
                }
                break;
            case "CSPVRC":
                stopRecording();
                break;
            case "CSSCPT":
                if (storageConnected)
                    Files.write(new File(folder, "SHOT_" + stamp() + ".jpg").toPath(), cameraFrame());
                break;
            case "CMM":
                micMuted = "1".equals(query(message, "AMSTR"));
                break;
            case "CSSVU":
                volume = Math.min(15, volume + 1);
                break;
            case "CSSVD":
                volume = Math.max(0, volume - 1);
                break;
            case "CSUM":
            case "CUAS":
            case "CIHM":
            case "CMPSCD":
                synchronized (this) {
                    for (String tag : new ArrayList<>(settings.keySet())) {
                        String value = query(message, tag);
                        if (value != null)
                            settings.put(tag, tag.equals("DMFS") ? unescape(value) : value);
                    }
                }
                break;
            case "CSAU":
                break;
            case "CGCRD":
                sendFrames(out, CAMERA_TAG, cameraFrame());
                break;
            case "CGDFI": {
                StringBuilder sb = new StringBuilder("<CM>CGDFI</CM>");
                synchronized (this) {
                    for (int i = 0; i < faces.size(); i++)
                        sb.append("<A").append(i + 1).append('>').append(faces.get(i)).append("</A").append(i + 1).append('>');
                }
                sendText(out, sb.toString());
                break;
            }
            case "CGRFL":
                sendFrames(out, LIST_TAG, fileList().getBytes(StandardCharsets.UTF_8));
                break;
            case "CRNF": {
                File from = inFolder(query(message, "DOFPN"));
                String to = query(message, "DNFPN");
                File target = to == null ? null : inFolder(to);
                if (from != null && target != null && from.isFile() && !target.getName().isEmpty() && !target.exists())
                    from.renameTo(target);
                break;
            }
            case "CRDF": {
                File file = inFolder(query(message, "DOFPN"));
                if (file != null && file.isFile())
                    file.delete();
                break;
            }
            case "CRDNF": {
                File file = inFolder(query(message, "DOFPN"));
                if (file != null && file.isFile())
                    sendFrames(out, DOWNLOAD_TAG, Files.readAllBytes(file.toPath()));
                break;
            }
            default:
                break;
        }
    }

    private void stopRecording() throws IOException {
        long seconds;
        synchronized (this) {
            if (!recording)
                return;
            recording = false;
            seconds = Math.min(60, Math.max(1, (System.currentTimeMillis() - recordingStarted) / 1000));
        }
        // the recording holds one camera frame per second recorded, a minute at most
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        for (long i = 0; i < seconds; i++)
            video.write(cameraFrame());
        // The file holds JPEG images joined end to end, not an MP4 container, even though its name
        // ends in .mp4.
        Files.write(new File(folder, "REC_" + stamp() + ".mp4").toPath(), video.toByteArray());
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
    }

    /** The file at path, if it lies directly in the recordings folder. */
    private File inFolder(String path) {
        if (path == null)
            return null;
        File file = new File(path);
        return folder.getAbsoluteFile().equals(file.getAbsoluteFile().getParentFile()) ? file : null;
    }

    public String fileList() {
        StringBuilder sb = new StringBuilder();
        File[] files = folder.listFiles(File::isFile);
        if (files == null)
            return "";
        java.util.Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            int n = i + 1;
            sb.append("<DFNM").append(n).append('>').append(files[i].getName()).append("</DFNM").append(n).append('>');
            sb.append("<DCTM").append(n).append('>').append(files[i].lastModified()).append("</DCTM").append(n).append('>');
            sb.append("<DFFN").append(n).append('>').append(files[i].getAbsolutePath()).append("</DFFN").append(n).append('>');
            sb.append("<DFSZ").append(n).append('>').append(files[i].length()).append("</DFSZ").append(n).append('>');
        }
        return sb.toString();
    }

    /** A JPEG of what the camera sees: the room, a mark for each person, the frame number. */
    byte[] cameraFrame() throws IOException {
        // In this stub the picture is drawn, not captured. It shows only a fixed backdrop, one
        // oval for each angle in faces and the frame counter.
        BufferedImage image = new BufferedImage(360, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 60, 90));
        g.fillRect(0, 0, 360, 90);
        g.setColor(new Color(240, 200, 150));
        synchronized (this) {
            for (int degree : faces)
                g.fillOval(degree - 8, 30, 16, 24);
        }
        g.setColor(Color.WHITE);
        g.drawString(name + " #" + framesSent, 4, 14);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private void sendText(OutputStream out, String text) throws IOException {
        synchronized (out) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
            pause(40);  // the app decodes each read on its own: keep messages apart
        }
    }

    /** Sends data as MNSP frames of FRAME_SIZE bytes: header, payload, zero padding. */
    void sendFrames(OutputStream out, int tag, byte[] data) throws IOException {
        int payloadMax = FRAME_SIZE - HEADER_SIZE;
        synchronized (out) {
            int offset = 0;
            do {
                int length = Math.min(payloadMax, data.length - offset);
                ByteBuffer frame = ByteBuffer.allocate(FRAME_SIZE).order(ByteOrder.LITTLE_ENDIAN);
                frame.putInt(tag);
                frame.put((byte) 0).put((byte) HEADER_SIZE).put((byte) 0).put((byte) 0);
                frame.putShort((short) length);
                frame.put(new byte[2]);
                frame.putInt(data.length);
                frame.putInt(offset);
                frame.put(new byte[12]);
                frame.put(data, offset, length);
                int split = splitFramesAt;
                if (split > 0 && offset > 0) {
                    out.write(frame.array(), 0, split);
                    out.flush();
                    pause(40);
                    out.write(frame.array(), split, FRAME_SIZE - split);
                } else {
                    out.write(frame.array());
                }
                out.flush();
                offset += length;
            } while (offset < data.length);
            if (tag == CAMERA_TAG)
                framesSent++;
            pause(40);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
