/*
 * Keeps a TCP connection from the app to a server on TheApp.SCAM_TCP_LISTEN_PORT and turns what
 * arrives into app state. startSocket runs SocketListener on a background thread, which reads the
 * stream and rebuilds transfers sent as frames with a 32-byte header. By header tag it routes them
 * to a decoded camera bitmap, a UTF-8 file list or a file written to external storage. Any other
 * data is read as XML text that sets static fields on TheApp. Each result lands in a public field
 * or a TheApp static and is announced through the application's exObservable, while bound clients
 * reach the service through LocalBinder and send bytes with socketWrite.
 */
package com.ixronia.screencam;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.ixronia.screencam.utils.EXObservable;
import com.ixronia.screencam.utils.MNSPXACTHDR2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Several threads share mSocket: the reader thread that creates it, one thread per socketWrite
 * call, and the callers of stopSocket and isSocketConnected.
 */
public class SocketClientService extends Service {
    /**
     * Stays null until the first reader thread creates a socket. Because that assignment happens
     * on the new thread, a call right after startSocket may still see null or the previous socket.
     */
    private Socket mSocket = null;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Must be set before the server's first download frame arrives. Only the text after its last
     * '/' names the saved file, so "/videos/clip.mp4" is saved as "clip.mp4".
     */
    public String mDownFilePath;
    /**
     * Replaced by each completed camera transfer and read by observers after GOTCAMERARAW.
     */
    public Bitmap mRawBitmap;
    /**
     * Holds the whole text of the latest completed list transfer and is set before GOTFILELIST is
     * sent.
     */
    public String mListFiles;

