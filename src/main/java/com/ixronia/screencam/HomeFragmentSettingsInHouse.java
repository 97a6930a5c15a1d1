/*
 * Offers four display switches, for CPU temperature, DOA, detected-face squares and FPS, each
 * mirrored in a static TheApp flag. Every switch change stores the new flag and writes an in-house
 * misc setting command over TheApp.mSocketClientService. That command carries only that switch's
 * data tag, with "1" for on and "0" for off. onResume copies the four flags back onto the
 * switches, and since nothing holds the change listeners off during onResume, restoring a switch
 * whose shown state differs from its flag also stores and sends that flag.
 */
package com.ixronia.screencam;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

/**
 * Holds nothing but view references; every setting it shows lives in TheApp.
 */
public class HomeFragmentSettingsInHouse extends Fragment {

    private Switch  mSwitchCPUTemperature,
                    mSwitchDOAOnScreen,
                    mSwitchFaceDetectSquare,
                    mSwitchFPSOnScreen;

    private View contentView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated when the base class supplies no view of its own.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null)
            contentView = inflater.inflate(R.layout.home_fragment_settings_inhouse, container, false);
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

        ((Switch) contentView.findViewById(R.id.switchCPUTemperature)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // save to global variable
                TheApp.mShowCPUTemperture = isChecked;

                // send command to SCAM
                // make XML command
                String sCommand = "";
                // Each command names the in-house misc setting request first and then one data
                // tag, so each switch sends a separate command that changes one setting.
                sCommand = TheApp.simpleCreateXML(sCommand , TheApp.REQUEST_COMMAND_TAG,                   TheApp.COMMAND_IN_HOUSE_MISC_SETTING_TAG);
                // e.g. turning the switch on stores true and sends "1"; the value is read back
                // from TheApp rather than from isChecked, which holds the same value at this
                // point.
                sCommand = TheApp.simpleCreateXML(sCommand , TheApp.DATA_SHOW_CPU_TEMPERATURE_TAG,         TheApp.mShowCPUTemperture ? "1" : "0");

                // send to socket
                TheApp.mSocketClientService.socketWrite(sCommand.getBytes());

            }
        });


        ((Switch) contentView.findViewById(R.id.switchDOAOnScreen)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // save to global variable
                TheApp.mShowDOAOnScreen = isChecked;

                // send command to SCAM
                // make XML command
                String sCommand = "";
                sCommand = TheApp.simpleCreateXML(sCommand , TheApp.REQUEST_COMMAND_TAG,                   TheApp.COMMAND_IN_HOUSE_MISC_SETTING_TAG);
                // Same pattern as the CPU temperature switch, with the DOA tag.
                sCommand = TheApp.simpleCreateXML(sCommand , TheApp.DATA_SHOW_DOA_ON_SCREEN_TAG,           TheApp.mShowDOAOnScreen ? "1" : "0");

                // send to socket
                TheApp.mSocketClientService.socketWrite(sCommand.getBytes());
            }
        });

        ((Switch) contentView.findViewById(R.id.switchFaceDetectSquare)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // save to global variable
                TheApp.mShowFaceDetectSqure = isChecked;

                // send command to SCAM
                // make XML command
                String sCommand = "";
                sCommand = TheApp.simpleCreateXML(sCommand , TheApp.REQUEST_COMMAND_TAG,                   TheApp.COMMAND_IN_HOUSE_MISC_SETTING_TAG);
                // Same pattern, with the detected-faces tag and the mShowFaceDetectSqure flag.
                sCommand = TheApp.simpleCreateXML(sCommand , TheApp.DATA_SHOW_DETECTED_FACES_TAG,           TheApp.mShowFaceDetectSqure ? "1" : "0");

                // send to socket
                TheApp.mSocketClientService.socketWrite(sCommand.getBytes());
            }
        });

        ((Switch) contentView.findViewById(R.id.switchFPSOnScreen)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // save to global variable
                TheApp.mShowFPSOnScreen = isChecked;

                // send command to SCAM
                // make XML command
                String sCommand = "";
                sCommand = TheApp.simpleCreateXML(sCommand , TheApp.REQUEST_COMMAND_TAG,                   TheApp.COMMAND_IN_HOUSE_MISC_SETTING_TAG);
                // Same pattern, with the FPS tag.
                sCommand = TheApp.simpleCreateXML(sCommand , TheApp.DATA_SHOW_FPS_ON_SCREEN_TAG,           TheApp.mShowFPSOnScreen ? "1" : "0");

                // send to socket
                TheApp.mSocketClientService.socketWrite(sCommand.getBytes());
            }
        });



        // The fields are looked up after the listeners are set; the listeners read isChecked
        // instead of these fields, so this order does not affect them.
        mSwitchCPUTemperature   = contentView.findViewById(R.id.switchCPUTemperature);
        mSwitchDOAOnScreen      = contentView.findViewById(R.id.switchDOAOnScreen);
        mSwitchFaceDetectSquare = contentView.findViewById(R.id.switchFaceDetectSquare);
        mSwitchFPSOnScreen      = contentView.findViewById(R.id.switchFPSOnScreen);


    }

    @Override
    public void onResume() {
        super.onResume();

        // setChecked calls the change listener only when the state actually changes, so a switch
        // already showing its flag sends nothing here, while one that differs sends its command.
        if (TheApp.mShowCPUTemperture == true)
            mSwitchCPUTemperature.setChecked(true);
        else
            mSwitchCPUTemperature.setChecked(false);

        if (TheApp.mShowDOAOnScreen == true)
            mSwitchDOAOnScreen.setChecked(true);
        else
            mSwitchDOAOnScreen.setChecked(false);

        if (TheApp.mShowFaceDetectSqure == true)
            mSwitchFaceDetectSquare.setChecked(true);
        else
            mSwitchFaceDetectSquare.setChecked(false);


        if (TheApp.mShowFPSOnScreen == true)
            mSwitchFPSOnScreen.setChecked(true);
        else
            mSwitchFPSOnScreen.setChecked(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
