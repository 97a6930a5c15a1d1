/*
 * Lets the user pick a camera drawing mode, shows a looping preview video for it, and sends the
 * choice to the device as XML through TheApp.socketWrite. Tapping a mode icon only calls showMode,
 * which sets captions, icons and the numeric mMode. Apply calls sendSetupDrawingMode, which stores
 * the mode in TheApp.mCurrentDrawingMode, sends it and opens that mode's editor. Each editor lays
 * draggable bands (GestureSection objects) over a camera image, which is requested again 1 s after
 * every reply while the editor is open. The image's width stands for 180 degrees, its top half for
 * 0–180 and its bottom half for 180–360, so adjustPosition splits a band into as many as four
 * views when it runs past a row end. Drags and slider changes restart a 1 s timer whose runnable
 * sends the band geometry and copies it into TheApp's static fields, and the next editor opening
 * reads those fields back.
 */
package com.ixronia.screencam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.ixronia.screencam.utils.EXNumber;
import com.ixronia.screencam.utils.EXObservable;
import com.ixronia.screencam.view.LockableScrollView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an Observer on TheApp's exObservable between onResume and onPause, and set as the
 * touch listener of every band view and delete icon it creates, so one onTouch serves all of them.
 */
public class HomeFragmentHomeFragment2 extends Fragment implements Observer, View.OnTouchListener {
    /**
     * Cap on manual sections. Sixteen GestureSection objects are pre-built in onActivityCreated,
     * detection copies at most this many face degrees, and the participant slider's max of 15
     * allows at most 16 participants.
     */
    private static final int MANUALSIZE = 16;
    /**
     * Holds the inflated layout from onCreateView. Every findViewById in onActivityCreated and in
     * the delayed editor runnables goes through it, so onCreateView must have run first.
     */
    private View contentView;
    private RelativeLayout mRelativeLayoutApply;
    private VideoView mVideoView;
    private LinearLayout mLinearLayoutHostOrManual;
    private RelativeLayout mRelativeLayoutSeekBarOne;
    private LinearLayout mLinerLayoutSeekBarParticipant;
    private LinearLayout mLinerLayoutIPCam;
    private RelativeLayout mRelativeLayoutHost;
    private ImageView mImageViewHostShow;
    private EditText mEditTextIPCam;
    private ImageView mImageViewClassic;
    private ImageView mImageViewSimple;
    private ImageView mImageViewSimple2;
    private ImageView mImageViewHost;
    private ImageView mImageViewProjection;
    private ImageView mImageViewProjectionLarge;
    private ImageView mImageViewManual;
    private ImageView mImageViewIPCam;
    private ImageView mImageViewAutoFOV;
    private SeekBar mSeekBarOne;
    private SeekBar mSeekBarParticipant;
    private TextView mTextViewParticipantNumber;
    private Button mButtonApply;
    private LinearLayout mLinerLayoutProgress;
    /**
     * onTouch calls setScrollingEnabled(false) on it at ACTION_DOWN and true again at ACTION_UP,
     * so scrolling is switched off for the length of a band drag.
     */
    private LockableScrollView mScrollView;
    private TextView mTextViewCap2;
    private TextView mTextViewCap3;
    private ImageButton mImageButtonFullScreen;

    private int[] mLocation = new int[2];
    /**
     * Pixel width of mRelativeLayoutHost, read in the delayed runnables of showOneSetting and
     * showManualSetting. It stands for 180 degrees, so one degree is mWidth / 180 px; with 900 px
     * that is 5 px per degree. It stays 0 until one of those runnables has run.
     */
    private int mWidth;
    /**
     * Host area height, also read in the delayed runnables. Every band row is mHeight / 2 tall,
     * and the lower row starts at a top margin of mHeight / 2.
     */
    private int mHeight;

    /**
     * Raw X of the previous touch event. ACTION_DOWN seeds it and ACTION_MOVE applies xx - _xDelta
     * before storing xx, so each move shifts a band only by the step since the last event.
     */
    private int _xDelta;

    /**
     * Numeric mode code from 1 to 9 set by showMode. It is sent as DATA_DRAWING_MODE and is what
     * sendSetupDrawingMode switches on, so the numbers in both switches must stay in step.
     */
    private int mMode;

    /**
     * Owning fragment, used for switchFragment(0) on Back and refreshFragment1 after a send. It
     * must be set before Apply, Back or a detection reply is handled, because it is dereferenced
     * with no null check.
     */
    public HomeFragmentHome mParent;

    /**
     * Carries runnableSendSetupDrawingMode. timerSendSetupDrawingMode removes it before posting,
     * so at most one send is pending at a time.
     */
    private Handler mHandlerSendSetupDrawingMode = new Handler();
    /**
     * Carries runnableRequireCameraRawData under the same remove-then-post rule, so polling never
     * doubles up.
     */
    private Handler mHandlerRequireCameraRawData = new Handler();

