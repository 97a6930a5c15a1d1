/*
 * Shows a camera picture polled over the app's socket in full screen. It lets the user place 1 to
 * 16 participant sections around a 360-degree circle and sends their positions back as a setup
 * command. The circle is drawn as two rows of the host layout: the upper row covers 0..180 degrees
 * and the lower row 180..360. Each GestureSection has a text view and a remove icon in each row,
 * and adjustPosition turns its start degree and width into margins, widths and paddings. Seek bar
 * changes, drags and remove icons all restart a one-second timer. Its runnable sends drawing mode
 * 5 with each section's center degree and stores those centers in TheApp.mManualFaceCenterDegress,
 * which createTextViewManual reads back on every rebuild. A second one-second timer requests
 * camera frames; onResume starts it and onPause cancels both timers.
 */
package com.ixronia.screencam;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixronia.screencam.utils.EXNumber;
import com.ixronia.screencam.utils.EXObservable;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Registers itself as the touch listener of every section view it creates, so onTouch tells
 * sections apart by comparing the touched view with each section's views.
 */
public class FullScreenActivity extends AppCompatActivity
        implements Observer,
        View.OnTouchListener {

    /**
     * The seek bar's max is MANUALSIZE - 1, so progress 0..15 maps to 1..16 sections. onCreate
     * preallocates this many GestureSection objects, so get(i) stays inside the list for any count
     * the seek bar can give.
     */
    private static final int MANUALSIZE = 16;
    /**
     * Context for views created at runtime; inside the anonymous Runnables a plain this would be
     * the Runnable, not the activity.
     */
    private FullScreenActivity m_Self = this;
    /**
     * Both handlers are created with the activity on the main thread, so their delayed runnables
     * run on the UI thread and may read views directly.
     */
    private Handler mHandlerSendSetupDrawingMode = new Handler();
    private Handler mHandlerRequireCameraRawData = new Handler();
    /**
     * Only its width field is read here. It is scaled by mWidth to give the width handed to
     * createTextViewManual for new upper text views, and adjustPosition then replaces that width.
     */
    public GestureSection mGestureSectionHost = new GestureSection();
    /**
     * Index i is participant i + 1, the FCD(i+1) entry that is sent, and index i of
     * TheApp.mManualFaceCenterDegress. The list holds MANUALSIZE entries after onCreate, and the
     * current count decides how many of them get views.
     */
    public ArrayList<GestureSection> mGestureSectionManual = new ArrayList<GestureSection>();
    private RelativeLayout mRelativeLayoutHost;
    private ImageView mImageViewHostShow;
    private ImageView mImageViewScale;
    private SeekBar mSeekBarParticipant;
    /**
     * Its text is the current participant count and is parsed back as the count when sending or
     * removing, so it must hold a plain integer.
     */
    private TextView mTextViewParticipantNumber;
    //size of the host layout
    private int mWidth, mHeight;

    /**
     * Runs one second after the last change. The command string is threaded through successive
     * simpleCreateXML calls, each taking the previous result as its first argument.
     */
    private Runnable runnableSendSetupDrawingMode = new Runnable() {
        public void run() {
            int iFaceDegree;

            // Cleared first so the stored centers match, in index order, exactly the sections sent
            // below; createTextViewManual and the remove action both rely on that order.
            TheApp.mManualFaceCenterDegress.clear();
            String strFinalData = "";
            strFinalData = TheApp.simpleCreateXML(strFinalData, TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_SETUP_MODE_TAG);
            strFinalData = TheApp.simpleCreateXML(strFinalData, TheApp.DATA_DRAWING_MODE_TAG, String.valueOf(5));

            // The count is read from the text view rather than the seek bar, so it is the last
            // value written there by the seek bar listener or by onCreate.
            int participantNumber = Integer.parseInt(mTextViewParticipantNumber.getText().toString());

            String strManualFaceSettingsData = "";
            strManualFaceSettingsData = TheApp.simpleCreateXML(strManualFaceSettingsData, "FaceCount", String.format("%d", participantNumber));
            for (int i = 0; i < participantNumber; i++) {
                GestureSection gestureSection = mGestureSectionManual.get(i);
                // Adds half a section's span so that the center is sent rather than the start.
                // With more than 8 participants a section spans 22.5 degrees (half truncated to
                // 11); otherwise it spans 45 degrees (half 22). createTextViewManual subtracts the
                // same amounts to recover the start.
                if (participantNumber > 8) {
                    iFaceDegree = gestureSection.degree + 11;
                } else {
                    iFaceDegree = gestureSection.degree + 22;
                }
                // Wraps past the circle's end: a section starting at 350 with 16 participants
                // gives 350 + 11 = 361, which is stored and sent as 1.
                if (iFaceDegree >= 360) {
                    iFaceDegree -= 360;
                }
                strManualFaceSettingsData = TheApp.simpleCreateXML(strManualFaceSettingsData, String.format("FCD%d", i + 1), String.format("%d", iFaceDegree));
                TheApp.mManualFaceCenterDegress.add(iFaceDegree);
            }

            // The face settings are escaped so they travel as text inside
            // DATA_MANUAL_FACE_SETTINGS_TAG rather than as nested elements. The & is replaced
            // first so the ampersands of the entities added afterwards are not escaped a second
            // time.
            String escaped = strManualFaceSettingsData;
            escaped = escaped.replace("&", "&amp;");
            escaped = escaped.replace("<", "&lt;");
            escaped = escaped.replace(">", "&gt;");
            escaped = escaped.replace("'", "&#x27;");
            escaped = escaped.replace("\"", "&quot;");

            strFinalData = TheApp.simpleCreateXML(strFinalData, TheApp.DATA_MANUAL_FACE_SETTINGS_TAG, escaped);

            // getBytes without an argument encodes with the platform default charset.
            TheApp.socketWrite(strFinalData.getBytes());
        }
    };

    /**
     * Sends a single frame request and does not reschedule itself; the next request is scheduled
     * only by update when a GOTCAMERARAW notice arrives.
     */
    private Runnable runnableRequireCameraRawData = new Runnable() {
        @Override
        public void run() {
            refreshCameraRawData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_fullscreen);

        mRelativeLayoutHost = findViewById(R.id.relativeLayoutHost);
        mImageViewHostShow = findViewById(R.id.imageViewHostShow);
        mSeekBarParticipant = findViewById(R.id.seekBarParticipant);
        mTextViewParticipantNumber = findViewById(R.id.textViewParticipantNumber);

        mSeekBarParticipant.setMax(MANUALSIZE - 1);
        mSeekBarParticipant.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTextViewParticipantNumber.setText(String.format("%d", progress + 1));

                        // Every section's views are removed and nulled, not just those beyond the
                        // new count, so createTextViewManual rebuilds the first count sections
                        // from scratch with fresh widths and degrees.
                        for (GestureSection gestureSection : mGestureSectionManual) {
                            if (gestureSection.textViewDown != null) {
                                mRelativeLayoutHost.removeView(gestureSection.textViewUp);
                                gestureSection.textViewUp = null;
                            }
                            if (gestureSection.textViewDown != null) {
                                mRelativeLayoutHost.removeView(gestureSection.textViewDown);
                                gestureSection.textViewDown = null;
                            }
                            if (gestureSection.imageViewRemoveUp != null) {
                                mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveUp);
                                gestureSection.imageViewRemoveUp = null;
                            }
                            if (gestureSection.imageViewRemoveDown != null) {
                                mRelativeLayoutHost.removeView(gestureSection.imageViewRemoveDown);
                                gestureSection.imageViewRemoveDown = null;
                            }
                        }
                        // New sections take their start degrees from
                        // TheApp.mManualFaceCenterDegress where an entry exists, so changing the
                        // count keeps the positions last sent.
                        createTextViewManual(progress + 1,
                                (int) (mWidth * mGestureSectionHost.width));
                        // Restarts the one-second send timer, so a burst of seek bar changes
                        // collapses into one send one second after the last change.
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

        for (int i = 0; i < MANUALSIZE; i++) {
            GestureSection gestureSection = new GestureSection();
            mGestureSectionManual.add(gestureSection);
        }

        // Never added to the layout; it only supplies the delete icon's intrinsic width and
        // height, which are used to place every remove icon.
        mImageViewScale = new ImageView(m_Self);
        mImageViewScale.setImageResource(R.mipmap.delete);

        initStateBarColor();

        // wait for the layout to be measured before building the sections
        Handler handler = new Handler();
        // mWidth and mHeight are 0 until the host layout is measured, and every position is scaled
        // by them, so the first build waits a fixed second. The count comes from the centers
        // stored by the last send, so reopening the screen restores the previous sections. With
        // nothing stored, no sections are made and the count shows 0.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mWidth = mRelativeLayoutHost.getWidth();
                mHeight = mRelativeLayoutHost.getHeight();

                createTextViewManual(TheApp.mManualFaceCenterDegress.size(),
                        (int) (mWidth * mGestureSectionHost.width));

                // If this changes the progress, the seek bar listener removes the views just
                // created, rebuilds them and schedules a send.
                mSeekBarParticipant.setProgress(TheApp.mManualFaceCenterDegress.size() - 1);
                mTextViewParticipantNumber.setText(String.format("%d", TheApp.mManualFaceCenterDegress.size()));
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observing starts here and stops in onPause, so frames update the picture only while the
        // activity is in the foreground; the first frame request goes out one second later.
        TheApp theApp = (TheApp) getApplication();
        theApp.exObservable.addObserver(this);

        timerRequireCameraRawData(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        TheApp theApp = (TheApp) getApplication();
        theApp.exObservable.deleteObserver(this);

        // Both pending runnables are dropped, so no command or frame request is written after the
        // activity leaves the foreground. A pending setup send is discarded, not flushed.
        timerSendSetupDrawingMode(false);
        timerRequireCameraRawData(false);
    }

    @Override
    public void update(Observable observable, Object o) {
        // The notification argument is turned into a code through its string form; only
        // GOTCAMERARAW is handled, and any other code is ignored.
        String strObject = String.valueOf(o);
        int iObject = EXNumber.toInt(strObject);

        // On GOTCAMERARAW, the latest bitmap is shown and the next request is scheduled one
        // second later. Each frame triggers the next request, so polling continues only while
        // replies arrive.
        switch (iObject) {
            case EXObservable.GOTCAMERARAW:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads mRawBitmap when the runnable runs, so it shows whatever frame the
                        // service holds at that moment.
                        mImageViewHostShow.setImageBitmap(TheApp.mSocketClientService.mRawBitmap);
                    }
                });
                timerRequireCameraRawData(true);
                break;
        }
    }

    /**
     * Raw X of the previous touch event, so each move shifts a section only by the distance since
     * the last event, not since the finger went down.
     */
    private int _xDelta;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates are used because the touched view itself moves during the drag,
        // so a view-relative X would shift as the view shifts.
        final int X = (int) event.getRawX();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // No setup is sent while a finger is down; ACTION_UP restarts the timer.
                timerSendSetupDrawingMode(false);

                _xDelta = X;

                // Raises the touched view above overlapping sections, then raises its matching
                // remove icon above it so the icon stays visible and touchable.
                view.bringToFront();

                if (mGestureSectionManual.size() > 0) {
                    for (int i = 0; i < mGestureSectionManual.size(); i++) {
                        GestureSection gestureSection = mGestureSectionManual.get(i);
                        if (gestureSection != null) {
                            if ((gestureSection.textViewUp != null) && (gestureSection.textViewUp == view)) {
                                gestureSection.imageViewRemoveUp.bringToFront();
                                break;
                            } else if ((gestureSection.textViewDown != null) && (gestureSection.textViewDown == view)) {
                                gestureSection.imageViewRemoveDown.bringToFront();
                                break;
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Each release restarts the one-second send, so a drag is sent once it ends.
                timerSendSetupDrawingMode(true);

                if (mGestureSectionManual.size() > 0) {
                    for (int i = 0; i < mGestureSectionManual.size(); i++) {
                        GestureSection gestureSection = mGestureSectionManual.get(i);
                        if (!(mGestureSectionManual.size() > 1)) {
                            continue;
                        }
                        if (gestureSection != null) {
                            if ((gestureSection.imageViewRemoveUp != null) && (gestureSection.imageViewRemoveDown != null)) {
                                // A release on a section's remove icon deletes that section's
                                // stored center, which shifts later sections down one index. It
                                // then lowers the count by one, and the seek bar listener rebuilds
                                // from the shortened list. With centers [22, 100, 200] and icon 2
                                // pressed, the list becomes [22, 200], the count goes from 3 to 2,
                                // and the sections restart at 0 and 178.
                                if ((gestureSection.imageViewRemoveUp == view) || (gestureSection.imageViewRemoveDown == view)) {
                                    if (TheApp.mManualFaceCenterDegress.size() > i) {
                                        TheApp.mManualFaceCenterDegress.remove(i);
                                    }
                                    int progress = Integer.parseInt(mTextViewParticipantNumber.getText().toString());
                                    // The text holds the count, which is progress + 1, so count -
                                    // 2 is the progress for one fewer participant.
                                    mSeekBarParticipant.setProgress(progress - 2);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves only the section whose text view is being dragged; both of its rows shift
                // together because adjustPosition works on the section's degree.
                for (int i = 0; i < mGestureSectionManual.size(); i++) {
                    GestureSection gestureSection = mGestureSectionManual.get(i);
                    if (gestureSection != null) {
                        if ((gestureSection.textViewUp != null) && (gestureSection.textViewDown != null)) {
                            if ((gestureSection.textViewUp == view) || (gestureSection.textViewDown == view)) {
                                adjustPosition(gestureSection, X - _xDelta);
                                break;
                            }
                        }
                    }
                }
                // Updated after the shift so the next move event measures from here.
                _xDelta = X;
                break;
        }

        // Runs after every action for the touched section. After DOWN and MOVE, _xDelta already
        // equals X, so this only lays the section out again; on UP it applies any motion since the
        // last MOVE. Remove icons match no text view and are skipped.
        for (int i = 0; i < mGestureSectionManual.size(); i++) {
            GestureSection gestureSection = mGestureSectionManual.get(i);
            if (gestureSection != null) {
                if ((gestureSection.textViewUp != null) && (gestureSection.textViewDown != null)) {
                    if ((gestureSection.textViewUp == view) || (gestureSection.textViewDown == view)) {
                        adjustPosition(gestureSection, X - _xDelta);
                        break;
                    }
                }
            }
        }
        // Consuming DOWN is what keeps the following MOVE and UP events coming to this view.
        return true;
    }

    /**
     * Creates views only for sections that have none, so after the seek bar listener clears them
     * it builds all of the first participantNumber sections. The width argument sizes only a new
     * upper text view; adjustPosition at the end recomputes every width and margin from the
     * degree.
     */
    private void createTextViewManual(int participantNumber, int width) {
        for (int i = 0; i < participantNumber; i++) {
            GestureSection gestureSection = mGestureSectionManual.get(i);
            String str = String.format("%d", i + 1);

            if (gestureSection.textViewUp == null) {
                // The upper row is the top half of the host, starting at the layout's top edge.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, mHeight / 2);
                gestureSection.textViewUp = new TextView(m_Self);
                gestureSection.textViewUp.setText(str);
                gestureSection.textViewUp.setTextColor(Color.WHITE);
                gestureSection.textViewUp.setTextSize(40);
                gestureSection.textViewUp.setGravity(Gravity.CENTER);
                gestureSection.textViewUp.setBackgroundResource(R.drawable.background_border);
                gestureSection.textViewUp.setLayoutParams(params);
                gestureSection.textViewUp.setOnTouchListener(this);
                mRelativeLayoutHost.addView(gestureSection.textViewUp);

                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the remove icon at the bottom of the upper row, 5 px above its lower
                // edge.
                params.topMargin = mHeight / 2 - mImageViewScale.getDrawable().getIntrinsicHeight() - 5;
                gestureSection.imageViewRemoveUp = new ImageView(m_Self);
                gestureSection.imageViewRemoveUp.setImageResource(R.mipmap.delete);
                gestureSection.imageViewRemoveUp.setScaleType(ImageView.ScaleType.MATRIX);
                gestureSection.imageViewRemoveUp.setLayoutParams(params);
                gestureSection.imageViewRemoveUp.setOnTouchListener(this);
                mRelativeLayoutHost.addView(gestureSection.imageViewRemoveUp);
            }

            if (gestureSection.textViewDown == null) {
                // The lower row is the bottom half, starting at mHeight / 2. Its width starts at 0
                // and is set by adjustPosition.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, mHeight / 2);
                params.topMargin = mHeight / 2;
                gestureSection.textViewDown = new TextView(m_Self);
                gestureSection.textViewDown.setText(str);
                gestureSection.textViewDown.setTextColor(Color.WHITE);
                gestureSection.textViewDown.setTextSize(40);
                gestureSection.textViewDown.setGravity(Gravity.CENTER);
                gestureSection.textViewDown.setBackgroundResource(R.drawable.background_border);
                gestureSection.textViewDown.setLayoutParams(params);
                gestureSection.textViewDown.setOnTouchListener(this);
                mRelativeLayoutHost.addView(gestureSection.textViewDown);

                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places this remove icon at the bottom of the lower row, 5 px above the host's
                // bottom edge.
                params.topMargin = mHeight - mImageViewScale.getDrawable().getIntrinsicHeight() - 5;
                gestureSection.imageViewRemoveDown = new ImageView(m_Self);
                gestureSection.imageViewRemoveDown.setImageResource(R.mipmap.delete);
                gestureSection.imageViewRemoveDown.setScaleType(ImageView.ScaleType.MATRIX);
                gestureSection.imageViewRemoveDown.setLayoutParams(params);
                gestureSection.imageViewRemoveDown.setOnTouchListener(this);
                mRelativeLayoutHost.addView(gestureSection.imageViewRemoveDown);
            }

            // A stored center becomes a start again by subtracting the half span added when
            // sending, then wrapping below 0. A stored 1 with 16 participants gives 1 - 11 = -10,
            // which becomes 350.
            if (TheApp.mManualFaceCenterDegress.size() > i) {
                gestureSection.degree = TheApp.mManualFaceCenterDegress.get(i);
                if (participantNumber > 8) {
                    gestureSection.degree -= 11;
                } else {
                    gestureSection.degree -= 22;
                }
                if (gestureSection.degree < 0) {
                    gestureSection.degree += 360;
                }
            } else if (i > 0) {
                GestureSection previousGestureSection = mGestureSectionManual.get(i - 1);
                gestureSection.degree = previousGestureSection.degree + (int)(180 * previousGestureSection.width);
            } else {
                gestureSection.degree = 0;
            }

            // Width is a fraction of one 180-degree row: 360/16/180 = 0.125, a 22.5-degree span,
            // for more than 8 participants, or 0.25, a 45-degree span, otherwise. All sections of
            // one count share the same width.
            if (participantNumber > 8) {
                gestureSection.width = 360f / 16f / 180;
            } else {
                gestureSection.width = 360f / 8f / 180;
            }

            // A delta of 0 lays the section out at its degree without moving it.
            adjustPosition(gestureSection, 0);
        }
    }

    // The upper row shows degrees 0..180, the lower row 180..360; a section crossing an edge is split.
    private void adjustPosition(GestureSection gestureSection, int deltaX) {
        int left;
        int right;
        int width;
        int margin;
        // Drag pixels become whole degrees at 180 per host width, the span of one row, truncated
        // toward zero. With mWidth 1080, a 30 px drag moves 5 degrees but a 5 px step (0.83)
        // moves none.
        gestureSection.degree += (int) (deltaX * (180f / mWidth));
        // Wraps by one turn so the degree stays within 0..360; 360 itself is left as is.
        if (gestureSection.degree < 0) {
            gestureSection.degree += 360;
        } else if (gestureSection.degree > 360) {
            gestureSection.degree -= 360;
        }

        // All four views must exist, and createTextViewManual creates them before calling here.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) gestureSection.textViewUp.getLayoutParams();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) gestureSection.imageViewRemoveUp.getLayoutParams();
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) gestureSection.textViewDown.getLayoutParams();
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) gestureSection.imageViewRemoveDown.getLayoutParams();

        // The lower row is used when the section starts at 180 or later, or when it starts earlier
        // but its end (degree + width * 180) reaches 180 and spills over.
        if ((gestureSection.degree >= 180)
                || ((gestureSection.degree + gestureSection.width * 180) >= 180)) {
            if (gestureSection.degree >= 180) {
                left = 0;
                // right is the number of degrees left before 360.
                right = 360 - gestureSection.degree;
                // The whole section fits before 360, so it gets full width at (degree - 180) *
                // mWidth / 180. With mWidth 1080, degree 200 and width 0.125, the width is 135 px,
                // the left margin is 120 px, and the icon sits 5 px inside the right edge.
                if (right > gestureSection.width * 180) {
                    width = (int) (mWidth * gestureSection.width);
                    margin = 0;
                    params3.width = width;
                    params3.leftMargin = (int) ((gestureSection.degree - 180) * (mWidth / 180f)) - left;
                    gestureSection.textViewDown.setPadding(0, 0, 0, 0);
                    gestureSection.textViewDown.setLayoutParams(params3);
                    params4.width = mImageViewScale.getDrawable().getIntrinsicWidth();
                    params4.leftMargin = params3.width + params3.leftMargin - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
                    gestureSection.imageViewRemoveDown.setLayoutParams(params4);
                } else {
                    width = (int) (mWidth * gestureSection.width - mWidth * (right / 180f));
                    margin = 0;
                    params3.width = (int) (mWidth * (right / 180f));
                    params3.leftMargin = (int) ((gestureSection.degree - 180) * (mWidth / 180f)) - left;
                    gestureSection.textViewDown.setPadding(0, 0, -width, 0);
                    gestureSection.textViewDown.setLayoutParams(params3);
                    params4.width = mImageViewScale.getDrawable().getIntrinsicWidth();
                    params4.leftMargin = params3.width + params3.leftMargin + width - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
                    gestureSection.imageViewRemoveDown.setLayoutParams(params4);
                }
            } else {
                // The section starts in the upper row and spills into the lower. left is the whole
                // degrees past 180 (truncated), drawn from the lower row's left edge, with a
                // negative left padding for the hidden part. With degree 170, width 0.125 and
                // mWidth 1080, the end of 192.5 gives left 12, width 72 px and padding -63 px.
                left = (int) (gestureSection.degree + gestureSection.width * 180) - 180;
                margin = (int) (mWidth * gestureSection.width - mWidth * (left / 180f));
                width = (int) (mWidth * (left / 180f));
                params3.width = width;
                params3.leftMargin = 0;
                gestureSection.textViewDown.setPadding(-margin, 0, 0, 0);
                gestureSection.textViewDown.setLayoutParams(params3);
                params4.width = mImageViewScale.getDrawable().getIntrinsicWidth();
                params4.leftMargin = params3.width - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
                gestureSection.imageViewRemoveDown.setLayoutParams(params4);
            }
        } else {
            // No part of the section lies in the lower row. Its text view and icon are collapsed
            // to width 0 rather than removed, so they stay in place for a later drag.
            width = 0;
            margin = 0;
            params3.width = width;
            params3.leftMargin = margin;
            gestureSection.textViewDown.setPadding(0, 0, 0, 0);
            gestureSection.textViewDown.setLayoutParams(params3);
            width = 0;
            params4.width = width;
            gestureSection.imageViewRemoveDown.setLayoutParams(params4);
        }

        // The upper row is used when the section starts before 180, or when it starts in the lower
        // row but its end passes 360 and wraps round to degree 0.
        if ((gestureSection.degree < 180)
                || ((gestureSection.degree + gestureSection.width * 180) > 360)) {
            if (gestureSection.degree < 180) {
                left = 0;
                right = 180 - gestureSection.degree;
                // The whole section fits before 180, so it gets full width at degree * mWidth /
                // 180; for example, degree 90 with mWidth 1080 gives a margin of 540.
                if (right > gestureSection.width * 180) {
                    width = (int) (mWidth * gestureSection.width);
                    margin = 0;
                    params1.width = width;
                    params1.leftMargin = (int) (gestureSection.degree * (mWidth / 180f)) - left;
                    gestureSection.textViewUp.setPadding(0, 0, 0, 0);
                    gestureSection.textViewUp.setLayoutParams(params1);
                    params2.width = mImageViewScale.getDrawable().getIntrinsicWidth();
                    params2.leftMargin = params1.width + params1.leftMargin - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
                    gestureSection.imageViewRemoveUp.setLayoutParams(params2);
                } else {
                    width = (int) (mWidth * gestureSection.width - mWidth * (right / 180f));
                    margin = 0;
                    params1.width = (int) (mWidth * (right / 180f));
                    params1.leftMargin = (int) (gestureSection.degree * (mWidth / 180f)) - left;
                    gestureSection.textViewUp.setPadding(0, 0, -width, 0);
                    gestureSection.textViewUp.setLayoutParams(params1);
                    params2.width = mImageViewScale.getDrawable().getIntrinsicWidth();
                    params2.leftMargin = params1.width + params1.leftMargin + width - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
                    gestureSection.imageViewRemoveUp.setLayoutParams(params2);
                }
            } else {
                // This is the wrapped part past 360, drawn from the upper row's left edge. Degree
                // 350 with width 0.125 and mWidth 1080 ends at 372.5, giving left 12, width 72 px
                // and padding -63 px, which continues the 60 px piece at the lower row's right
                // end.
                left = (int) (gestureSection.degree + gestureSection.width * 180) - 360;
                margin = (int) (mWidth * gestureSection.width - mWidth * (left / 180f));
                width = (int) (mWidth * (left / 180f));
                params1.width = width;
                params1.leftMargin = 0;
                gestureSection.textViewUp.setPadding(-margin, 0, 0, 0);
                gestureSection.textViewUp.setLayoutParams(params1);
                params2.width = mImageViewScale.getDrawable().getIntrinsicWidth();
                params2.leftMargin = params1.width - mImageViewScale.getDrawable().getIntrinsicWidth() - 5;
                gestureSection.imageViewRemoveUp.setLayoutParams(params2);
            }
        } else {
            // The section lies wholly in the lower row, so the upper views are collapsed to width
            // 0.
            width = 0;
            margin = 0;
            params1.width = width;
            params1.leftMargin = margin;
            gestureSection.textViewUp.setPadding(0, 0, 0, 0);
            gestureSection.textViewUp.setLayoutParams(params1);
            width = 0;
            params2.width = width;
            gestureSection.imageViewRemoveUp.setLayoutParams(params2);
        }
    }

    /**
     * Writes one frame request; polling continues only through update's GOTCAMERARAW handling.
     */
    private void refreshCameraRawData() {
        String strFinalData = "";
        strFinalData = TheApp.simpleCreateXML(strFinalData, TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_GET_CAMERA_RAW_DATA_TAG);

        TheApp.socketWrite(strFinalData.getBytes());
    }

    /**
     * Start removes any pending post before posting again, so at most one send is pending and each
     * call pushes it a full second later. Stop only removes it.
     */
    private void timerSendSetupDrawingMode(boolean bStart) {
        int delayMillis = 1000;

        if (bStart) {
            mHandlerSendSetupDrawingMode.removeCallbacks(runnableSendSetupDrawingMode);
            mHandlerSendSetupDrawingMode.postDelayed(runnableSendSetupDrawingMode, delayMillis);
        } else {
            mHandlerSendSetupDrawingMode.removeCallbacks(runnableSendSetupDrawingMode);
        }
    }

    /**
     * Follows the same one-pending-post rule as timerSendSetupDrawingMode, applied to frame
     * requests.
     */
    private void timerRequireCameraRawData(boolean bStart) {
        int delayMillis = 1000;

        if (bStart) {
            mHandlerRequireCameraRawData.removeCallbacks(runnableRequireCameraRawData);
            mHandlerRequireCameraRawData.postDelayed(runnableRequireCameraRawData, delayMillis);
        } else {
            mHandlerRequireCameraRawData.removeCallbacks(runnableRequireCameraRawData);
        }
    }

    /**
     * From API 21 the status bar colour is set directly; the translucent flag must be cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for setStatusBarColor to take effect. Older versions
     * keep the default colour.
     */
    public void initStateBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
        }
    }
}
