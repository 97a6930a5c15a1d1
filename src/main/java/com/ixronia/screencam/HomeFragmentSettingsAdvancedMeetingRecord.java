/*
 * Lets the user pick how long each recording segment runs and after how many hours recording
 * stops, stored in TheApp.mRecordCutoffTimeInSecond and TheApp.mAutoStopRecordingTimeInHour.
 * onResume checks the button that matches each stored value. A tap on any segment or stop button
 * goes to one of two shared listeners, which update the stored value, redraw the checks and call
 * sendMeetingRecordOptionCommand to write both values over TheApp.mSocketClientService. onResume
 * only calls setChecked, which does not fire click listeners, so showing the stored values sends
 * nothing. onActivityCreated needs contentView from onCreateView and fills the button fields that
 * onResume uses.
 */
package com.ixronia.screencam;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

public class HomeFragmentSettingsAdvancedMeetingRecord extends Fragment {

    private View contentView;

    /**
     * Two independent sets of five: the segment buttons map to 600, 1200, 1800, 2700 and 3600
     * seconds, the stop buttons to 1, 3, 5, 8 and 12 hours.
     */
    private RadioButton
            mRadioButtonSegment10min,
            mRadioButtonSegment20min,
            mRadioButtonSegment30min,
            mRadioButtonSegment45min,
            mRadioButtonSegment1hr,
            mRadioButtonStop1hr,
            mRadioButtonStop3hr,
            mRadioButtonStop5hr,
            mRadioButtonStop8hr,
            mRadioButtonStop12hr;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the layout when the base class supplies no view, as it does when
        // constructed without a layout id.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null)
            contentView = inflater.inflate(R.layout.home_fragment_settings_advanced_meeting_record, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        contentView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(v).popBackStack();
            }
        });

        mRadioButtonSegment10min    = contentView.findViewById(R.id.radioButtonSegment10min);
        mRadioButtonSegment20min    = contentView.findViewById(R.id.radioButtonSegment20min);
        mRadioButtonSegment30min    = contentView.findViewById(R.id.radioButtonSegment30min);
        mRadioButtonSegment45min    = contentView.findViewById(R.id.radioButtonSegment45min);
        mRadioButtonSegment1hr      = contentView.findViewById(R.id.radioButtonSegment1hr);

        mRadioButtonStop1hr         = contentView.findViewById(R.id.radioButtonStop1hr);
        mRadioButtonStop3hr         = contentView.findViewById(R.id.radioButtonStop3hr);
        mRadioButtonStop5hr         = contentView.findViewById(R.id.radioButtonStop5hr);
        mRadioButtonStop8hr         = contentView.findViewById(R.id.radioButtonStop8hr);
        mRadioButtonStop12hr        = contentView.findViewById(R.id.radioButtonStop12hr);

        // Each button gets a click listener rather than a check-change listener, so only user taps
        // store and send a value.
        mRadioButtonSegment10min.setOnClickListener(onClickListenerSegment);
        mRadioButtonSegment20min.setOnClickListener(onClickListenerSegment);
        mRadioButtonSegment30min.setOnClickListener(onClickListenerSegment);
        mRadioButtonSegment45min.setOnClickListener(onClickListenerSegment);
        mRadioButtonSegment1hr  .setOnClickListener(onClickListenerSegment);

        mRadioButtonStop1hr     .setOnClickListener(onClickListenerStop);
        mRadioButtonStop3hr     .setOnClickListener(onClickListenerStop);
        mRadioButtonStop5hr     .setOnClickListener(onClickListenerStop);
        mRadioButtonStop8hr     .setOnClickListener(onClickListenerStop);
        mRadioButtonStop12hr    .setOnClickListener(onClickListenerStop);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values other than the five listed leave every segment button as it was, so none may show
        // checked; e.g. 900 seconds matches no case.
        switch (TheApp.mRecordCutoffTimeInSecond) {
            case 600:
                mRadioButtonSegment10min.setChecked(true);
                break;
            case 1200:
                mRadioButtonSegment20min.setChecked(true);
                break;
            case 1800:
                mRadioButtonSegment30min.setChecked(true);
                break;
            case 2700:
                mRadioButtonSegment45min.setChecked(true);
                break;
            case 3600:
                mRadioButtonSegment1hr  .setChecked(true);
                break;
        }

        // Same rule for the stop time: only 1, 3, 5, 8 or 12 hours checks a button.
        switch (TheApp.mAutoStopRecordingTimeInHour) {
            case 1:
                mRadioButtonStop1hr .setChecked(true);
                break;
            case 3:
                mRadioButtonStop3hr .setChecked(true);
                break;
            case 5:
                mRadioButtonStop5hr .setChecked(true);
                break;
            case 8:
                mRadioButtonStop8hr .setChecked(true);
                break;
            case 12:
                mRadioButtonStop12hr.setChecked(true);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends both meeting options together on every change, whichever one was tapped: the request
     * tag first, then cutoff seconds and stop hours as decimal integers, e.g. "2700" and "8".
     */
    private void sendMeetingRecordOptionCommand() {
        // make XML command
        String sCommand = "";
        sCommand = TheApp.simpleCreateXML(sCommand , TheApp.REQUEST_COMMAND_TAG,                   TheApp.COMMAND_UPDATE_ADVANCE_SETTINGS_TAG);
        sCommand = TheApp.simpleCreateXML(sCommand , TheApp.DATA_AUTO_CUTOFF_TIME_IN_SECOND_TAG,   String.format("%d", TheApp.mRecordCutoffTimeInSecond));
        sCommand = TheApp.simpleCreateXML(sCommand , TheApp.DATA_AUTO_STOP_RECORD_IN_HOURS_TAG,    String.format("%d", TheApp.mAutoStopRecordingTimeInHour));

        // send to socket
        TheApp.mSocketClientService.socketWrite(sCommand.getBytes());
    }

    /**
     * Shared by the five segment buttons; it tells them apart by view id.
     */
    private View.OnClickListener onClickListenerSegment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All five are cleared first and only the tapped one is checked again, so exactly one
            // segment button shows checked after the tap.
            mRadioButtonSegment10min.setChecked(false);
            mRadioButtonSegment20min.setChecked(false);
            mRadioButtonSegment30min.setChecked(false);
            mRadioButtonSegment45min.setChecked(false);
            mRadioButtonSegment1hr  .setChecked(false);

            // e.g. tapping the 45-minute button stores 2700, which is 45 × 60 seconds.
            switch (v.getId()) {
                case R.id.radioButtonSegment10min:
                    TheApp.mRecordCutoffTimeInSecond = 600;
                    mRadioButtonSegment10min.setChecked(true);
                    break;
                case R.id.radioButtonSegment20min:
                    TheApp.mRecordCutoffTimeInSecond = 1200;
                    mRadioButtonSegment20min.setChecked(true);
                    break;
                case R.id.radioButtonSegment30min:
                    TheApp.mRecordCutoffTimeInSecond = 1800;
                    mRadioButtonSegment30min.setChecked(true);
                    break;
                case R.id.radioButtonSegment45min:
                    TheApp.mRecordCutoffTimeInSecond = 2700;
                    mRadioButtonSegment45min.setChecked(true);
                    break;
                case R.id.radioButtonSegment1hr:
                    TheApp.mRecordCutoffTimeInSecond = 3600;
                    mRadioButtonSegment1hr  .setChecked(true);
                    break;
            }
            // Sent after the stored value is updated, so the command carries the new cutoff along
            // with the current stop hours.
            sendMeetingRecordOptionCommand();

        }
    };

    /**
     * Works like the segment listener but for the stop buttons, storing hours rather than seconds.
     */
    private View.OnClickListener onClickListenerStop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared and re-checked the same way as the segment buttons, leaving only the tapped
            // stop button checked.
            mRadioButtonStop1hr    .setChecked(false);
            mRadioButtonStop3hr    .setChecked(false);
            mRadioButtonStop5hr    .setChecked(false);
            mRadioButtonStop8hr    .setChecked(false);
            mRadioButtonStop12hr   .setChecked(false);

            switch (v.getId()) {
                case R.id.radioButtonStop1hr:
                    TheApp.mAutoStopRecordingTimeInHour = 1;
                    mRadioButtonStop1hr .setChecked(true);
                    break;
                case R.id.radioButtonStop3hr:
                    TheApp.mAutoStopRecordingTimeInHour = 3;
                    mRadioButtonStop3hr .setChecked(true);
                    break;
                case R.id.radioButtonStop5hr:
                    TheApp.mAutoStopRecordingTimeInHour = 5;
                    mRadioButtonStop5hr .setChecked(true);
                    break;
                case R.id.radioButtonStop8hr:
                    TheApp.mAutoStopRecordingTimeInHour = 8;
                    mRadioButtonStop8hr .setChecked(true);
                    break;
                case R.id.radioButtonStop12hr:
                    TheApp.mAutoStopRecordingTimeInHour = 12;
                    mRadioButtonStop12hr.setChecked(true);
                    break;
            }
            // The command also repeats the current segment cutoff, since both values are always
            // sent together.
            sendMeetingRecordOptionCommand();
        }
    };


}
