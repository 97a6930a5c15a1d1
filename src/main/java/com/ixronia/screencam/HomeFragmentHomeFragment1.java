/*
 * Drives the live control screen for a connected device: it shows the device SSID and current
 * Wi-Fi, plays a looping demo clip for the current drawing mode, and turns icon taps into XML
 * commands written to the device socket. While the fragment is resumed it polls for connection
 * info every few seconds and listens on the app-wide observable, and both stop in onPause. Icons
 * flip at once on tap, and each CONNECTEDDEVICE notification then resets them from the shared
 * TheApp state. Recording and screenshot commands are sent only while
 * TheApp.mStorageConnectionStatus is true, and each is followed one second later by a request for
 * the recording file list.
 */
package com.ixronia.screencam;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.ixronia.screencam.utils.EXNumber;
import com.ixronia.screencam.utils.EXObservable;

import java.util.Observable;
import java.util.Observer;

public class HomeFragmentHomeFragment1 extends Fragment implements Observer {
    public HomeFragmentHome mParent;
    /**
     * Runs the connection-info poll; the same instance both posts and removes runnableRequire, so
     * timerRequire can cancel what it scheduled.
     */
    private Handler mHandlerRequire = new Handler();
    private View contentView;
    private ScrollView mScrollView;
    private VideoView mVideoView;
    private ImageView mImageView, mImageView2, mImageView3;
    /**
     * Local copies of the recording and mute state that choose the icons; TheApp holds the values
     * that count, and update overwrites these from it.
     */
    private boolean videoRecordingIsStarted = false;
    private boolean micIsMuted = false;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment gives no view unless one was set up for it, so the fragment's own
        // layout is inflated in that case and kept in contentView for the later findViewById
        // calls.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null)
            contentView = inflater.inflate(R.layout.home_fragment_home_fragment1, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView; contentView is already set by this
        // point, and onResume and the click handlers depend on these fields being non-null.
        mScrollView = contentView.findViewById(R.id.scrollView);
        mVideoView = contentView.findViewById(R.id.videoViewMode);

        mImageView = contentView.findViewById(R.id.imageViewIcon);
        mImageView2 = contentView.findViewById(R.id.imageViewIcon2);
        mImageView3 = contentView.findViewById(R.id.imageViewIcon3);

        TextView textView = contentView.findViewById(R.id.textViewCap);
        // Reads the selected device straight from TheApp, so a device must have been chosen before
        // this screen is shown.
        textView.setText(TheApp.mSelectedDevice.ssid);

        textView = contentView.findViewById(R.id.textViewCap2);
        // The connectedwifi string is a format pattern, and the current Wi-Fi name is placed into
        // it.
        textView.setText(String.format(getString(R.string.connectedwifi), TheApp.mCurrentWiFi));

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set in the prepared callback, which showVideo's setVideoURI triggers,
                // so every newly loaded clip repeats until another one is loaded.
                mp.setLooping(true);
            }
        });
        mImageView.setOnClickListener(onClickListener);
        mImageView2.setOnClickListener(onClickListener);
        mImageView3.setOnClickListener(onClickListener);
        contentView.findViewById(R.id.imageViewVolumeDown).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.imageViewVolumeUp).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.textViewCap5).setOnClickListener(onClickListener);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The first poll fires 2 s after resume, and the observer is registered before showVideo
        // so that no CONNECTEDDEVICE update is missed while the screen is visible.
        timerRequire(true);
        ((TheApp) getActivity().getApplication()).exObservable.addObserver(this);
        this.showVideo();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending poll and unregisters, so neither the socket poll nor update runs
        // against this fragment while it is paused.
        timerRequire(false);
        ((TheApp) getActivity().getApplication()).exObservable.deleteObserver(this);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageViewIcon:
                    if (TheApp.mStorageConnectionStatus) {
                        String strCommand;
                        // The command depends on the shared flag before the tap: a recording in
                        // progress gets a stop command, anything else a start command.
                        strCommand = TheApp.mVideoRecordingIsStarted ? TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_STOP_VIDEO_RECORDING_TAG)
                                : TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_START_VIDEO_RECORDING_TAG);
                        TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
                        // Only a stop is followed by a file-list request; after 1000 ms the device
                        // is asked again, which presumably lets the new file show up in the list.
                        if (TheApp.mVideoRecordingIsStarted) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_GET_RECORDING_FILE_LIST_TAG);
                                    TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
                                }
                            }, 1000);
                       }
                       // The icon flips at once from the pre-click state.
                       // TheApp.mVideoRecordingIsStarted is not changed here, and the next update
                       // for CONNECTEDDEVICE overwrites the local flag from it.
                       videoRecordingIsStarted = !TheApp.mVideoRecordingIsStarted;
                       if (videoRecordingIsStarted)
                           mImageView.setImageResource(R.mipmap.stop_recording);
                       else
                           mImageView.setImageResource(R.mipmap.recording_enable);
                  }
            	    break;
                case R.id.imageViewIcon2:
                    // With storage disconnected the tap does nothing: no command is sent and the
                    // icon is unchanged.
                    if (TheApp.mStorageConnectionStatus) {
                        final String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_START_SCREEN_CAPTURE_TAG);
                        TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_GET_RECORDING_FILE_LIST_TAG);
                                TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
                            }
                        }, 1000);
                    }
                    break;
                case R.id.imageViewIcon3: {
                        // Builds the mute request, then appends the audio-muted status: "0" when
                        // the mic is muted now (unmute) and "1" otherwise. Unlike recording and
                        // screenshot, this case is not gated on storage status.
                        String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_MUTE_MIC_TAG);
                        strCommand = TheApp.mMicIsMuted ? TheApp.simpleCreateXML(strCommand, TheApp.DATA_AUDIO_MUTED_STATUS_TAG, "0") : TheApp.simpleCreateXML(strCommand, TheApp.DATA_AUDIO_MUTED_STATUS_TAG, "1");
                        TheApp.mSocketClientService.socketWrite(strCommand.getBytes());

                        // As with recording, the icon shows the hoped-for state before any reply
                        // arrives, and the next CONNECTEDDEVICE update resets it from
                        // TheApp.mMicIsMuted.
                        micIsMuted = !TheApp.mMicIsMuted;
                        if (micIsMuted)
                            mImageView3.setImageResource(R.mipmap.mute);
                        else
                            mImageView3.setImageResource(R.mipmap.mute_disable);
                    }
                    break;
                case R.id.imageViewVolumeDown: {
                    String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_SET_SPEAKER_VOLUME_DOWN_TAG);
                    TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
                }
                break;
                case R.id.imageViewVolumeUp: {
                    String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_SET_SPEAKER_VOLUME_UP_TAG);
                    TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
                }
                break;
               case R.id.textViewCap5: {
                    // mParent is a public field set from outside this class, and it must be
                    // assigned before this caption can be tapped.
                    mParent.switchFragment(1);
                }
                break;
            }
        }
    };
    /**
     * Observer callback. Only CONNECTEDDEVICE refreshes the icons; every other value is ignored.
     */
    public void update(Observable o, Object arg) {
        // The notification argument is turned into a string and parsed to an int, so an argument
        // whose text equals the CONNECTEDDEVICE value is handled whatever its type.
        switch (EXNumber.toInt(String.valueOf(arg))) {
            case EXObservable.CONNECTEDDEVICE:
                // The icon changes are posted with runOnUiThread, so update can be called from any
                // thread without touching views off the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Copies the shared state into the local flags so the next tap flips from
                        // what the device last reported.
                        videoRecordingIsStarted = TheApp.mVideoRecordingIsStarted;
                        micIsMuted = TheApp.mMicIsMuted;
                        if (TheApp.mStorageConnectionStatus) {
                            if (videoRecordingIsStarted)
                                mImageView.setImageResource(R.mipmap.stop_recording);
                            else
                                mImageView.setImageResource(R.mipmap.recording_enable);
                            // When storage is disconnected both capture icons switch to their
                            // disabled images, but the mute icon still follows micIsMuted.
                            mImageView2.setImageResource(R.mipmap.screenshot_enable);
                        } else {
                            mImageView.setImageResource(R.mipmap.recording_disabled);
                            mImageView2.setImageResource(R.mipmap.screenshot_disabled);
                        }
                        if (micIsMuted)
                            mImageView3.setImageResource(R.mipmap.mute);
                        else
                            mImageView3.setImageResource(R.mipmap.mute_disable);
                    }
                });
                break;
        }
    }

    /**
     * Sends a connection-info request and then posts itself again, so after a resume at t = 0
     * requests go out at 2 s, 7 s, 12 s and so on until onPause removes it.
     */
    private Runnable runnableRequire = new Runnable() {
        @Override
        public void run() {
            String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_GET_CONNECTION_INFO_TAG);
            TheApp.socketWrite(strCommand.getBytes());
            mHandlerRequire.postDelayed(this, 5000);
        }
    };

    /**
     * true schedules the first run after 2000 ms, and false removes every pending post of
     * runnableRequire from mHandlerRequire.
     */
    private void timerRequire(boolean running) {
        if (running)
            mHandlerRequire.postDelayed(runnableRequire, 2000);
        else
            mHandlerRequire.removeCallbacks(runnableRequire);
    }

    private void showVideo() {
        String strUri;
        switch (TheApp.mCurrentDrawingMode) {
            case MODE_AUTO_FOV:
                ((TextView) contentView.findViewById(R.id.textViewCap4)).setText(getString(R.string.autofov));
                strUri="android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_fov;
                break;
            case MODE_AUTO_FACE_2:
                    ((TextView) contentView.findViewById(R.id.textViewCap4)).setText(getString(R.string.simple2));
                    strUri="android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_face2;
                    break;
            case MODE_AUTO_FACE:
                ((TextView) contentView.findViewById(R.id.textViewCap4)).setText(getString(R.string.simple));
                strUri="android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_face;
                break;
            case MODE_AUTO_LEGENCY:
                ((TextView) contentView.findViewById(R.id.textViewCap4)).setText(getString(R.string.classic));
                strUri="android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_legency;
                break;
            case MODE_AUTO_LEGENCY_WITH_HOST:
                ((TextView) contentView.findViewById(R.id.textViewCap4)).setText(getString(R.string.host));
                strUri="android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_legency_with_host;
                break;
            case MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION:
                ((TextView) contentView.findViewById(R.id.textViewCap4)).setText(getString(R.string.projection));
                strUri="android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_legency_with_wireless_projection;
                break;
            case MODE_MANUAL_FACE:
                ((TextView) contentView.findViewById(R.id.textViewCap4)).setText(getString(R.string.manual));
                strUri="android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_manual_face;
                break;
            case MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION_LARGE:
                ((TextView) contentView.findViewById(R.id.textViewCap4)).setText(getString(R.string.projection_2));
                strUri="android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_wireless_projection_large;
                break;
            case MODE_POROJECT_RTSP:
                ((TextView) contentView.findViewById(R.id.textViewCap4)).setText(getString(R.string.ipcam));
                strUri="android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_project_rtsp;
                break;
            // Modes not listed here use the simple caption with the legency clip.
            default:
                ((TextView) contentView.findViewById(R.id.textViewCap4)).setText(getString(R.string.simple));
                strUri="android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_legency;
                break;
        }

        // Setting a new URI makes the VideoView prepare again, which in turn triggers the looping
        // listener before playback starts.
        mVideoView.setVideoURI(Uri.parse(strUri));
        mVideoView.start();
    }
    /**
     * A public hook for replaying the clip and caption after TheApp.mCurrentDrawingMode changes
     * while the fragment is on screen.
     */
    public void refresh() {
        this.showVideo();
    }

    class FileInfo {
        String name;
        String path;
        String date;
        String size;
    }
}