    /**
     * The single band used by the face, FOV and host editors. showOneSetting rebuilds its views,
     * the seek listener writes its width, and runnableSendSetupDrawingMode reads its degree and
     * width.
     */
    public GestureSection mGestureSectionOne = new GestureSection();
    /**
     * Filled with MANUALSIZE empty sections in onActivityCreated and never shrunk here. Index i is
     * participant i + 1, and only the first count entries get views from createTextViewMultiple.
     */
    public ArrayList<GestureSection> mGestureSectionMultiple = new ArrayList<GestureSection>();
    /**
     * Never added to a layout. It holds the delete mipmap only so its intrinsic width and height
     * can be read when placing the delete icons in createTextViewMultiple and adjustPosition.
     */
    private ImageView mImageViewScale;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * A plain Fragment built without a layout id returns null from super.onCreateView, so the
     * layout is inflated here instead. Passing false for attachToRoot leaves adding the view to
     * the fragment manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.home_fragment_home_fragment2, container, false);
        }

        return contentView;
    }

    /**
     * Looks up every view, wires the click, slider and detection listeners, and pre-builds the
     * sixteen manual sections. It runs before onResume, so showMode there finds all views set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mScrollView = contentView.findViewById(R.id.scrollView);
        mRelativeLayoutApply = contentView.findViewById(R.id.relativeLayoutApply);
        mLinearLayoutHostOrManual = contentView.findViewById(R.id.linearLayoutHostOrManual);
        mRelativeLayoutSeekBarOne = contentView.findViewById(R.id.relativeLayoutSeekBarOne);
        mLinerLayoutSeekBarParticipant = contentView.findViewById(R.id.linerLayoutSeekBarParticipant);
        mLinerLayoutIPCam = contentView.findViewById(R.id.linerLayoutIPCam);
        mLinerLayoutProgress = contentView.findViewById(R.id.linerLayoutProgress);
        mTextViewCap2 = contentView.findViewById(R.id.textViewCap2);
        mTextViewCap3 = contentView.findViewById(R.id.textViewCap3);
        mEditTextIPCam = contentView.findViewById(R.id.editTextIPCam);
        mVideoView = contentView.findViewById(R.id.videoViewMode);
        mButtonApply = contentView.findViewById(R.id.buttonApply);
        mRelativeLayoutHost = contentView.findViewById(R.id.relativeLayoutHost);
        mImageViewHostShow = contentView.findViewById(R.id.imageViewHostShow);
        mSeekBarOne = contentView.findViewById(R.id.seekBarOne);
        mSeekBarParticipant = contentView.findViewById(R.id.seekBarParticipant);
        mTextViewParticipantNumber = contentView.findViewById(R.id.textViewParticipantNumber);
        mImageViewClassic = contentView.findViewById(R.id.imageViewClassic);
        mImageViewSimple = contentView.findViewById(R.id.imageViewSimple);
        mImageViewSimple2 = contentView.findViewById(R.id.imageViewSimple2);
        mImageViewHost = contentView.findViewById(R.id.imageViewHost);
        mImageViewProjection = contentView.findViewById(R.id.imageViewProjection);
        mImageViewProjectionLarge = contentView.findViewById(R.id.imageViewProjection2);
        mImageViewManual = contentView.findViewById(R.id.imageViewManual);
        mImageViewIPCam = contentView.findViewById(R.id.imageViewIPCam);
        mImageViewAutoFOV = contentView.findViewById(R.id.imageViewAutoFOV);
        mImageButtonFullScreen = contentView.findViewById(R.id.imageButtonFullScreen);

        mButtonApply.setOnClickListener(onClickListener);
        mImageViewClassic.setOnClickListener(onClickListener);
        mImageViewSimple.setOnClickListener(onClickListener);
        mImageViewSimple2.setOnClickListener(onClickListener);
        mImageViewHost.setOnClickListener(onClickListener);
        mImageViewProjection.setOnClickListener(onClickListener);
        mImageViewProjectionLarge.setOnClickListener(onClickListener);
        mImageViewManual.setOnClickListener(onClickListener);
        mImageViewIPCam.setOnClickListener(onClickListener);
        mImageViewAutoFOV.setOnClickListener(onClickListener);
        contentView.findViewById(R.id.imageViewBack).setOnClickListener(onClickListener);

        // Loops the preview clip, so the video that showMode starts keeps playing until another
        // mode's URI replaces it.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });

        // Opens FullScreenActivity. showManualSetting makes this button visible only in manual
        // face mode, and hides it again when the editor closes.
        mImageButtonFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FullScreenActivity.class);
                startActivity(intent);
            }
        });

        // Progress 0 to 15 maps to 1 to 16 participants, because the label and the rebuild both
        // use progress + 1. That keeps index access into the 16-entry mGestureSectionMultiple in
        // range.
        mSeekBarParticipant.setMax(15);
        mSeekBarParticipant.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean b) {
                // Runs the rebuild through runOnUiThread. A section's views are created only when
                // null, so they are cleared first; the rebuild then sizes bands for the new count,
                // 90 degrees for up to 8 participants and 45 degrees for more.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTextViewParticipantNumber.setText(String.format("%d", progress + 1));

                        for (GestureSection gestureSection : mGestureSectionMultiple) {
                            if (gestureSection.textViewDown != null) {
                                mRelativeLayoutHost.removeView(gestureSection.textViewUp);
                                gestureSection.textViewUp = null;
                            }
                            if (gestureSection.textViewDown2 != null) {
                                mRelativeLayoutHost.removeView(gestureSection.textViewUp2);
                                gestureSection.textViewUp2 = null;
                            }
                            if (gestureSection.textViewDown != null) {
                                mRelativeLayoutHost.removeView(gestureSection.textViewDown);
                                gestureSection.textViewDown = null;
                            }
                            if (gestureSection.textViewDown2 != null) {
                                mRelativeLayoutHost.removeView(gestureSection.textViewDown2);
                                gestureSection.textViewDown2 = null;
                            }
                            if (gestureSection.imageViewRemoveUp != null) {
                                mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveUp);
                                gestureSection.imageViewRemoveUp = null;
                            }
                            if (gestureSection.imageViewRemoveUp2 != null) {
                                mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveUp2);
                                gestureSection.imageViewRemoveUp2 = null;
                            }
                            if (gestureSection.imageViewRemoveDown != null) {
                                mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveDown);
                                gestureSection.imageViewRemoveDown = null;
                            }
                            if (gestureSection.imageViewRemoveDown2 != null) {
                                mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveDown2);
                                gestureSection.imageViewRemoveDown2 = null;
                            }
                        }
                        // Creates progress + 1 sections. A section with no saved degree is placed
                        // right after the one before it, as described in createTextViewMultiple.
                        createTextViewMultiple(progress + 1, (int)(mWidth * mGestureSectionOne.width));

                        // Restarts the 1 s send timer, so the new count and positions reach the
                        // device only after the slider has been still for a second.
                        timerSendSetupDrawingMode(true);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Asks the device for the faces it currently detects and, when any come back, makes them
        // the manual face list and applies the current mode.
        contentView.findViewById(R.id.buttonDetection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A worker thread is used because the reply is waited for with Thread.sleep. Every
                // view change inside is sent back through runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        // The list is cleared and the wait flag raised before the request goes
                        // out, so an old list is not taken as the reply. The loop below ends once
                        // mWaitForGetDetectFaceInfo turns false.
                        TheApp.mDetectedFaceCenterDegree.clear();
                        TheApp.mWaitForGetDetectFaceInfo = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLinerLayoutProgress.bringToFront();
                                mLinerLayoutProgress.setVisibility(View.VISIBLE);
                            }
                        });
                        sendGetCurrentDetctedFaceInfo();

                        // Polls every 100 ms. The loop breaks when waitTime reaches 16, about 1.6
                        // s, and the toast reports the timeout.
                        int waitTime = 0;
                        while (TheApp.mWaitForGetDetectFaceInfo) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            waitTime++;
                            if (waitTime > 15) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "Fail to connect to SCam! Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            }
                        }
                        // Hides the progress overlay on both the reply and the timeout path.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLinerLayoutProgress.setVisibility(View.INVISIBLE);
                            }
                        });

                        // Only a non-empty list replaces the manual degrees, so an empty reply
                        // leaves the previous list in place.
                        if (TheApp.mDetectedFaceCenterDegree.size() > 0) {
                            TheApp.mManualFaceCenterDegress.clear();
                            for (int i = 0; i < TheApp.mDetectedFaceCenterDegree.size(); i++) {
                                // Copies at most MANUALSIZE entries; with 20 detected faces only
                                // indexes 0 to 15 are kept.
                                if (i < MANUALSIZE) {
                                    TheApp.mManualFaceCenterDegress.add(TheApp.mDetectedFaceCenterDegree.get(i));
                                } else {
                                    break;
                                }
                            }

                            // sendSetupDrawingMode changes views, so it is run on the UI thread.
                            // It sends whichever mode mMode holds at that moment.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendSetupDrawingMode();
                                }
                            });
                        }
                    }
                }.start();
            }
        });


        // Fills the list up to MANUALSIZE once, so createTextViewMultiple and onTouch can index
        // sections 0 to 15 without checking bounds.
        for (int i=0; i<MANUALSIZE; i++) {
            GestureSection gestureSection = new GestureSection();
            mGestureSectionMultiple.add(gestureSection);
        }

        // Loaded only to read the delete icon's intrinsic size later; this ImageView is not shown.
        mImageViewScale = new ImageView(getActivity());
        mImageViewScale.setImageResource(R.mipmap.delete);
    }

    /**
     * Subscribes to device events while visible, then redraws the mode screen from
     * TheApp.mCurrentDrawingMode. showMode closes every editor, so a resumed screen always starts
     * on the Apply panel.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((TheApp)getActivity().getApplication()).exObservable.addObserver(this);

        showMode(TheApp.mCurrentDrawingMode);
    }

    /**
     * Stops receiving GOTCAMERARAW, which ends the polling chain after at most one more request,
     * and drops any band send that has not fired yet.
     */
    @Override
    public void onPause() {
        super.onPause();

        ((TheApp)getActivity().getApplication()).exObservable.deleteObserver(this);

        timerSendSetupDrawingMode(false);
    }

    /**
     * Cancels a pending camera request before the fragment goes away, since onPause leaves that
     * handler's post in place.
     */
    @Override
    public void onDestroy() {
        timerRequireCameraRawData(false);

        super.onDestroy();
    }

    /// Observerable
    @Override
    public void update(Observable o, Object arg) {
        // GOTCAMERARAW shows the latest camera bitmap and then asks again 1 s later. Polling
        // continues only while replies keep arriving and the timer is not cancelled.
        int command = EXNumber.toInt(String.valueOf(arg));
        // The notification argument is turned to text and then to an int before it is compared
        // with the EXObservable command codes.
        switch (command) {
            case EXObservable.GOTCAMERARAW:
                // The bitmap is set through runOnUiThread, as view changes must happen on the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImageViewHostShow.setImageBitmap(TheApp.mSocketClientService.mRawBitmap);
                    }
                });
                timerRequireCameraRawData(true);
                break;
            default:
                break;
        }
    }

    /**
     * Resets every sub-panel, icon and the Apply caption to the unselected state, then marks the
     * chosen mode and plays its clip. Nothing is sent here; the selection only takes effect when
     * Apply runs sendSetupDrawingMode.
     */
    private void showMode (TheApp.DrawingMode drawingMode) {
        // Closing all three editors first means a mode switch always returns to the Apply panel
        // and stops camera polling.
        showOneSetting(false);
        showManualSetting(false);
        showIPCamSetting(false);

        mImageViewClassic.setImageResource(R.mipmap.classic);
        mImageViewSimple.setImageResource(R.mipmap.simple_1);
        mImageViewSimple2.setImageResource(R.mipmap.simple_2);
        mImageViewHost.setImageResource(R.mipmap.host);
        mImageViewProjection.setImageResource(R.mipmap.projection_1);
        mImageViewProjectionLarge.setImageResource(R.mipmap.projection_2);
        mImageViewManual.setImageResource(R.mipmap.manual);
        mImageViewIPCam.setImageResource(R.mipmap.ip_cam);
        mImageViewAutoFOV.setImageResource(R.mipmap.auto_fov);

        // Restored on every call because the IP cam branch below changes the caption, and
        // sendSetupDrawingMode tells the two IP cam steps apart by this text.
        mButtonApply.setText(getString(R.string.apply));

        // Each branch sets uri, so it is non-null by the time Uri.parse runs.
        String uri = null;

        switch (drawingMode) {
            case MODE_AUTO_LEGENCY:
                mMode = 1;
                mTextViewCap2.setText(getString(R.string.classic));
                mTextViewCap3.setText(getString(R.string.classicdes));
                mImageViewClassic.setImageResource(R.mipmap.classic_selected);
                uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_legency;
                break;
            case MODE_AUTO_FACE:
                mMode = 2;
                mTextViewCap2.setText(getString(R.string.simple));
                mTextViewCap3.setText(getString(R.string.simpledes));
                mImageViewSimple.setImageResource(R.mipmap.simple_1_selected);
                uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_face;
                break;
            case MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION:
                mMode = 3;
                mTextViewCap2.setText(getString(R.string.projection));
                mTextViewCap3.setText(getString(R.string.projectiondes));
                mImageViewProjection.setImageResource(R.mipmap.projection_1_selected);
                uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_legency_with_wireless_projection;
                break;
            case MODE_AUTO_LEGENCY_WITH_HOST:
                mMode = 4;
                mTextViewCap2.setText(getString(R.string.host));
                mTextViewCap3.setText(getString(R.string.hostdes));
                mImageViewHost.setImageResource(R.mipmap.host_selected);
                uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_legency_with_host;
                break;
            case MODE_MANUAL_FACE:
                mMode = 5;
                mTextViewCap2.setText(getString(R.string.manual));
                mTextViewCap3.setText(getString(R.string.manualdes1));
                mImageViewManual.setImageResource(R.mipmap.manual_selected);
                uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_manual_face;
                break;
            // The caption becomes setupipcam here, so the first Apply press opens the URL editor
            // instead of sending.
            case MODE_POROJECT_RTSP: // IP Cam
                mMode = 6;
                mTextViewCap2.setText(getString(R.string.ipcam));
                mTextViewCap3.setText(getString(R.string.ipcamdes));
                mImageViewIPCam.setImageResource(R.mipmap.ip_cam_selected);
                uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_project_rtsp;
                mButtonApply.setText(getString(R.string.setupipcam));
                break;
            case MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION_LARGE:
                mMode = 7;
                mTextViewCap2.setText(getString(R.string.projection_2));
                mTextViewCap3.setText(getString(R.string.projectiondes));
                mImageViewProjectionLarge.setImageResource(R.mipmap.projection_2_selected);
                uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_wireless_projection_large;
                break;
            case MODE_AUTO_FACE_2:
                mMode = 8;
                mTextViewCap2.setText(getString(R.string.simple2));
                mTextViewCap3.setText(getString(R.string.simpledes));
                mImageViewSimple2.setImageResource(R.mipmap.simple_2_selectied);
                uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_face2;
                break;
            case MODE_AUTO_FOV:
                mMode = 9;
                mTextViewCap2.setText(getString(R.string.autofov));
                mTextViewCap3.setText(getString(R.string.thedisplayareawillauto));
                mImageViewAutoFOV.setImageResource(R.mipmap.auto_fov_selected);
                uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_fov;
                break;
            // Any mode missing from this switch falls back to the simple face mode with code 2.
            default:
                mMode = 2;
                mTextViewCap2.setText(getString(R.string.simple));
                mTextViewCap3.setText(getString(R.string.simpledes));
                mImageViewSimple.setImageResource(R.mipmap.simple_selected);
                uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.video_auto_face;
                break;
        }

        // Builds an android.resource URI for the mode's raw clip; the OnPreparedListener set
        // earlier loops it.
        mVideoView.setVideoURI(Uri.parse(uri));
        mVideoView.start();

        // Marks Apply as available again; sendSetupDrawingMode switches it to the unavailable
        // background after a send.
        mButtonApply.setBackgroundResource(R.mipmap.button_background);
    }

    /**
     * Shared by the mode icons, Apply and Back. Mode icons only preview a mode; Apply sends it;
     * Back asks the parent to show fragment 0.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageViewClassic:
                    showMode(TheApp.DrawingMode.MODE_AUTO_LEGENCY);
                    break;
                case R.id.imageViewSimple:
                    showMode(TheApp.DrawingMode.MODE_AUTO_FACE);
                    break;
                case R.id.imageViewSimple2:
                    showMode(TheApp.DrawingMode.MODE_AUTO_FACE_2);
                    break;
                case R.id.imageViewHost:
                    showMode(TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_HOST);
                    break;
                case R.id.imageViewProjection:
                    showMode(TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION);
                    break;
                case R.id.imageViewProjection2:
                    showMode(TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION_LARGE);
                    break;
                case R.id.imageViewManual:
                    showMode(TheApp.DrawingMode.MODE_MANUAL_FACE);
                    break;
                case R.id.imageViewIPCam:
                    showMode(TheApp.DrawingMode.MODE_POROJECT_RTSP);
                    break;
                case R.id.imageViewAutoFOV:
                    showMode(TheApp.DrawingMode.MODE_AUTO_FOV);
                    break;
                case R.id.buttonApply:
                    sendSetupDrawingMode();
                    break;
                case R.id.imageViewBack:
                    mParent.switchFragment(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the chosen mode in TheApp.mCurrentDrawingMode, builds a setup command carrying the
     * mode code plus mode-specific data, sends it, and opens the editor that mode uses.
     */
    private void sendSetupDrawingMode() {
        // Both timers are cancelled first, so no band update queued for the old editor fires after
        // the mode changes. Polling restarts only when showOneSetting or showManualSetting opens
        // an editor below.
        timerSendSetupDrawingMode(false);

        timerRequireCameraRawData(false);

        // simpleCreateXML takes the XML built so far as its first argument, so each call adds one
        // tag onto the message.
        String xml = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_SETUP_MODE_TAG);
        xml = TheApp.simpleCreateXML(xml, TheApp.DATA_DRAWING_MODE_TAG, String.valueOf(mMode));

        switch (mMode) {
            case 1:
                TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_LEGENCY;
                break;
            case 2:
                TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_FACE;

                // mCurrentDrawingMode is set before showOneSetting because that method's delayed
                // runnable and createTextViewOne both branch on it.
                showOneSetting(true);
                mTextViewCap3.setText(getString(R.string.byslidingthe));
                break;
            case 3:
                TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION;

                // Opens the two-band editor only when the model number has the
                // with_last_speaker_mode bit clear and the use_two_host_in_project_mode bit set;
                // any other model just sends the mode.
                if ((TheApp.mScamModelNumber & TheApp.with_last_speaker_mode) == 0 && (TheApp.mScamModelNumber & TheApp.use_two_host_in_project_mode) > 0) {
                    showManualSetting(true);
                }
                break;
            case 4:
                TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_HOST;

                // Sends the stored host center and span width, which runnableSendSetupDrawingMode
                // last saved from the host band.
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_HOST_CENTER_DEGREE_TAG, String.format("%d", TheApp.mHostCenterDegress));
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_HOST_SPAN_WIDTH_TAG, String.format("%d", TheApp.mHostSpanWidth));

                showOneSetting(true);
                break;
            case 5:
                TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_MANUAL_FACE;

                showManualSetting(true);

                // Lists the current manual degrees as FaceCount followed by FCD1 to FCDn. With an
                // empty list only FaceCount 0 is sent.
                String xml2 = TheApp.simpleCreateXML("", "FaceCount", String.format("%d", TheApp.mManualFaceCenterDegress.size()));
                for (int i = 0; i < TheApp.mManualFaceCenterDegress.size(); i++) {
                    xml2 = TheApp.simpleCreateXML(xml2, String.format("FCD%d", i + 1), String.format("%d", TheApp.mManualFaceCenterDegress.get(i)));
                }

                // The face list is nested XML sent as the text of one tag, so its markup is
                // escaped. & must be replaced first, or the & in &lt; and the other entities would
                // be escaped again.
                xml2 = xml2.replace("&", "&amp;");
                xml2 = xml2.replace("<", "&lt;");
                xml2 = xml2.replace(">", "&gt;");
                xml2 = xml2.replace("'", "&#x27;");
                xml2 = xml2.replace("\"", "&quot;");

                // The escaped face list becomes the text of DATA_MANUAL_FACE_SETTINGS_TAG inside
                // the outer command.
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_MANUAL_FACE_SETTINGS_TAG, xml2);

                mTextViewCap3.setText(getString(R.string.manualdes2));

                mParent.refreshFragment1();
                break;
            case 6: // IP CAM
                // A two-press flow. With the caption set to setupipcam by showMode, the first
                // press fills the URL box from TheApp.mProjectRtspUrl, changes the caption to
                // apply and returns without sending; the second press sends the typed URL.
                if (mButtonApply.getText().toString().equalsIgnoreCase(getString(R.string.apply))) {
                    TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_POROJECT_RTSP;
                    xml = TheApp.simpleCreateXML(xml, TheApp.DATA_WEBCAM_CONNECTED_TAG, mEditTextIPCam.getText().toString());
                } else {
                    mEditTextIPCam.setText(TheApp.mProjectRtspUrl);
                    mTextViewCap3.setText("");
                    mButtonApply.setText(getString(R.string.apply));
                    showIPCamSetting(true);
                    // Returns before socketWrite, so the first press sends nothing and leaves
                    // mCurrentDrawingMode unchanged.
                    return;
                }
                break;
            case 7:
                TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION_LARGE;
                break;
            case 8:
                TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_FACE_2;

                showOneSetting(true);
                mTextViewCap3.setText(getString(R.string.byslidingthe));
                break;
            case 9:
                TheApp.mCurrentDrawingMode = TheApp.DrawingMode.MODE_AUTO_FOV;
                showOneSetting(true);
                mTextViewCap3.setText(getString(R.string.byslidingthesiderbelowtoset));
                break;
            default:
                break;
        }

        // Every mode that reaches this point sends one setup command; only the first IP cam press
        // returns earlier.
        TheApp.socketWrite(xml.getBytes());

        // Shows Apply as used until showMode resets it on the next mode selection.
        mButtonApply.setBackgroundResource(R.mipmap.button_background_unavailable);

        mParent.refreshFragment1();
    }

    /**
     * Opens or closes the single-band editor used by the face, FOV and host modes. Opening it
     * clears the old overlay views, shows the host image and width slider, builds the band after
     * layout and starts camera polling; closing it brings back the Apply panel.
     */
    private void showOneSetting(boolean show) {
        // All four panels are hidden first, so each branch below makes only its own panels
        // visible.
        mRelativeLayoutApply.setVisibility(View.GONE);
        mLinearLayoutHostOrManual.setVisibility(View.GONE);
        mRelativeLayoutSeekBarOne.setVisibility(View.GONE);
        mLinerLayoutSeekBarParticipant.setVisibility(View.GONE);
        if (show) {
            // Views of the single band and of every manual section are removed because
            // createTextViewOne and createTextViewMultiple build a view only when its field is
            // null. Clearing them forces fresh views sized for the current mHeight and mode.
            if (mGestureSectionOne.textViewUp != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.textViewUp);
                mGestureSectionOne.textViewUp = null;
            }
            if (mGestureSectionOne.textViewUp2 != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.textViewUp2);
                mGestureSectionOne.textViewUp2 = null;
            }
            if (mGestureSectionOne.textViewDown != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.textViewDown);
                mGestureSectionOne.textViewDown = null;
            }
            if (mGestureSectionOne.textViewDown2 != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.textViewDown2);
                mGestureSectionOne.textViewDown2 = null;
            }
            if (mGestureSectionOne.imageViewRemoveUp != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.imageViewRemoveUp);
                mGestureSectionOne.imageViewRemoveUp = null;
            }
            if (mGestureSectionOne.imageViewRemoveUp2 != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.imageViewRemoveUp2);
                mGestureSectionOne.imageViewRemoveUp2 = null;
            }
            if (mGestureSectionOne.imageViewRemoveDown != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.imageViewRemoveDown);
                mGestureSectionOne.imageViewRemoveDown = null;
            }
            if (mGestureSectionOne.imageViewRemoveDown2 != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.imageViewRemoveDown2);
                mGestureSectionOne.imageViewRemoveDown2 = null;
            }
            for (GestureSection gestureSection : mGestureSectionMultiple) {
                if (gestureSection.textViewUp != null) {
                    mRelativeLayoutHost.removeView(gestureSection.textViewUp);
                    gestureSection.textViewUp = null;
                }
                if (gestureSection.textViewUp2 != null) {
                    mRelativeLayoutHost.removeView(gestureSection.textViewUp2);
                    gestureSection.textViewUp2 = null;
                }
                if (gestureSection.textViewDown != null) {
                    mRelativeLayoutHost.removeView(gestureSection.textViewDown);
                    gestureSection.textViewDown = null;
                }
                if (gestureSection.textViewDown2 != null) {
                    mRelativeLayoutHost.removeView(gestureSection.textViewDown2);
                    gestureSection.textViewDown2 = null;
                }
                if (gestureSection.imageViewRemoveUp != null) {
                    mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveUp);
                    gestureSection.imageViewRemoveUp = null;
                }
                if (gestureSection.imageViewRemoveUp2 != null) {
                    mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveUp2);
                    gestureSection.imageViewRemoveUp2 = null;
                }
                if (gestureSection.imageViewRemoveDown != null) {
                    mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveDown);
                    gestureSection.imageViewRemoveDown = null;
                }
                if (gestureSection.imageViewRemoveDown2 != null) {
                    mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveDown2);
                    gestureSection.imageViewRemoveDown2 = null;
                }
            }
            // The host panel and width slider are shown before the delayed runnable runs, so the
            // host area is laid out by the time it is measured.
            mLinearLayoutHostOrManual.setVisibility(View.VISIBLE);
            mRelativeLayoutSeekBarOne.setVisibility(View.VISIBLE);

            // Waits 500 ms so mRelativeLayoutHost has been laid out; getWidth and getHeight return
            // 0 before layout, which would leave mWidth at 0 for every band.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRelativeLayoutHost.getLocationInWindow(mLocation);
                    mWidth = mRelativeLayoutHost.getWidth();
                    mHeight = mRelativeLayoutHost.getHeight();

                    if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_FACE || TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_FACE_2) {
                        // The listener is detached while the max changes, since setMax can clamp
                        // the current progress and fire onProgressChanged, which would move the
                        // band and schedule a send.
                        mSeekBarOne.setOnSeekBarChangeListener(null);
                        // A max of 150 lets progress / 100 reach a width of 1.5, or 270 degrees,
                        // for the face and FOV bands; the host branch below stops at 100, or 180
                        // degrees.
                        mSeekBarOne.setMax(150);
                        mSeekBarOne.setOnSeekBarChangeListener(onSeekBarChangeListener);

                        createTextViewOne(mGestureSectionOne, "", (int)(mWidth * mGestureSectionOne.width));
                        ((TextView)contentView.findViewById(R.id.textViewOneAreaWidth)).setText(getString(R.string.nodetectwidth));
                        ((TextView)contentView.findViewById(R.id.textViewOneFull)).setText("2880");
                    } else if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_FOV) {
                        mSeekBarOne.setOnSeekBarChangeListener(null);
                        mSeekBarOne.setMax(150);
                        mSeekBarOne.setOnSeekBarChangeListener(onSeekBarChangeListener);

                        createTextViewOne(mGestureSectionOne, "", (int)(mWidth * mGestureSectionOne.width));
                        ((TextView)contentView.findViewById(R.id.textViewOneAreaWidth)).setText(getString(R.string.nodetectwidth));
                        ((TextView)contentView.findViewById(R.id.textViewOneFull)).setText("2880");
                    } else {
                        // Host mode keeps the width at or below 180 degrees and shows the host
                        // captions instead of the face captions.
                        mSeekBarOne.setOnSeekBarChangeListener(null);
                        mSeekBarOne.setMax(100);
                        mSeekBarOne.setOnSeekBarChangeListener(onSeekBarChangeListener);

                        createTextViewOne(mGestureSectionOne, "", (int)(mWidth * mGestureSectionOne.width));
                        ((TextView)contentView.findViewById(R.id.textViewOneAreaWidth)).setText(getString(R.string.hostareawidth));
                        ((TextView)contentView.findViewById(R.id.textViewOneFull)).setText(getString(R.string.full));
                    }
                    // Turns the band width back into slider steps; a width of 0.333 gives progress
                    // 33. The listener is attached again by now, so a changed value re-lays out
                    // the band and schedules a send.
                    mSeekBarOne.setProgress((int)(mGestureSectionOne.width * 100));
                }
            }, 500);

            // Starts camera polling; update() keeps it going after every GOTCAMERARAW.
            timerRequireCameraRawData(true);
        } else {
            // Closing shows only the Apply panel and stops polling, which is also how showMode
            // resets the screen.
            mRelativeLayoutApply.setVisibility(View.VISIBLE);

            timerRequireCameraRawData(false);
        }
    }

    /**
     * Opens or closes the multi-band editor used by manual face mode and the two-band projection
     * mode. It clears old overlay views, builds one band per participant after layout, and starts
     * camera polling.
     */
    private void showManualSetting(boolean show) {
        mRelativeLayoutApply.setVisibility(View.GONE);
        mLinearLayoutHostOrManual.setVisibility(View.GONE);
        mRelativeLayoutSeekBarOne.setVisibility(View.GONE);
        mLinerLayoutSeekBarParticipant.setVisibility(View.GONE);
        if (show) {
            if (mGestureSectionOne.textViewUp != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.textViewUp);
                mGestureSectionOne.textViewUp = null;
            }
            if (mGestureSectionOne.textViewUp2 != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.textViewUp2);
                mGestureSectionOne.textViewUp2 = null;
            }
            if (mGestureSectionOne.textViewDown != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.textViewDown);
                mGestureSectionOne.textViewDown = null;
            }
            if (mGestureSectionOne.textViewDown2 != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.textViewDown2);
                mGestureSectionOne.textViewDown2 = null;
            }
            if (mGestureSectionOne.imageViewRemoveUp != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.imageViewRemoveUp);
                mGestureSectionOne.imageViewRemoveUp = null;
            }
            if (mGestureSectionOne.imageViewRemoveUp2 != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.imageViewRemoveUp2);
                mGestureSectionOne.imageViewRemoveUp2 = null;
            }
            if (mGestureSectionOne.imageViewRemoveDown != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.imageViewRemoveDown);
                mGestureSectionOne.imageViewRemoveDown = null;
            }
            if (mGestureSectionOne.imageViewRemoveDown2 != null) {
                mRelativeLayoutHost.removeView(mGestureSectionOne.imageViewRemoveDown2);
                mGestureSectionOne.imageViewRemoveDown2 = null;
            }
            for (GestureSection gestureSection : mGestureSectionMultiple) {
                if (gestureSection.textViewUp != null) {
                    mRelativeLayoutHost.removeView(gestureSection.textViewUp);
                    gestureSection.textViewUp = null;
                }
                if (gestureSection.textViewUp2 != null) {
                    mRelativeLayoutHost.removeView(gestureSection.textViewUp2);
                    gestureSection.textViewUp2 = null;
                }
                if (gestureSection.textViewDown != null) {
                    mRelativeLayoutHost.removeView(gestureSection.textViewDown);
                    gestureSection.textViewDown = null;
                }
                if (gestureSection.textViewDown2 != null) {
                    mRelativeLayoutHost.removeView(gestureSection.textViewDown2);
                    gestureSection.textViewDown2 = null;
                }
                if (gestureSection.imageViewRemoveUp != null) {
                    mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveUp);
                    gestureSection.imageViewRemoveUp = null;
                }
                if (gestureSection.imageViewRemoveUp2 != null) {
                    mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveUp2);
                    gestureSection.imageViewRemoveUp2 = null;
                }
                if (gestureSection.imageViewRemoveDown != null) {
                    mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveDown);
                    gestureSection.imageViewRemoveDown = null;
                }
                if (gestureSection.imageViewRemoveDown2 != null) {
                    mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveDown2);
                    gestureSection.imageViewRemoveDown2 = null;
                }
            }
            mLinearLayoutHostOrManual.setVisibility(View.VISIBLE);
            // Projection mode always uses two bands, so its participant slider stays hidden. This
            // check reads mCurrentDrawingMode right away, so the caller must set it first.
            if (TheApp.mCurrentDrawingMode != TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION) {
                mLinerLayoutSeekBarParticipant.setVisibility(View.VISIBLE);
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRelativeLayoutHost.getLocationInWindow(mLocation);
                    mWidth = mRelativeLayoutHost.getWidth();
                    mHeight = mRelativeLayoutHost.getHeight();

                    if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION) {
                        // Projection builds exactly two bands from mHostCenterDegress and
                        // mHostCenterDegress2, whatever the manual list holds.
                        createTextViewMultiple(2, (int)(mWidth * mGestureSectionOne.width));
                    } else {
                        // Builds one band per saved manual degree. The slider is set to count - 1
                        // because its label shows progress + 1.
                        createTextViewMultiple(TheApp.mManualFaceCenterDegress.size(), (int)(mWidth * mGestureSectionOne.width));
                        mSeekBarParticipant.setProgress(TheApp.mManualFaceCenterDegress.size() - 1);
                    }
                    // Set after setProgress so the label shows the list size; with an empty list
                    // it reads 0.
                    mTextViewParticipantNumber.setText(String.format("%d", TheApp.mManualFaceCenterDegress.size()));
                }
            }, 500);

            // Only manual face mode offers the full-screen view; the close branch hides the button
            // in every mode.
            if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_MANUAL_FACE) {
                mImageButtonFullScreen.setVisibility(View.VISIBLE);
            }

            timerRequireCameraRawData(true);
        } else {
            mRelativeLayoutApply.setVisibility(View.VISIBLE);
            mImageButtonFullScreen.setVisibility(View.INVISIBLE);

            timerRequireCameraRawData(false);
        }
    }

    /**
     * Swaps the preview video for the IP cam URL panel. showMode closes it, and
     * sendSetupDrawingMode opens it on the first IP cam press.
     */
    private void showIPCamSetting(boolean show) {
        if (show) {
            mVideoView.setVisibility(View.GONE);
            mLinerLayoutIPCam.setVisibility(View.VISIBLE);
        } else {
            mVideoView.setVisibility(View.VISIBLE);
            mLinerLayoutIPCam.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the four row views and four markers of the single band if they are missing, sets the
     * band's start degree and width from the values TheApp stores for the current mode, then lays
     * it out with adjustPosition. It needs mHeight and mWidth measured first.
     */
    private void createTextViewOne(final GestureSection gestureSection, String text, int width) {
        // Each pair of band view and marker is built only when the band view is null, so calling
        // this again reuses the views and only updates the geometry.
        if (gestureSection.textViewUp == null) {
            // The starting width is temporary; adjustPosition at the end replaces every width and
            // margin.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, mHeight / 2);
            gestureSection.textViewUp = new TextView(getActivity());
            ((TextView)gestureSection.textViewUp).setText(text);
            ((TextView)gestureSection.textViewUp).setTextColor(Color.WHITE);
            ((TextView)gestureSection.textViewUp).setGravity(Gravity.CENTER);
            gestureSection.textViewUp.setBackgroundResource(R.drawable.background_border);
            gestureSection.textViewUp.setLayoutParams(layoutParams);
            gestureSection.textViewUp.setOnTouchListener(this);
            mRelativeLayoutHost.addView(gestureSection.textViewUp);

            // These markers start at 0 by 0. adjustPosition sets only their width and left margin,
            // so their height stays 0 and no delete icon shows in single-band mode.
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
            gestureSection.imageViewRemoveUp = new ImageView(getActivity());
            gestureSection.imageViewRemoveUp.setBackgroundColor(Color.RED);
            gestureSection.imageViewRemoveUp.setLayoutParams(layoutParams);
            mRelativeLayoutHost.addView(gestureSection.imageViewRemoveUp);
        }
        if (gestureSection.textViewUp2 == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, mHeight / 2);
            gestureSection.textViewUp2 = new TextView(getActivity());
            ((TextView)gestureSection.textViewUp2).setText(text);
            ((TextView)gestureSection.textViewUp2).setTextColor(Color.WHITE);
            ((TextView)gestureSection.textViewUp2).setGravity(Gravity.CENTER);
            gestureSection.textViewUp2.setBackgroundResource(R.drawable.background_border);
            gestureSection.textViewUp2.setLayoutParams(layoutParams);
            gestureSection.textViewUp2.setOnTouchListener(this);
            mRelativeLayoutHost.addView(gestureSection.textViewUp2);

            layoutParams = new RelativeLayout.LayoutParams(0, 0);
            gestureSection.imageViewRemoveUp2 = new ImageView(getActivity());
            gestureSection.imageViewRemoveUp2.setBackgroundColor(Color.RED);
            gestureSection.imageViewRemoveUp2.setLayoutParams(layoutParams);
            mRelativeLayoutHost.addView(gestureSection.imageViewRemoveUp2);
        }
        if (gestureSection.textViewDown == null) {
            // Lower-row views start with a top margin of half the height, placing them on the
            // 180–360 degree row, and with width 0 until adjustPosition sizes them.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, mHeight / 2);
            layoutParams.topMargin = mHeight / 2;
            gestureSection.textViewDown = new TextView(getActivity());
            ((TextView)gestureSection.textViewDown).setText(text);
            ((TextView)gestureSection.textViewDown).setTextColor(Color.WHITE);
            ((TextView)gestureSection.textViewDown).setGravity(Gravity.CENTER);
            gestureSection.textViewDown.setBackgroundResource(R.drawable.background_border);
            gestureSection.textViewDown.setLayoutParams(layoutParams);
            gestureSection.textViewDown.setOnTouchListener(this);
            mRelativeLayoutHost.addView(gestureSection.textViewDown);

            layoutParams = new RelativeLayout.LayoutParams(0, 0);
            gestureSection.imageViewRemoveDown = new ImageView(getActivity());
            gestureSection.imageViewRemoveDown.setBackgroundColor(Color.RED);
            gestureSection.imageViewRemoveDown.setLayoutParams(layoutParams);
            mRelativeLayoutHost.addView(gestureSection.imageViewRemoveDown);
        }
        if (gestureSection.textViewDown2 == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, mHeight / 2);
            layoutParams.topMargin = mHeight / 2;
            gestureSection.textViewDown2 = new TextView(getActivity());
            ((TextView)gestureSection.textViewDown2).setText(text);
            ((TextView)gestureSection.textViewDown2).setTextColor(Color.WHITE);
            ((TextView)gestureSection.textViewDown2).setGravity(Gravity.CENTER);
            gestureSection.textViewDown2.setBackgroundResource(R.drawable.background_border);
            gestureSection.textViewDown2.setLayoutParams(layoutParams);
            gestureSection.textViewDown2.setOnTouchListener(this);
            mRelativeLayoutHost.addView(gestureSection.textViewDown2);

            layoutParams = new RelativeLayout.LayoutParams(0, 0);
            gestureSection.imageViewRemoveDown2 = new ImageView(getActivity());
            gestureSection.imageViewRemoveDown2.setBackgroundColor(Color.RED);
            gestureSection.imageViewRemoveDown2.setLayoutParams(layoutParams);
            mRelativeLayoutHost.addView(gestureSection.imageViewRemoveDown2);
        }
        // The stored center and radius are turned into a start degree and width. If the block
        // width is half of DEFAULT_RESOLUTION, width is 0.5, which is 90 degrees, and degree is
        // center - 45.
        if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_FACE || TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_FACE_2) {
            gestureSection.degree = TheApp.mIgnoreAutoFaceCenterDegree - (int)((getBlockAreaWidthViaRadius(TheApp.mIgnoreAutoFaceRadius) / 2) / TheApp.DEFAULT_RESOLUTION * 180);
            // Only one 360 is added, so a center just below half the span wraps to the end of the
            // circle; center 10 with a 90-degree span gives -35, then 325.
            if (gestureSection.degree < 0) {
                gestureSection.degree += 360;
            }
            gestureSection.width = getBlockAreaWidthViaRadius(TheApp.mIgnoreAutoFaceRadius) / TheApp.DEFAULT_RESOLUTION;
            Log.d("mmmmm", String.format("Face %d %f", gestureSection.degree, gestureSection.width));
        } else if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_FOV) {
            gestureSection.degree = TheApp.mFovBlockCenterDegree - (int)((getBlockAreaWidthViaRadius(TheApp.mFovBlockRadius) / 2) / TheApp.DEFAULT_RESOLUTION * 180);
            if (gestureSection.degree < 0) {
                gestureSection.degree += 360;
            }
            gestureSection.width = getBlockAreaWidthViaRadius(TheApp.mFovBlockRadius) / TheApp.DEFAULT_RESOLUTION;
            Log.d("mmmmm", String.format("FOV %d %f", gestureSection.degree, gestureSection.width));
        } else {
            // Host mode uses the span width directly. A span of a quarter of DEFAULT_RESOLUTION
            // gives width 0.25, which is 45 degrees, and with center 100 the start is 100 -
            // (int)22.5 = 78.
            gestureSection.degree = TheApp.mHostCenterDegress - (int)((TheApp.mHostSpanWidth / 2.0f) / TheApp.DEFAULT_RESOLUTION * 180);
            if (gestureSection.degree < 0) {
                gestureSection.degree += 360;
            }
            gestureSection.width = (float)TheApp.mHostSpanWidth / TheApp.DEFAULT_RESOLUTION;
            Log.d("mmmmm", String.format("Host %d %f", gestureSection.degree, gestureSection.width));
        }
        // A move of 0 only wraps the degree and places the views.
        adjustPosition(gestureSection, 0);
    }

    /**
     * Builds views for sections 0 to number - 1, sets each one's start degree and width, and lays
     * it out. Precondition: number is at most the list's size of 16, since get(i) is not
     * bounds-checked.
     */
    private void createTextViewMultiple(int number, int width) {
        for (int i=0; i<number; i++) {
            GestureSection gestureSection = mGestureSectionMultiple.get(i);

            // Every view of section i shows i + 1, the participant number.
            String title = String.format("%d", i + 1);
            // Projection bands get 0 by 0 markers with no touch listener, so they cannot be
            // deleted; manual bands in the else branch get real delete icons.
            if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION) {
                if (gestureSection.textViewUp == null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, mHeight / 2);
                    gestureSection.textViewUp = new TextView(getActivity());
                    ((TextView)gestureSection.textViewUp).setText(title);
                    ((TextView)gestureSection.textViewUp).setTextColor(Color.WHITE);
                    ((TextView)gestureSection.textViewUp).setTextSize(40);
                    ((TextView)gestureSection.textViewUp).setGravity(Gravity.CENTER);
                    gestureSection.textViewUp.setBackgroundResource(R.drawable.background_border);
                    gestureSection.textViewUp.setLayoutParams(layoutParams);
                    gestureSection.textViewUp.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.textViewUp);

                    layoutParams = new RelativeLayout.LayoutParams(0, 0);
                    gestureSection.imageViewRemoveUp = new ImageView(getActivity());
                    gestureSection.imageViewRemoveUp.setBackgroundColor(Color.RED);
                    gestureSection.imageViewRemoveUp.setLayoutParams(layoutParams);
                    mRelativeLayoutHost.addView(gestureSection.imageViewRemoveUp);
                }
                if (gestureSection.textViewUp2 == null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, mHeight / 2);
                    gestureSection.textViewUp2 = new TextView(getActivity());
                    ((TextView)gestureSection.textViewUp2).setText(title);
                    ((TextView)gestureSection.textViewUp2).setTextColor(Color.WHITE);
                    ((TextView)gestureSection.textViewUp2).setTextSize(40);
                    ((TextView)gestureSection.textViewUp2).setGravity(Gravity.CENTER);
                    gestureSection.textViewUp2.setBackgroundResource(R.drawable.background_border);
                    gestureSection.textViewUp2.setLayoutParams(layoutParams);
                    gestureSection.textViewUp2.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.textViewUp2);

                    layoutParams = new RelativeLayout.LayoutParams(0, 0);
                    gestureSection.imageViewRemoveUp2 = new ImageView(getActivity());
                    gestureSection.imageViewRemoveUp2.setBackgroundColor(Color.RED);
                    gestureSection.imageViewRemoveUp2.setLayoutParams(layoutParams);
                    mRelativeLayoutHost.addView(gestureSection.imageViewRemoveUp2);
                }
                if (gestureSection.textViewDown == null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, mHeight / 2);
                    layoutParams.topMargin = mHeight / 2;
                    gestureSection.textViewDown = new TextView(getActivity());
                    ((TextView)gestureSection.textViewDown).setText(title);
                    ((TextView)gestureSection.textViewDown).setTextColor(Color.WHITE);
                    ((TextView)gestureSection.textViewDown).setTextSize(40);
                    ((TextView)gestureSection.textViewDown).setGravity(Gravity.CENTER);
                    gestureSection.textViewDown.setBackgroundResource(R.drawable.background_border);
                    gestureSection.textViewDown.setLayoutParams(layoutParams);
                    gestureSection.textViewDown.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.textViewDown);

                    layoutParams = new RelativeLayout.LayoutParams(0, 0);
                    gestureSection.imageViewRemoveDown = new ImageView(getActivity());
                    gestureSection.imageViewRemoveDown.setBackgroundColor(Color.RED);
                    gestureSection.imageViewRemoveDown.setLayoutParams(layoutParams);
                    mRelativeLayoutHost.addView(gestureSection.imageViewRemoveDown);
                }
                if (gestureSection.textViewDown2 == null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, mHeight / 2);
                    layoutParams.topMargin = mHeight / 2;
                    gestureSection.textViewDown2 = new TextView(getActivity());
                    ((TextView)gestureSection.textViewDown2).setText(title);
                    ((TextView)gestureSection.textViewDown2).setTextColor(Color.WHITE);
                    ((TextView)gestureSection.textViewDown2).setTextSize(40);
                    ((TextView)gestureSection.textViewDown2).setGravity(Gravity.CENTER);
                    gestureSection.textViewDown2.setBackgroundResource(R.drawable.background_border);
                    gestureSection.textViewDown2.setLayoutParams(layoutParams);
                    gestureSection.textViewDown2.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.textViewDown2);

                    layoutParams = new RelativeLayout.LayoutParams(0, 0);
                    gestureSection.imageViewRemoveDown2 = new ImageView(getActivity());
                    gestureSection.imageViewRemoveDown2.setBackgroundColor(Color.RED);
                    gestureSection.imageViewRemoveDown2.setLayoutParams(layoutParams);
                    mRelativeLayoutHost.addView(gestureSection.imageViewRemoveDown2);
                }
                // Section 0 follows the first host center and any other section the second. The
                // band is 45 degrees wide, so subtracting 22 roughly centers it; center 100 starts
                // at 78.
                if (i == 0) {
                    gestureSection.degree = TheApp.mHostCenterDegress - 22;
                    if (gestureSection.degree < 0) {
                        gestureSection.degree += 360;
                    }
                    gestureSection.width = (float) 90 / 360;
                } else {
                    gestureSection.degree = TheApp.mHostCenterDegress2 - 22;
                    if (gestureSection.degree < 0) {
                        gestureSection.degree += 360;
                    }
                    gestureSection.width = (float) 90 / 360;
                }
                adjustPosition(gestureSection, 0);
            } else {
                if (gestureSection.textViewUp == null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, mHeight / 2);
                    gestureSection.textViewUp = new TextView(getActivity());
                    ((TextView)gestureSection.textViewUp).setText(title);
                    ((TextView)gestureSection.textViewUp).setTextColor(Color.WHITE);
                    ((TextView)gestureSection.textViewUp).setTextSize(40);
                    ((TextView)gestureSection.textViewUp).setGravity(Gravity.CENTER);
                    gestureSection.textViewUp.setBackgroundResource(R.drawable.background_border);
                    gestureSection.textViewUp.setLayoutParams(layoutParams);
                    gestureSection.textViewUp.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.textViewUp);

                    // The delete icon sits at the bottom of the upper row, 5 px above its edge;
                    // with mHeight 400 and a 48 px icon the top margin is 200 - 48 - 5 = 147.
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = mHeight / 2 - mImageViewScale.getDrawable().getIntrinsicHeight() - 5;
                    gestureSection.imageViewRemoveUp = new ImageView(getActivity());
                    gestureSection.imageViewRemoveUp.setImageResource(R.mipmap.delete);
                    gestureSection.imageViewRemoveUp.setScaleType(ImageView.ScaleType.MATRIX);
                    gestureSection.imageViewRemoveUp.setLayoutParams(layoutParams);
                    gestureSection.imageViewRemoveUp.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.imageViewRemoveUp);
                }
                if (gestureSection.textViewUp2 == null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, mHeight / 2);
                    gestureSection.textViewUp2 = new TextView(getActivity());
                    ((TextView)gestureSection.textViewUp2).setText(title);
                    ((TextView)gestureSection.textViewUp2).setTextColor(Color.WHITE);
                    ((TextView)gestureSection.textViewUp2).setTextSize(40);
                    ((TextView)gestureSection.textViewUp2).setGravity(Gravity.CENTER);
                    gestureSection.textViewUp2.setBackgroundResource(R.drawable.background_border);
                    gestureSection.textViewUp2.setLayoutParams(layoutParams);
                    gestureSection.textViewUp2.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.textViewUp2);

                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = mHeight / 2 - mImageViewScale.getDrawable().getIntrinsicHeight() - 5;
                    gestureSection.imageViewRemoveUp2 = new ImageView(getActivity());
                    gestureSection.imageViewRemoveUp2.setImageResource(R.mipmap.delete);
                    gestureSection.imageViewRemoveUp2.setScaleType(ImageView.ScaleType.MATRIX);
                    gestureSection.imageViewRemoveUp2.setLayoutParams(layoutParams);
                    gestureSection.imageViewRemoveUp2.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.imageViewRemoveUp2);
                }
                if (gestureSection.textViewDown == null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, mHeight / 2);
                    layoutParams.topMargin = mHeight / 2;
                    gestureSection.textViewDown = new TextView(getActivity());
                    ((TextView)gestureSection.textViewDown).setText(title);
                    ((TextView)gestureSection.textViewDown).setTextColor(Color.WHITE);
                    ((TextView)gestureSection.textViewDown).setTextSize(40);
                    ((TextView)gestureSection.textViewDown).setGravity(Gravity.CENTER);
                    gestureSection.textViewDown.setBackgroundResource(R.drawable.background_border);
                    gestureSection.textViewDown.setLayoutParams(layoutParams);
                    gestureSection.textViewDown.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.textViewDown);

                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Same placement for the lower row, measured from the full height; with
                    // mHeight 400 and a 48 px icon the margin is 347.
                    layoutParams.topMargin = mHeight - mImageViewScale.getDrawable().getIntrinsicHeight() - 5;
                    gestureSection.imageViewRemoveDown = new ImageView(getActivity());
                    gestureSection.imageViewRemoveDown.setImageResource(R.mipmap.delete);
                    gestureSection.imageViewRemoveDown.setScaleType(ImageView.ScaleType.MATRIX);
                    gestureSection.imageViewRemoveDown.setLayoutParams(layoutParams);
                    gestureSection.imageViewRemoveDown.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.imageViewRemoveDown);
                }
                if (gestureSection.textViewDown2 == null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, mHeight / 2);
                    layoutParams.topMargin = mHeight / 2;
                    gestureSection.textViewDown2 = new TextView(getActivity());
                    ((TextView)gestureSection.textViewDown2).setText(title);
                    ((TextView)gestureSection.textViewDown2).setTextColor(Color.WHITE);
                    ((TextView)gestureSection.textViewDown2).setTextSize(40);
                    ((TextView)gestureSection.textViewDown2).setGravity(Gravity.CENTER);
                    gestureSection.textViewDown2.setBackgroundResource(R.drawable.background_border);
                    gestureSection.textViewDown2.setLayoutParams(layoutParams);
                    gestureSection.textViewDown2.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.textViewDown2);

                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = mHeight - mImageViewScale.getDrawable().getIntrinsicHeight() - 5;
                    gestureSection.imageViewRemoveDown2 = new ImageView(getActivity());
                    gestureSection.imageViewRemoveDown2.setImageResource(R.mipmap.delete);
                    gestureSection.imageViewRemoveDown2.setScaleType(ImageView.ScaleType.MATRIX);
                    gestureSection.imageViewRemoveDown2.setLayoutParams(layoutParams);
                    gestureSection.imageViewRemoveDown2.setOnTouchListener(this);
                    mRelativeLayoutHost.addView(gestureSection.imageViewRemoveDown2);
                }
                // A saved degree is a face center, so half the band width is subtracted to get the
                // start. Width is 45 degrees for more than 8 participants and 90 otherwise, so the
                // offset is 11 or 22.
                if (TheApp.mManualFaceCenterDegress.size() > i) {
                    gestureSection.degree = TheApp.mManualFaceCenterDegress.get(i);
                    // Example: center 100 with 4 participants starts at 78, with 10 participants
                    // at 89; center 10 with 4 participants gives -12, which wraps to 348.
                    gestureSection.degree -= number > 8 ? 11 : 22;
                    if (gestureSection.degree < 0) {
                        gestureSection.degree += 360;
                    }
                } else {
                    // A section with no saved degree starts at 0 when it is first, and otherwise
                    // right after the previous band's end.
                    if (i <= 0) {
                        gestureSection.degree = 0;
                    } else {
                        GestureSection gestureSection2 = mGestureSectionMultiple.get(i - 1);
                        // Uses the previous section's degree and width, which the previous pass of
                        // this loop already set. Example: previous start 78 and width 0.25 give 78
                        // + 45 = 123.
                        gestureSection.degree = gestureSection2.degree + (int)(gestureSection2.width * 180);
                    }
                }
                // 90 / 360 = 0.25 means 45 degrees of the 180 per row, and 45 / 360 means 22.5;
                // this is set before adjustPosition so the layout uses the new width.
                gestureSection.width = (number > 8 ? 45 : 90) / 360.0f;
                adjustPosition(gestureSection, 0);
            }
        }

        // New overlays are added on top, so the full-screen button is raised again to stay
        // reachable.
        mImageButtonFullScreen.bringToFront();
    }

    /**
     * Width slider for the single band: progress / 100 becomes the band width, so 50 means 0.5, or
     * 90 degrees. Each change re-lays out the band and restarts the 1 s send timer.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            mGestureSectionOne.width = (float)progress / 100;
            adjustPosition(mGestureSectionOne, 0);

            timerSendSetupDrawingMode(true);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Handles dragging of any band view and removal through the manual delete icons. The bands are
     * moved by adjusting margins, so positions are measured in screen coordinates.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw X is in screen coordinates; it does not shift as the touched view moves under the
        // finger, unlike a view-relative X.
        final int xx = (int) event.getRawX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A pending send is dropped at touch down, so nothing goes out mid-drag; ACTION_UP
                // restarts the timer.
                timerSendSetupDrawingMode(false);
                mScrollView.setScrollingEnabled(false);

                _xDelta = xx;
                // The touched view is raised so overlapping bands do not hide it, and the
                // full-screen button is raised above it again.
                view.bringToFront();
                mImageButtonFullScreen.bringToFront();
                // For manual sections only the Up and Down views are matched, and the matching
                // delete icon is raised with its band.
                if (mGestureSectionMultiple.size() > 0) {
                    for (int i = 0; i < mGestureSectionMultiple.size(); i++) {
                        GestureSection gestureSection = mGestureSectionMultiple.get(i);
                        if (gestureSection != null) {
                            if (gestureSection.textViewUp != null && gestureSection.textViewUp == view) {
                                gestureSection.imageViewRemoveUp.bringToFront();
                                break;
                            } else if (gestureSection.textViewDown != null && gestureSection.textViewDown == view) {
                                gestureSection.imageViewRemoveDown.bringToFront();
                                break;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                break;
            case MotionEvent.ACTION_POINTER_UP:

                break;
            case MotionEvent.ACTION_MOVE:
                // The single band is checked first and needs all four of its views present. A view
                // of the single band moves the whole band by the step since the last event.
                if (mGestureSectionOne != null && mGestureSectionOne.textViewUp != null && mGestureSectionOne.textViewUp2 != null && mGestureSectionOne.textViewDown != null && mGestureSectionOne.textViewDown2 != null && (mGestureSectionOne.textViewUp == view || mGestureSectionOne.textViewUp2 == view || mGestureSectionOne.textViewDown == view || mGestureSectionOne.textViewDown2 == view)) {
                    adjustPosition(mGestureSectionOne, xx - _xDelta);
                } else if (mGestureSectionMultiple.size() > 0) {
                    for (int i = 0; i < mGestureSectionMultiple.size(); i++) {
                        GestureSection gestureSection = mGestureSectionMultiple.get(i);
                        if (gestureSection != null) {
                            if (gestureSection.textViewUp != null && gestureSection.textViewDown != null) {
                                if (gestureSection.textViewUp == view || gestureSection.textViewDown == view) {
                                    adjustPosition(gestureSection, xx - _xDelta);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Stores this X so the next move adds only its own step.
                _xDelta = xx;
                break;
            // Drag end: scrolling comes back and the 1 s send timer starts, so the final position
            // is sent once the user stops.
            case MotionEvent.ACTION_UP:
                mScrollView.setScrollingEnabled(true);

                timerSendSetupDrawingMode(true);
                if (mGestureSectionMultiple.size() > 0) {
                    for (int i = 0; i < mGestureSectionMultiple.size(); i++) {
                        GestureSection gestureSection = mGestureSectionMultiple.get(i);
                        if (mGestureSectionMultiple.size() > 1) {
                            if (gestureSection != null) {
                                if (gestureSection.imageViewRemoveUp != null && gestureSection.imageViewRemoveDown != null) {
                                    if (gestureSection.imageViewRemoveUp == view || gestureSection.imageViewRemoveDown == view) {
                                        if (TheApp.mManualFaceCenterDegress.size() > i) {
                                            // Deletes the saved face center at the same index as
                                            // the tapped icon, if it exists, so the remaining
                                            // degrees shift down by one.
                                            TheApp.mManualFaceCenterDegress.remove(i);
                                        }
                                        // The label shows the count n, and progress n - 2 means n
                                        // - 1 participants; 5 becomes progress 3, label 4. The
                                        // slider listener then rebuilds the bands from the
                                        // shortened list.
                                        mSeekBarParticipant.setProgress(Integer.parseInt(mTextViewParticipantNumber.getText().toString()) - 2);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every action. The single band just needs a redraw; for a manual section, DOWN
        // and MOVE have already set _xDelta to xx, so the move is 0 and only re-lays out, while UP
        // applies any step since the last MOVE.
        if (mGestureSectionOne != null && mGestureSectionOne.textViewUp != null && mGestureSectionOne.textViewUp2 != null && mGestureSectionOne.textViewDown != null && mGestureSectionOne.textViewDown2 != null && (mGestureSectionOne.textViewUp == view || mGestureSectionOne.textViewUp2 == view || mGestureSectionOne.textViewDown == view || mGestureSectionOne.textViewDown2 == view)) {
            mRelativeLayoutHost.invalidate();
        } else if (mGestureSectionMultiple.size() > 0) {
            for (int i = 0; i < mGestureSectionMultiple.size(); i++) {
                GestureSection gestureSection = mGestureSectionMultiple.get(i);
                if (gestureSection != null) {
                    if (gestureSection.textViewUp != null && gestureSection.textViewDown != null) {
                        if (gestureSection.textViewUp == view || gestureSection.textViewDown == view) {
                            adjustPosition(gestureSection, xx - _xDelta);
                            break;
                        }
                    }
                }
            }
        }

        // Returning true consumes the event, so the view keeps getting the MOVE and UP events of
        // the gesture.
        return true;
    }

    /**
     * Maps a band's start degree and width onto the two rows. Up covers the part in 0–180, Down
     * the part in 180–360, Up2 the part past 360 wrapped to the top row, and Down2 the part past
     * 180 or 540 wrapped to the bottom row. Precondition: all eight views of the section exist.
     */
    private void adjustPosition(GestureSection gestureSection, int xx) {
        // Example: with mWidth 900, a 10 px drag adds (int)(10 * 0.2) = 2 degrees. If mWidth is
        // still 0 and xx is 0, the product is NaN and casts to 0, so degree is unchanged. Only one
        // ±360 step is applied.
        gestureSection.degree = gestureSection.degree + (int)(xx * (180.0f / mWidth));
        if (gestureSection.degree < 0) {
            gestureSection.degree += 360;
        } else if (gestureSection.degree > 360) {
            gestureSection.degree -= 360;
        }

        // The same layout params objects are changed in place and set again, which triggers a new
        // layout pass.
        RelativeLayout.LayoutParams layoutParmasUp = (RelativeLayout.LayoutParams) gestureSection.textViewUp.getLayoutParams();
        RelativeLayout.LayoutParams layoutParmasUp2 = (RelativeLayout.LayoutParams) gestureSection.textViewUp2.getLayoutParams();
        RelativeLayout.LayoutParams imageViewRemoveUp = (RelativeLayout.LayoutParams) gestureSection.imageViewRemoveUp.getLayoutParams();
        RelativeLayout.LayoutParams imageViewRemoveUp2 = (RelativeLayout.LayoutParams) gestureSection.imageViewRemoveUp2.getLayoutParams();
        RelativeLayout.LayoutParams layoutParmasDown = (RelativeLayout.LayoutParams) gestureSection.textViewDown.getLayoutParams();
        RelativeLayout.LayoutParams layoutParmasDown2 = (RelativeLayout.LayoutParams) gestureSection.textViewDown2.getLayoutParams();
        RelativeLayout.LayoutParams imageViewRemoveDown = (RelativeLayout.LayoutParams) gestureSection.imageViewRemoveDown.getLayoutParams();
        RelativeLayout.LayoutParams imageViewRemoveDown2 = (RelativeLayout.LayoutParams) gestureSection.imageViewRemoveDown2.getLayoutParams();

        /// Up
        if (gestureSection.degree < 180) {
            // The band fits before 180 when the degrees left in the row exceed its span. Degree
            // 60, width 0.25, mWidth 900: 120 > 45, so width 225 px and left margin 300 px.
            if (180 - gestureSection.degree > gestureSection.width * 180) {
                layoutParmasUp.width = (int) (mWidth * gestureSection.width);
                layoutParmasUp.leftMargin = (int) (gestureSection.degree * (mWidth / 180.0f));
                gestureSection.textViewUp.setPadding(0, 0, 0, 0);
                gestureSection.textViewUp.setLayoutParams(layoutParmasUp);

                // The delete icon sits at the band's right end, one icon width plus 5 px in from
                // it.
                imageViewRemoveUp.width = mImageViewScale.getDrawable().getIntrinsicWidth();
                imageViewRemoveUp.leftMargin = layoutParmasUp.width + layoutParmasUp.leftMargin - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
                gestureSection.imageViewRemoveUp.setLayoutParams(imageViewRemoveUp);
            } else {
                // The band crosses 180 and is cut at the row end. left is the cut-off part in
                // pixels. Degree 150, width 0.25, mWidth 900: 30 degrees remain, so the view is
                // 150 px wide at margin 750 and left is 225 - 150 = 75.
                int left = (int) (mWidth * gestureSection.width - mWidth * ((180 - gestureSection.degree) / 180.0f));
                layoutParmasUp.width = (int) (mWidth * ((180 - gestureSection.degree) / 180.0f));
                layoutParmasUp.leftMargin = (int) (gestureSection.degree * (mWidth / 180.0f));
                // Negative right padding as wide as the cut-off part lets the text center over the
                // whole 225 px band instead of the visible 150 px.
                gestureSection.textViewUp.setPadding(0, 0, -left, 0);
                gestureSection.textViewUp.setLayoutParams(layoutParmasUp);

                imageViewRemoveUp.width = mImageViewScale.getDrawable().getIntrinsicWidth();
                // Adding left places the icon at the end of the whole band, not at the clipped
                // edge.
                imageViewRemoveUp.leftMargin = layoutParmasUp.width + layoutParmasUp.leftMargin + left - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
                gestureSection.imageViewRemoveUp.setLayoutParams(imageViewRemoveUp);
            }
        } else {
            // The band starts on the lower row, so its top-row view is collapsed to width 0.
            layoutParmasUp.width = 0;
            layoutParmasUp.leftMargin = 0;
            gestureSection.textViewUp.setPadding(0, 0, 0, 0);
            gestureSection.textViewUp.setLayoutParams(layoutParmasUp);

            imageViewRemoveUp.width = 0;
            gestureSection.imageViewRemoveUp.setLayoutParams(imageViewRemoveUp);
        }

        /// Up2
        if (gestureSection.degree + gestureSection.width * 180 > 360) {
            // Overflow past 360 wraps to the start of the top row. Degree 340, width 0.25: end
            // 385, overflow 25 degrees, so the view is 125 px wide and left is 225 - 125 = 100.
            int left = (gestureSection.degree + (int) (gestureSection.width * 180) - 360);
            left = (int) (mWidth * gestureSection.width - mWidth * (left / 180.0f));

            layoutParmasUp2.width = (int) (mWidth * ((gestureSection.degree + (int) (gestureSection.width * 180) - 360) / 180.0f));
            layoutParmasUp2.leftMargin = 0;
            // Negative left padding shifts the text left by the part shown elsewhere, so it lines
            // up with the whole band.
            gestureSection.textViewUp2.setPadding(-left, 0, 0, 0);
            gestureSection.textViewUp2.setLayoutParams(layoutParmasUp2);

            imageViewRemoveUp2.width = mImageViewScale.getDrawable().getIntrinsicWidth();
            imageViewRemoveUp2.leftMargin = layoutParmasUp2.width - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
            gestureSection.imageViewRemoveUp2.setLayoutParams(imageViewRemoveUp2);
        } else {
            layoutParmasUp2.width = 0;
            layoutParmasUp2.leftMargin = 0;
            gestureSection.textViewUp2.setPadding(0, 0, 0, 0);
            gestureSection.textViewUp2.setLayoutParams(layoutParmasUp2);

            imageViewRemoveUp2.width = 0;
            gestureSection.imageViewRemoveUp2.setLayoutParams(imageViewRemoveUp2);
        }

        /// Down
        if (gestureSection.degree >= 180 && gestureSection.degree < 360) {
            // Same fit test on the lower row, with margins measured from 180. Degree 200, width
            // 0.25, mWidth 900: 160 > 45, so width 225 px and margin 100 px.
            if (360 - gestureSection.degree > gestureSection.width * 180) {
                layoutParmasDown.width = (int) (mWidth * gestureSection.width);
                layoutParmasDown.leftMargin = (int) ((gestureSection.degree - 180) * (mWidth / 180.0f));
                gestureSection.textViewDown.setPadding(0, 0, 0, 0);
                gestureSection.textViewDown.setLayoutParams(layoutParmasDown);

                imageViewRemoveDown.width = mImageViewScale.getDrawable().getIntrinsicWidth();
                imageViewRemoveDown.leftMargin = layoutParmasDown.width + layoutParmasDown.leftMargin - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
                gestureSection.imageViewRemoveDown.setLayoutParams(imageViewRemoveDown);
            } else {
                // Cut at 360. Degree 340, width 0.25: 20 degrees remain, so 100 px at margin 800,
                // and left is 225 - 100 = 125; Up2 above shows the other 125 px.
                int left = (int) (mWidth * gestureSection.width - mWidth * ((360 - gestureSection.degree) / 180.0f));
                layoutParmasDown.width = (int) (mWidth * ((360 - gestureSection.degree) / 180.0f));
                layoutParmasDown.leftMargin = (int) ((gestureSection.degree - 180) * (mWidth / 180.0f));
                gestureSection.textViewDown.setPadding(0, 0, -left, 0);
                gestureSection.textViewDown.setLayoutParams(layoutParmasDown);

                imageViewRemoveDown.width = mImageViewScale.getDrawable().getIntrinsicWidth();
                imageViewRemoveDown.leftMargin = layoutParmasDown.width + layoutParmasDown.leftMargin + left - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
                gestureSection.imageViewRemoveDown.setLayoutParams(imageViewRemoveDown);
            }
        } else {
            layoutParmasDown.width = 0;
            layoutParmasDown.leftMargin = 0;
            gestureSection.textViewDown.setPadding(0, 0, 0, 0);
            gestureSection.textViewDown.setLayoutParams(layoutParmasDown);

            imageViewRemoveDown.width = 0;
            gestureSection.imageViewRemoveDown.setLayoutParams(imageViewRemoveDown);
        }

        /// Down2
        if (gestureSection.degree < 180 && gestureSection.degree + gestureSection.width * 180 > 180) {
            // A top-row band crossing 180 continues at the start of the lower row. Degree 150,
            // width 0.25: end 195, 15 degrees wrap, so 75 px, and left is 225 - 75 = 150.
            int left = (gestureSection.degree + (int) (gestureSection.width * 180) - 180);
            left = (int) (mWidth * gestureSection.width - mWidth * (left / 180.0f));

            layoutParmasDown2.width = (int) (mWidth * ((gestureSection.degree + (int) (gestureSection.width * 180) - 180) / 180.0f));
            layoutParmasDown2.leftMargin = 0;
            gestureSection.textViewDown2.setPadding(-left, 0, 0, 0);
            gestureSection.textViewDown2.setLayoutParams(layoutParmasDown2);

            imageViewRemoveDown2.width = mImageViewScale.getDrawable().getIntrinsicWidth();
            imageViewRemoveDown2.leftMargin = layoutParmasDown2.width - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
            gestureSection.imageViewRemoveDown2.setLayoutParams(imageViewRemoveDown2);
        } else if (gestureSection.degree + gestureSection.width * 180 - 360 > 180) {
            int left = (gestureSection.degree + (int) (gestureSection.width * 180) - 360);
            left = (left - 180);
            left = (int) (mWidth * gestureSection.width - mWidth * (left / 180.0f));

            layoutParmasDown2.width = (int) (mWidth * ((gestureSection.degree + (int) (gestureSection.width * 180) - 360 - 180) / 180.0f));
            layoutParmasDown2.leftMargin = 0;
            gestureSection.textViewDown2.setPadding(-left, 0, 0, 0);
            gestureSection.textViewDown2.setLayoutParams(layoutParmasDown2);

            imageViewRemoveDown2.width = mImageViewScale.getDrawable().getIntrinsicWidth();
            imageViewRemoveDown2.leftMargin = layoutParmasDown2.width - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
            gestureSection.imageViewRemoveDown2.setLayoutParams(imageViewRemoveDown2);
        } else {
            layoutParmasDown2.width = 0;
            layoutParmasDown2.leftMargin = 0;
            gestureSection.textViewDown2.setPadding(0, 0, 0, 0);
            gestureSection.textViewDown2.setLayoutParams(layoutParmasDown2);

            imageViewRemoveDown2.width = 0;
            gestureSection.imageViewRemoveDown2.setLayoutParams(imageViewRemoveDown2);
        }
    }

    /**
     * Asks the device for one camera frame; the reply arrives later as GOTCAMERARAW in update().
     */
    private void refreshCameraRawData() {
        String xml = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_GET_CAMERA_RAW_DATA_TAG);
        TheApp.socketWrite(xml.getBytes());
    }

    /**
     * Sends the face-detection request; the detection thread waits for mWaitForGetDetectFaceInfo
     * to turn false.
     */
    private void sendGetCurrentDetctedFaceInfo() {
        String xml = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_GET_DETECT_FACE_INFO_TAG);
        TheApp.socketWrite(xml.getBytes());
    }

    /**
     * Debounce: each enable removes the pending post and posts again 1 s ahead, so a stream of
     * drags or slider steps sends once, 1 s after the last one.
     */
    private void timerSendSetupDrawingMode(boolean enabled) {
        if (enabled) {
            mHandlerSendSetupDrawingMode.removeCallbacks(runnableSendSetupDrawingMode);
            mHandlerSendSetupDrawingMode.postDelayed(runnableSendSetupDrawingMode, (1000));
        } else {
            mHandlerSendSetupDrawingMode.removeCallbacks(runnableSendSetupDrawingMode);
        }
    }

    /**
     * Same single-pending rule for the camera raw-data request. Each post sends one request, and
     * update() re-arms it when GOTCAMERARAW arrives.
     */
    private void timerRequireCameraRawData(boolean enabled) {
        if (enabled) {
            mHandlerRequireCameraRawData.removeCallbacks(runnableRequireCameraRawData);
            mHandlerRequireCameraRawData.postDelayed(runnableRequireCameraRawData, (1000));
        } else {
            mHandlerRequireCameraRawData.removeCallbacks(runnableRequireCameraRawData);
        }
    }

    /**
     * Sends the current band geometry for the active mode and copies it into TheApp's static
     * fields, which createTextViewOne and createTextViewMultiple read the next time the editor
     * opens.
     */
    private Runnable runnableSendSetupDrawingMode = new Runnable() {
        @Override
        public void run() {
            // Removes any copy still queued, so a send cannot repeat right after this one.
            timerSendSetupDrawingMode(false);

            if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_FACE || TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_FACE_2) {
                String xml = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_IN_HOUSE_MISC_SETTING_TAG);
                // Center = start + half the span, with the half truncated. Start 78, width 0.25:
                // (int)22.5 = 22, so the center is 100.
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_IGNORE_AUTO_FACE_CENTER_DEGREE_TAG, String.valueOf(mGestureSectionOne.degree + (int)(mGestureSectionOne.width / 2.0f * 180)));
                // The band width in DEFAULT_RESOLUTION units is turned into a radius. A width of
                // 960 units gives (960 / 2) / 3840 * 360 = 45.
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_IGNORE_AUTO_FACE_RADIUS_TAG, String.valueOf(getIgnoreRadiusViaBlockAreaWidth(TheApp.DEFAULT_RESOLUTION * mGestureSectionOne.width)));

                TheApp.socketWrite(xml.getBytes());

                // The sent values are stored too, so reopening the editor rebuilds the band where
                // it was left.
                TheApp.mIgnoreAutoFaceCenterDegree = mGestureSectionOne.degree + (int)(mGestureSectionOne.width / 2.0f * 180);
                TheApp.mIgnoreAutoFaceRadius = getIgnoreRadiusViaBlockAreaWidth(TheApp.DEFAULT_RESOLUTION * mGestureSectionOne.width);
            } else if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_FOV) {
                String xml = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_IN_HOUSE_MISC_SETTING_TAG);
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_FOV_BLOCK_CENTER_DEGREE_TAG, String.valueOf(mGestureSectionOne.degree + (int)(mGestureSectionOne.width / 2.0f * 180)));
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_FOV_BLOCK_RADIUS_TAG, String.valueOf(getIgnoreRadiusViaBlockAreaWidth(TheApp.DEFAULT_RESOLUTION * mGestureSectionOne.width)));

                TheApp.socketWrite(xml.getBytes());

                TheApp.mFovBlockCenterDegree = mGestureSectionOne.degree + (int)(mGestureSectionOne.width / 2.0f * 180);
                TheApp.mFovBlockRadius = getIgnoreRadiusViaBlockAreaWidth(TheApp.DEFAULT_RESOLUTION * mGestureSectionOne.width);
            } else if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_HOST) {
                String xml = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_SETUP_MODE_TAG);
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_DRAWING_MODE_TAG, String.valueOf(mMode));
                // Host mode resends the full setup command with the mode code, so center and span
                // go out together.
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_HOST_CENTER_DEGREE_TAG, String.valueOf(mGestureSectionOne.degree + (int)(mGestureSectionOne.width / 2.0f * 180)));
                // The span is sent in DEFAULT_RESOLUTION units, truncated to int, and the same
                // value is stored in mHostSpanWidth.
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_HOST_SPAN_WIDTH_TAG, String.valueOf((int)(TheApp.DEFAULT_RESOLUTION * mGestureSectionOne.width)));

                TheApp.socketWrite(xml.getBytes());

                TheApp.mHostCenterDegress = mGestureSectionOne.degree + (int)(mGestureSectionOne.width / 2.0f * 180);
                TheApp.mHostSpanWidth = (int)(TheApp.DEFAULT_RESOLUTION * mGestureSectionOne.width);
            } else if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_AUTO_LEGENCY_WITH_WIRELESS_PROJECTION) {
                String xml = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_PROJECT_SETUP_CENTER_DEGREE_TAG);
                // Only sections 0 and 1 are read, the two bands showManualSetting builds for
                // projection mode.
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_HOST_CENTER_DEGREE_TAG, String.valueOf(mGestureSectionMultiple.get(0).degree + (int)(mGestureSectionMultiple.get(0).width / 2.0f * 180)));
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_HOST_CENTER_DEGREE_2_TAG, String.valueOf(mGestureSectionMultiple.get(1).degree + (int)(mGestureSectionMultiple.get(1).width / 2.0f * 180)));

                TheApp.socketWrite(xml.getBytes());

                TheApp.mHostCenterDegress = mGestureSectionMultiple.get(0).degree + (int)(mGestureSectionMultiple.get(0).width / 2.0f * 180);
                TheApp.mHostCenterDegress2 = mGestureSectionMultiple.get(1).degree + (int)(mGestureSectionMultiple.get(1).width / 2.0f * 180);
            } else if (TheApp.mCurrentDrawingMode == TheApp.DrawingMode.MODE_MANUAL_FACE) {
                // The list is rebuilt from the bands on screen, so drags, additions and deletions
                // all end up in mManualFaceCenterDegress.
                TheApp.mManualFaceCenterDegress.clear();
                String xml = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_SETUP_MODE_TAG);
                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_DRAWING_MODE_TAG, String.valueOf(mMode));

                // The count comes from the participant label, which the slider and the delete
                // handler keep at progress + 1.
                int number = Integer.parseInt(mTextViewParticipantNumber.getText().toString());
                String xml2 = TheApp.simpleCreateXML("", "FaceCount", String.format("%d", number));
                for (int i=0; i< number; i++) {
                    GestureSection gestureSection = mGestureSectionMultiple.get(i);
                    // Turns the start back into a center by adding the same 11 or 22 that
                    // createTextViewMultiple subtracted. Start 348 with 4 participants: 370, which
                    // wraps to 10.
                    int degree = gestureSection.degree + (number > 8 ? 11 : 22); // face center
                    if (degree >= 360) {
                        degree -= 360;
                    }
                    xml2 = TheApp.simpleCreateXML(xml2, String.format("FCD%d", i + 1), String.format("%d", degree));

                    TheApp.mManualFaceCenterDegress.add(degree);
                }
                // Same escaping as in sendSetupDrawingMode, and for the same reason & must be
                // replaced first.
                xml2 = xml2.replace("&", "&amp;");
                xml2 = xml2.replace("<", "&lt;");
                xml2 = xml2.replace(">", "&gt;");
                xml2 = xml2.replace("'", "&#x27;");
                xml2 = xml2.replace("\"", "&quot;");

                xml = TheApp.simpleCreateXML(xml, TheApp.DATA_MANUAL_FACE_SETTINGS_TAG, xml2);

                TheApp.socketWrite(xml.getBytes());
            }
        }
    };

    /**
     * Each run sends one frame request; the next request is scheduled only when update() sees
     * GOTCAMERARAW.
     */
    private Runnable runnableRequireCameraRawData = new Runnable() {
        @Override
        public void run() {
            refreshCameraRawData();
        }
    };

    /**
     * Converts an angle radius into a block width in the same units as DEFAULT_RESOLUTION. Radius
     * 45 gives 45 / 360 * 3840 * 2 = 960.
     */
    private float getBlockAreaWidthViaRadius(int radius) {
        return (radius / 360.0f) * 3840.0f * 2;
    }

    /**
     * Inverse of getBlockAreaWidthViaRadius, truncated: 960 gives 45, while 959 gives 44.95, which
     * becomes 44.
     */
    private int getIgnoreRadiusViaBlockAreaWidth(float width) {
        return (int)((width / 2) / 3840.0f * 360);
    }
}