    /**
     * Kind of transfer the reader loop last started. It is set on a frame with XactOffset 0 and
     * reset to SR_NON when that transfer completes.
     */
    enum StartReading
    {
        SR_NON, SR_CAMERA, SR_LIST, SR_DOWNLOAD
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Closes a still-connected socket first, then connects and reads on a new thread so the caller
     * never blocks; any failure, including a parse error thrown by the read loop, is reported as
     * DISCONNECTED.
     */
    public void startSocket(final String ip){
        // Closing the old socket makes its reader thread's blocked read throw, so that thread
        // leaves its loop through the catch below instead of reading alongside the new one.
        if (mSocket != null && mSocket.isConnected())
        {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The connect and every read run off the calling thread because Android refuses network
        // calls on the main thread.
        new Thread() {
            public void run() {
                try {
                    SocketListener(ip, TheApp.SCAM_TCP_LISTEN_PORT);
                } catch (Exception e) {
                    e.printStackTrace();
                    ((TheApp)getApplication()).exObservable.notifyObserver(EXObservable.DISCONNECTED);
                }
            }
        }.start();
    }

    /**
     * Closing makes the reader thread's blocking read throw, and startSocket's catch then reports
     * DISCONNECTED. mSocket keeps the closed socket, so isSocketConnected turns false through
     * isClosed.
     */
    public void stopSocket(){
        if (mSocket != null && mSocket.isConnected())
        {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isSocketConnected(){
        // isConnected stays true once a socket has connected, even after it is closed.
        return mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
    }

    /**
     * Each call writes on its own new thread and returns at once; an IOException is only printed.
     * mSocket must already have been created by a reader thread, otherwise run throws
     * NullPointerException on that thread.
     */
    public void socketWrite(final byte[] data){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // isConnected stays true after a close, so a write to a closed socket gets past
                // this check and fails with a printed IOException.
                if (mSocket.isConnected())
                {
                    try {
                        mSocket.getOutputStream().write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it kills it, so the service
        // outlives its clients' bindings.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Binding stays inside the process, so a client calls the service's methods directly on the
     * returned instance.
     */
    public class LocalBinder extends Binder {
        public SocketClientService getService() {
            return SocketClientService.this;
        }
    }

    /**
     * Each payload is copied starting at offset 32 of a MAX_BUFFER_SIZE frame buffer, so a payload
     * can hold at most MAX_BUFFER_SIZE - 32 bytes, and negative lengths are refused too. The
     * IOException ends SocketListener, and startSocket then reports DISCONNECTED.
     */
    private static void checkPacketLengths(MNSPXACTHDR2 header) throws IOException {
        if (header.TotalLength < 0 || header.PayloadLength < 0
                || header.PayloadLength > TheApp.MAX_BUFFER_SIZE - 32) {
            throw new IOException("Invalid packet length");
        }
    }

    /**
     * Returns a buffer that can take length more bytes at offset without exceeding limit, which is
     * the transfer's TotalLength. For example, with buffer length 100, offset 80, length 50 and
     * limit 300, 130 bytes are required, so the buffer grows to max(130, 200) = 200. With limit
     * 150 it grows only to 150, and with limit 120 the call throws.
     */
    private static byte[] ensureCapacity(byte[] buffer, int offset, int length, int limit) throws IOException {
        // Adding as long keeps a large offset plus length from wrapping negative and slipping past
        // the limit check.
        long required = (long) offset + length;
        if (required > limit) {
            throw new IOException("Payload exceeds total length");
        }
        if (buffer.length >= required) {
            return buffer;
        }
        // Doubling keeps the number of copies low across many frames, and the cap at limit means
        // the buffer never exceeds TotalLength.
        long grown = Math.max(required, (long) buffer.length * 2);
        return Arrays.copyOf(buffer, (int) Math.min(grown, (long) limit));
    }

    /**
     * Runs until the server closes the stream or something throws, and every exception leaves
     * through startSocket's catch. bIntermediate marks a transfer in progress; during one, reads
     * are pieced into whole MAX_BUFFER_SIZE frames in ReadingBuffer. nIntermediate counts the
     * bytes still missing from the current frame, and nStartpoint is where the next piece goes.
     * readingbuff, nReadBuffOffset and nReadBuffSize gather payloads across frames up to
     * TotalLength.
     */
    private void SocketListener(String dstAddress, int dstPort) throws IOException {
        InetAddress ipaddr = InetAddress.getByName(dstAddress);
        InetSocketAddress socketAddress = new InetSocketAddress(ipaddr, dstPort);

        mSocket = new Socket();
        // Waits at most 5000 ms for the connection. A timeout throws and is reported as
        // DISCONNECTED without CONNECTED ever being sent.
        mSocket.connect(socketAddress, 5000);

        InputStream is = mSocket.getInputStream();
        // IntermediateBytes takes each raw read, while ReadingBuffer holds one assembled frame
        // whose header is parsed below.
        byte[] IntermediateBytes = new byte[TheApp.MAX_BUFFER_SIZE];
        byte[] ReadingBuffer = new byte[TheApp.MAX_BUFFER_SIZE];
        int i;
        StartReading sr = StartReading.SR_NON;
        boolean bIntermediate = false;
        int nIntermediate = 0;
        int nStartpoint = 0;
        // For reading from server
        int nReadBuffSize = 0;
        // Bytes already collected into readingbuff
        int nReadBuffOffset = 0;
        byte[] readingbuff = null;
        BufferedOutputStream bos = null;

        ((TheApp)getApplication()).exObservable.notifyObserver(EXObservable.CONNECTED);
        while (true) {
            // Clears the bytes left over from the previous read before the next read fills the
            // array.
            Arrays.fill(IntermediateBytes, (byte)0);
            // In the middle of a frame, only the missing bytes are requested, so the start of the
            // next frame isn't read into this one.
            if (bIntermediate && nIntermediate != 0)
            {
                i = is.read(IntermediateBytes, 0, nIntermediate);
            }
            else
            {
                i = is.read(IntermediateBytes, 0, TheApp.MAX_BUFFER_SIZE);
            }
            // read returns 0 only when no bytes were requested, so nothing is parsed and the loop
            // reads again.
            if (i == 0)
            {
                //invalid, and wait again.
                continue;
            }
            else if (i < 0)
            {
                // closed.
                is.close();
                // End of stream: the socket is closed here because the loop ends and nothing else
                // on this thread will close it.
                mSocket.close();
                // A download cut off here keeps what has arrived.
                if (bos != null)
                    bos.close();
                ((TheApp) getApplication()).exObservable.notifyObserver(EXObservable.DISCONNECTED);
                break;
            }
            String msgBuf;
            // Data Length check
            if (bIntermediate && i != TheApp.MAX_BUFFER_SIZE) {
                // The read delivered exactly the missing bytes. For example, if MAX_BUFFER_SIZE
                // were 1000 and reads gave 600, then 300, then 100, this last read fills offsets
                // 900 to 999 and the frame is parsed.
                if (nIntermediate != 0 && i == nIntermediate) {
                    // Completing
                    System.arraycopy(IntermediateBytes, 0, ReadingBuffer, nStartpoint, i);
                }
                else if (nIntermediate != 0 && i != nIntermediate)
                {
                    // Another partial piece. Continuing the 1000-byte example, a 300-byte read
                    // after the first 600 goes in at offset 600, leaving 100 missing and setting
                    // nStartpoint to 900.
                    System.arraycopy(IntermediateBytes, 0, ReadingBuffer, nStartpoint, i);
                    nIntermediate -= i;
                    nStartpoint += i;
                    // Once the payload collected, the frame's bytes past its 32-byte header, covers
                    // the rest of the transfer, a short final frame is parsed without waiting for
                    // the full frame size.
                    if ((nReadBuffOffset + nStartpoint - 32) >= nReadBuffSize)
                    {
                        // copied.
                    }
                    else
                    {
                        continue;
                    }
                }
                else
                {
                    // new buffer.
                    System.arraycopy(IntermediateBytes, 0, ReadingBuffer, 0, i);
                    nIntermediate = TheApp.MAX_BUFFER_SIZE - i;
                    // nReadBuffOffset + i - 32 counts all payload bytes received once this frame's
                    // header is removed. If it reaches nReadBuffSize, the transfer's final short
                    // frame is complete, for example 1400 + 132 - 32 = 1500 with a TotalLength of
                    // 1500.
                    if ((nReadBuffOffset + i - 32) >= nReadBuffSize) {
                        // copied.
                    }
                    else
                    {
                        nStartpoint = i;
                        continue;
                    }
                }
            }
            else if (bIntermediate && i == TheApp.MAX_BUFFER_SIZE)
            {
                System.arraycopy(IntermediateBytes, 0, ReadingBuffer, 0, TheApp.MAX_BUFFER_SIZE);
            }
            else if (!bIntermediate)
            {
                // Outside a transfer, one read is treated as one whole message: either the first
                // frame of a transfer or XML text.
                System.arraycopy(IntermediateBytes, 0, ReadingBuffer, 0, i);
            }

            // Reset
            nIntermediate = 0;
            nStartpoint = 0;

            MNSPXACTHDR2 recvHeader = new MNSPXACTHDR2();
            // cast fills Tag, TotalLength, PayloadLength and XactOffset from the start of
            // ReadingBuffer. The payload follows at byte 32.
            recvHeader.cast(ReadingBuffer);
            // Check package type
            if (recvHeader.Tag == 0x50534E4D) {
                checkPacketLengths(recvHeader);
                // XactOffset 0 starts a new transfer and drops any partial one. The buffer starts
                // at no more than MAX_BUFFER_SIZE and is grown by ensureCapacity up to
                // TotalLength.
                if (recvHeader.XactOffset == 0)
                {
                    sr = StartReading.SR_CAMERA;
                    readingbuff = new byte[Math.min(recvHeader.TotalLength, TheApp.MAX_BUFFER_SIZE)];
                    nReadBuffSize = recvHeader.TotalLength;
                    bIntermediate = true;
                    nReadBuffOffset = 0;
                }

                // A frame with a non-zero offset that arrives when no transfer has started still
                // gets a buffer, and its payload is gathered from offset 0.
                if (readingbuff == null)
                {
                    readingbuff = new byte[Math.min(recvHeader.TotalLength, TheApp.MAX_BUFFER_SIZE)];
                    nReadBuffSize = recvHeader.TotalLength;
                    nReadBuffOffset = 0;
                }
                // ensureCapacity throws if this payload would pass TotalLength, which ends the
                // loop with DISCONNECTED.
                readingbuff = ensureCapacity(readingbuff, nReadBuffOffset, recvHeader.PayloadLength, nReadBuffSize);
                System.arraycopy(ReadingBuffer, 32, readingbuff, nReadBuffOffset, recvHeader.PayloadLength);
                nReadBuffOffset += recvHeader.PayloadLength;
                // Decodes exactly TotalLength bytes once they have all arrived; BitmapFactory
                // gives null for undecodable data. GOTCAMERARAW signals a new frame.
                if (nReadBuffOffset >= recvHeader.TotalLength) {
                    mRawBitmap = BitmapFactory.decodeByteArray(readingbuff, 0, recvHeader.TotalLength);
                    ((TheApp) getApplication()).exObservable.notifyObserver(EXObservable.GOTCAMERARAW);
                    // Reset
                    sr = StartReading.SR_NON;
                    bIntermediate = false;
                    nReadBuffSize = 0;
                    readingbuff = null;
                }
            } else if (recvHeader.Tag == 0x50534590) {
                // Server list:
                checkPacketLengths(recvHeader);
                // List transfers use the same collection steps as camera frames and differ only in
                // how the finished bytes are used.
                if (recvHeader.XactOffset == 0)
                {
                    sr = StartReading.SR_LIST;
                    readingbuff = new byte[Math.min(recvHeader.TotalLength, TheApp.MAX_BUFFER_SIZE)];
                    nReadBuffSize = recvHeader.TotalLength;
                    bIntermediate = true;
                    nReadBuffOffset = 0;
                }

                if (readingbuff == null)
                {
                    readingbuff = new byte[Math.min(recvHeader.TotalLength, TheApp.MAX_BUFFER_SIZE)];
                    nReadBuffSize = recvHeader.TotalLength;
                    nReadBuffOffset = 0;
                }
                readingbuff = ensureCapacity(readingbuff, nReadBuffOffset, recvHeader.PayloadLength, nReadBuffSize);
                System.arraycopy(ReadingBuffer, 32, readingbuff, nReadBuffOffset, recvHeader.PayloadLength);
                nReadBuffOffset += recvHeader.PayloadLength;
                // The transfer completes once the gathered payload reaches TotalLength, and only
                // the first TotalLength bytes are turned into text.
                if (nReadBuffOffset >= recvHeader.TotalLength) {
                    // The file list arrives as UTF-8 text; GOTFILELIST signals it.
                    mListFiles = new String(readingbuff, 0, recvHeader.TotalLength, "UTF-8");
                    ((TheApp) getApplication()).exObservable.notifyObserver(EXObservable.GOTFILELIST);
                    // Reset
                    sr = StartReading.SR_NON;
                    bIntermediate = false;
                    nReadBuffSize = 0;
                    readingbuff = null;
                }
            } else if (recvHeader.Tag == 0x505340ED) {
                // downloading:
                checkPacketLengths(recvHeader);
                // The first download frame opens the output file. Later frames, with non-zero
                // XactOffset, are appended through the same stream.
                if (recvHeader.XactOffset == 0)
                {
                    sr = StartReading.SR_DOWNLOAD;
                    // A null mDownFilePath throws NullPointerException here, which ends the loop
                    // and is reported as DISCONNECTED.
                    String[] nodes = mDownFilePath.split("/");
                    File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/ScreenCam");
                    if (!directory.exists()) {
                        // mkdir creates only the ScreenCam folder itself, under the external
                        // storage directory.
                        directory.mkdir();
                    }
                    File downloadingFile = new File(directory.getPath() + "/" + nodes[nodes.length - 1]);
                    // FileOutputStream replaces an existing file of the same name instead of
                    // appending to it.
                    bos = new BufferedOutputStream(new FileOutputStream(downloadingFile));
                    readingbuff = new byte[1024 * 1024];
                    nReadBuffSize = recvHeader.TotalLength;
                    bIntermediate = true;
                    nReadBuffOffset = 0;
                }

                // Download payloads go straight from the frame buffer to the file stream, so
                // memory use doesn't grow with the file size.
                if (bos != null)
                {
                    bos.write(ReadingBuffer, 32, recvHeader.PayloadLength);
                    nReadBuffOffset += recvHeader.PayloadLength;
                    ((TheApp)getApplication()).exObservable.percent = (int)(((float)nReadBuffOffset / recvHeader.TotalLength) * 100);
                    ((TheApp)getApplication()).exObservable.notifyObserver(EXObservable.DOWNLOADINFO);
                }
                // Flushing and closing here completes the file before DOWNLOADFINISH reports the
                // download done.
                if (nReadBuffOffset >= recvHeader.TotalLength) {
                    bos.flush();
                    bos.close();
                    // Reset
                    ((TheApp)getApplication()).exObservable.notifyObserver(EXObservable.DOWNLOADFINISH);
                    sr = StartReading.SR_NON;
                    bIntermediate = false;
                    nReadBuffSize = 0;
                    readingbuff = null;
                }
            } else {
                // Text messages are decoded from the raw read of length i. All commands and values
                // are looked up by tag with TheApp.simpleQueryXML.
                msgBuf = new String(IntermediateBytes, 0, i, "UTF-8");
                if (TheApp.simpleQueryXML(msgBuf, TheApp.REQUEST_COMMAND_TAG).equalsIgnoreCase(TheApp.COMMAND_SYNC_CURRENT_MODE_TAG))
                {
                    // Values 1 to 9 select the matching drawing mode. Any other number, including
                    // 0, falls back to MODE_MANUALLY_DOA.
                    switch (Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_DRAWING_MODE_TAG)))
                    {
                        case 1:
                            TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_LEGENCY;
                            break;
                        case 2:
                            TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_FACE;
                            break;
                        case 3:
                            TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION;
                            break;
                        case 4:
                            TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_HOST;
                            break;
                        case 5:
                            TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_MANUAL_FACE;
                            break;
                        case 6:
                            TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_POROJECT_RTSP;
                            break;
                        case 7:
                            TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION_LARGE;
                            break;
                        case 8:
                            TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_FACE_2;
                            break;
                        case 9:
                            TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_FOV;
                            break;
                        case 0:
                        default:
                            TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_MANUALLY_DOA;
                            break;
                    }
                    // Each parseInt or parseFloat throws NumberFormatException on text that isn't
                    // a number. That ends the read loop, and startSocket reports DISCONNECTED, so
                    // one bad field drops the connection.
                    TheApp.mHostSpanWidth = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_HOST_SPAN_WIDTH_TAG));
                    TheApp.mHostCenterDegress = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_HOST_CENTER_DEGREE_TAG));
                    TheApp.mHostCenterDegress2 = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_HOST_CENTER_DEGREE_2_TAG));
                    TheApp.mProjectRtspUrl = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_WEBCAM_CONNECTED_TAG);
                    TheApp.parseManualFaceSetting(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_MANUAL_FACE_SETTINGS_TAG));
                    TheApp.mClientConnectPassword = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_CLIENT_CONNECT_PASSWORD_TAG);
                    TheApp.mSeperatorColor = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_SEPERATOR_COLOR_TAG));
                    TheApp.mSeperatorWidth = Float.parseFloat(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_SEPERATOR_WIDTH_TAG));
                    TheApp.mZoomInFixRatio = Float.parseFloat(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_AUTO_ZOOM_IN_RATIO_TAG));
                    TheApp.mZoomInSizeInView = Float.parseFloat(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_AUTO_ZOOM_IN_VIEW_RATIO_TAG));
                    // With equalsIgnoreCase, any value other than "1" counts as false, a missing
                    // tag included. Other flags below compare with "true" in the same way.
                    TheApp.mAutoSwitchToProjectWhileDetectUVC = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_AUTO_SWITCH_TO_PROJECT_MODE_BY_UVC_TAG).equalsIgnoreCase("1");
                    TheApp.mAutoSwitchToProjectWhileDetectWirelessProject = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_AUTO_SWITCH_TO_PROJECT_MODE_BY_WIRELESS_TAG).equalsIgnoreCase("1");
                    TheApp.mAutoHideUVCWhenDetectWirelessProjection = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_WIRELESS_PROJECT_OVER_UVC_TAG).equalsIgnoreCase("1");
                    // Parsing as float before the cast lets a decimal value through; for example,
                    // "30.5" becomes 30.
                    TheApp.mRecordCutoffTimeInSecond = (int)Float.parseFloat(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_AUTO_CUTOFF_TIME_IN_SECOND_TAG));
                    TheApp.mAutoStopRecordingTimeInHour = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_AUTO_STOP_RECORD_IN_HOURS_TAG));
                    TheApp.mStandaloneMeetingMode = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_STANDALONE_METTING_MODE_TAG).equalsIgnoreCase("true");
                    TheApp.mUseMLKitForFaceDetection = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_USE_MLKIT_FACE_DETECT_TAG).equalsIgnoreCase("true");
                    TheApp.mUseFrontLen = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_USE_FRONT_LEN_TAG).equalsIgnoreCase("true");
                    TheApp.mPresentationFormat = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_PRESENTATION_FORMAT_TAG));
                    TheApp.mShowFaceDetectSqure = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_SHOW_DETECTED_FACES_TAG).equalsIgnoreCase("1");
                    TheApp.mShowFPSOnScreen = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_SHOW_FPS_ON_SCREEN_TAG).equalsIgnoreCase("1");
                    TheApp.mFaceDetectionTimingForAUTOFACE = Integer.parseInt(
                            TheApp.simpleQueryXML(msgBuf, TheApp.DATA_FACE_DETECT_TIMING_AUTO_FACE_TAG));
                    TheApp.mFaceDetectionTimingForOTHERS = Integer.parseInt(
                            TheApp.simpleQueryXML(msgBuf, TheApp.DATA_FACE_DETECT_TIMING_OTHERS_TAG));
                    TheApp.mCameraFrameIntervalFrontend = Integer.parseInt(
                            TheApp.simpleQueryXML(msgBuf, TheApp.DATA_CAMERA_FRAME_INTERVAL_FRONT_TAG));
                    TheApp.mCameraFrameIntervalBackend = Integer.parseInt(
                            TheApp.simpleQueryXML(msgBuf, TheApp.DATA_CAMERA_FRAME_INTERVAL_BACK_TAG));
                    TheApp.mAutoAdjustDOAByFaceDetect = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_AUTO_ADJUST_DOA_ACCR_FACE_DETECT_TAG).equalsIgnoreCase("true");
                    TheApp.mTimeForDOADetermine = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_TIME_FOR_DOA_DETERMINE_TAG));
                    TheApp.mMLMinFaceDetewctSizeRatio = Float.parseFloat(
                            TheApp.simpleQueryXML(msgBuf, TheApp.DATA_ML_MIN_FACE_DETECT_SIZE_SCALE_TAG));
                    TheApp.mDoaAdjustOffsetDegree = Integer.parseInt(
                            TheApp.simpleQueryXML(msgBuf, TheApp.DATA_DOA_ADJUST_OFFSET_VALUE_TAG));
                    TheApp.mDelayTimeToAccpetFaceReduce = Integer.parseInt(
                            TheApp.simpleQueryXML(msgBuf, TheApp.DATA_DELAY_TIME_TO_ACCEPT_FACE_REDUCE_TAG));
                    TheApp.mAgedTimeToRemoveDOASpeaker = Integer.parseInt(
                            TheApp.simpleQueryXML(msgBuf, TheApp.DATA_AGED_TIME_TO_REMOVE_DOA_IN_MINISECOND_TAG));
                    TheApp.mShowDOAOnScreen = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_SHOW_DOA_ON_SCREEN_TAG).equalsIgnoreCase("1");
                    TheApp.mToleranceDegreeBeConsiderToBeSame = Integer.parseInt(
                            TheApp.simpleQueryXML(msgBuf, TheApp.DATA_TOLERANCE_DEGREE_TO_CONSIDER_SAME_TAG));
                    TheApp.mOnlyDetectFaceBeforeConfirmDOA = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_DETECT_FACE_TO_CONSIDER_NERW_DOA_TAG).equalsIgnoreCase("true");
                    TheApp.mGenerateDemoDOAWhenPhysicalDOAIsNotAvailable = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_DEMO_AUTO_GENERATE_DOA_TAG).equalsIgnoreCase("true");
                    TheApp.mTimingToGetPhysicalDOA = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_TIME_FOR_PHYSICAL_GET_DOA_TAG));
                    TheApp.mFaceDegreeTolereanceToConsiderSameFace = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_TOLERANCE_FACE_CENTER_DEGREE_TO_CONSIDER_SAME_TAG));
                    TheApp.mFaceDegreeTolereanceToStartAnimation  = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_TOLERANCE_FACE_CENTER_DEGREE_TO_START_ANIMATION_TAG));
                    TheApp.mOnlyAllowSingleConnection = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_ONLY_ALLOW_SINGLE_CONNECTION_TAG).equalsIgnoreCase("1");
                    TheApp.mAnimationForAutoLegacyMode = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_ANIMATION_FOR_AUTO_LEGACY_TAG).equalsIgnoreCase("true");
                    TheApp.mShowCPUTemperture = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_SHOW_CPU_TEMPERATURE_TAG).equalsIgnoreCase("1");
                    TheApp.mIgnoreAutoFaceCenterDegree = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_IGNORE_AUTO_FACE_CENTER_DEGREE_TAG));
                    TheApp.mIgnoreAutoFaceRadius = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_IGNORE_AUTO_FACE_RADIUS_TAG));
                    TheApp.mAutoUpdateOption = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_AUTO_UPDATE_OPTION_TAG));
                    TheApp.mPackageVersionCode = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_PACKAGE_VERSION_CODE_TAG));
                    TheApp.mScamModelNumber = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_SCAM_MODEL_NUMBER_TAG));
                    TheApp.mFovBlockCenterDegree = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_FOV_BLOCK_CENTER_DEGREE_TAG));
                    TheApp.mFovBlockRadius = Integer.parseInt(TheApp.simpleQueryXML(msgBuf, TheApp.DATA_FOV_BLOCK_RADIUS_TAG));
                }
                else if (TheApp.simpleQueryXML(msgBuf, TheApp.REQUEST_COMMAND_TAG).equalsIgnoreCase(TheApp.COMMAND_GET_CONNECTION_INFO_TAG)) {
                    // USB Host storage:
                    TheApp.mStorageConnectionStatus = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_USB_STORAGE_CONNECTED_TAG).equalsIgnoreCase("true");
                    // Touch Projection
                    TheApp.mProjectionClientStatus = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_PEOJECTION_CONNECTED_TAG).equalsIgnoreCase("true");
                    // Mouse keyboard
                    TheApp.mMouseKeyboardConnectionStatus = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_KEYBOARD_MOUSE_CONNECTED_TAG).equalsIgnoreCase("true");
                    // Recording status
                    TheApp.mVideoRecordingIsStarted = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_VIDEO_RECORDING_STARTED_TAG).equalsIgnoreCase("true");
                    // Mic mute status
                    TheApp.mMicIsMuted = TheApp.simpleQueryXML(msgBuf, TheApp.DATA_AUDIO_MUTED_STATUS_TAG).equalsIgnoreCase("true");
                    // Notify information update.
                    ((TheApp) getApplication()).exObservable.notifyObserver(EXObservable.CONNECTEDDEVICE);
                }
                else if (TheApp.simpleQueryXML(msgBuf, TheApp.REQUEST_COMMAND_TAG).equalsIgnoreCase(TheApp.COMMAND_GET_DETECT_FACE_INFO_TAG))
                {
                    // Face angles come in tags A1, A2 and so on. The loop reads them in order and
                    // stops at the first tag whose value is empty.
                    String queryTag = "";
                    String value = "";
                    int faceCntr = 1;
                    while (true)
                    {
                        queryTag = String.format("A%d", faceCntr);
                        value = TheApp.simpleQueryXML(msgBuf, queryTag);
                        if (value.isEmpty())
                        {
                            break;
                        }
                        faceCntr++;
                        // Each angle is appended to TheApp.mDetectedFaceCenterDegree; the list
                        // isn't cleared here.
                        TheApp.mDetectedFaceCenterDegree.add(Integer.parseInt(value));
                    }
                    // Cleared only after all angles are added. A value that isn't a number throws
                    // before this point, so the flag then stays unchanged.
                    TheApp.mWaitForGetDetectFaceInfo = false;
                }
                else if (TheApp.simpleQueryXML(msgBuf, TheApp.REQUEST_COMMAND_TAG).equalsIgnoreCase(TheApp.COMMAND_GET_ACCESS_POINT_LIST))
                {

                }
            }
        }
    }
}
