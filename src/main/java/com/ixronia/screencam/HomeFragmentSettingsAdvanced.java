/*
 * Shows the advanced device settings: separator colour and thickness, auto project-mode switching,
 * wireless projection over UVC, and automatic update. Every control first stores its value in a
 * static TheApp field, then writes an XML command with that value to the device socket, and the
 * colour and thickness pickers also refresh the on-screen preview. The switch states are restored
 * from TheApp in onResume, and reflectSettingInUI draws the preview from the stored colour and
 * width once the views are wired.
 */
package com.ixronia.screencam;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.ixronia.screencam.alertdialog.ColorPicker;
import com.ixronia.screencam.alertdialog.ThicknessPicker;

import java.util.Locale;

public class HomeFragmentSettingsAdvanced extends Fragment  {
    private View contentView;
    private TextView mTextViewFlag, mTextViewThickness;
    private Switch mSwitchAutomaticMode, mSwitchWirelessProjection, mSwitchAutomaticUpdate;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null)
            contentView = inflater.inflate(R.layout.home_fragment_settings_advanced, container, false);
        return contentView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contentView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the nav controller of the tapped view, so it pops back to the settings page
                // that opened this screen.
                Navigation.findNavController(v).popBackStack();
            }
        });

        contentView.findViewById(R.id.relativeLayoutAutoFaceSize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(contentView).navigate(R.id.setting_advanced_auto_face);
            }
        });

        contentView.findViewById(R.id.relativeLayoutMeetingRecording).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(contentView).navigate(R.id.setting_advanced_meeting_recording);
            }
        });

        contentView.findViewById(R.id.relativeLayoutFlag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static picker fields are assigned before createDialog is called, so the
                // dialog starts from the colour now stored.
                ColorPicker.mColor = TheApp.mSeperatorColor;
                ColorPicker.mFirstShow =true;
                ColorPicker selector = ColorPicker.createDialog(getActivity());
                selector.setOnColorSelected(new ColorPicker.OnColorSelected(){
                    public void OnColorSelected(int Palette){
                        // The picked colour is stored before reflectSettingInUI runs, because the
                        // preview reads TheApp.mSeperatorColor.
                        TheApp.mSeperatorColor = Palette;
                        reflectSettingInUI();
                        String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_UPDATE_ADVANCE_SETTINGS_TAG);
                        // The colour int is sent in decimal with %d, so an opaque colour, whose
                        // high alpha byte makes the int negative, goes out as a negative number;
                        // 0xFFFF0000 becomes "-65536".
                        strCommand = TheApp.simpleCreateXML(strCommand, TheApp.DATA_SEPERATOR_COLOR_TAG, String.format("%d", TheApp.mSeperatorColor));
                        TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
                    }
                });

                selector.show();
            }
        });

        contentView.findViewById(R.id.relativeLayoutThickness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThicknessPicker selector = ThicknessPicker.createDialog(getActivity());
                // The dialog is seeded with the current width and colour, so it can show the
                // present choice drawn in the separator colour.
                selector.setSelectedColor(TheApp.mSeperatorWidth, TheApp.mSeperatorColor);
                selector.setOnThicknessSelected(new ThicknessPicker.OnThicknessSelected() {
                    @Override
                    public void OnThicknessSelected(float Thickness) {
                        TheApp.mSeperatorWidth = Thickness;
                        reflectSettingInUI();
                        String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_UPDATE_ADVANCE_SETTINGS_TAG);
                        // %f gives six decimals, so 8.0 becomes "8.000000". The decimal separator
                        // is a dot in every locale, as the device reads it.
                        strCommand = TheApp.simpleCreateXML(strCommand, TheApp.DATA_SEPERATOR_WIDTH_TAG, String.format(Locale.US, "%f", TheApp.mSeperatorWidth));
                        TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
                    }
                });
                selector.show();
            }
        });

        mSwitchAutomaticMode = contentView.findViewById(R.id.switchAutomaticMode);
        mSwitchWirelessProjection = contentView.findViewById(R.id.switchWirelessProjection);
        mSwitchAutomaticUpdate = contentView.findViewById(R.id.switchAutomaticUpdate);
        mTextViewFlag = contentView.findViewById(R.id.textViewFlag);
        mTextViewThickness = contentView.findViewById(R.id.textViewThickness);
        mSwitchAutomaticMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A single switch drives both the UVC and the wireless auto-switch flags, so they
                // always share a value, and both tags go out in one command as 1 or 0.
                TheApp.mAutoSwitchToProjectWhileDetectUVC = isChecked;
                TheApp.mAutoSwitchToProjectWhileDetectWirelessProject = isChecked;

                String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_UPDATE_ADVANCE_SETTINGS_TAG);
                strCommand = TheApp.simpleCreateXML(strCommand, TheApp.DATA_AUTO_SWITCH_TO_PROJECT_MODE_BY_UVC_TAG, String.format("%d",TheApp.mAutoSwitchToProjectWhileDetectUVC ? 1 : 0));
                strCommand = TheApp.simpleCreateXML(strCommand, TheApp.DATA_AUTO_SWITCH_TO_PROJECT_MODE_BY_WIRELESS_TAG, String.format("%d",TheApp.mAutoSwitchToProjectWhileDetectWirelessProject ? 1 : 0));
                TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
            }
        });
        mSwitchWirelessProjection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sent as its own update command, carrying only the wireless-over-UVC flag.
                TheApp.mAutoHideUVCWhenDetectWirelessProjection = isChecked;
                String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_UPDATE_ADVANCE_SETTINGS_TAG);
                strCommand = TheApp.simpleCreateXML(strCommand, TheApp.DATA_WIRELESS_PROJECT_OVER_UVC_TAG, String.format("%d",TheApp.mAutoHideUVCWhenDetectWirelessProjection ? 1 : 0));
                TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
            }
        });
        mSwitchAutomaticUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The option is stored as an int, 1 or 0, and sent under the in-house misc-setting
                // command rather than the advanced-settings one.
                if(isChecked)
                    TheApp.mAutoUpdateOption = 1;
                else
                    TheApp.mAutoUpdateOption = 0;
                String strCommand = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_IN_HOUSE_MISC_SETTING_TAG);
                strCommand = TheApp.simpleCreateXML(strCommand, TheApp.DATA_AUTO_UPDATE_OPTION_TAG, String.format("%d",TheApp.mAutoUpdateOption));
                TheApp.mSocketClientService.socketWrite(strCommand.getBytes());
            }
        });

        // Runs after all listeners are attached so the colour and thickness preview shows the
        // stored values before any pick.
        this.reflectSettingInUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches are only ever set to checked here, never cleared. setChecked fires the listener
        // only when the state actually changes, so restoring a true value sends that setting to
        // the device again.
        if(TheApp.mAutoSwitchToProjectWhileDetectUVC)
            mSwitchAutomaticMode.setChecked(true);
        if(TheApp.mAutoHideUVCWhenDetectWirelessProjection)
            mSwitchWirelessProjection.setChecked(true);
        if(TheApp.mAutoUpdateOption != 0)
            mSwitchAutomaticUpdate.setChecked(true);
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    private void reflectSettingInUI() {
        // Both preview views take the separator colour; the thickness view's height then stands
        // for the width.
        mTextViewFlag.setBackgroundColor(TheApp.mSeperatorColor);
        mTextViewThickness.setBackgroundColor(TheApp.mSeperatorColor);
        ViewGroup.LayoutParams layoutParams = mTextViewThickness.getLayoutParams();
        // Only the five picker widths map to preview heights in pixels, 2, 4, 8, 12 and 16 to 2,
        // 4, 6, 8 and 10; so a width of 8.0 shows 6 px high. Any other width leaves the height
        // unchanged.
        if (TheApp.mSeperatorWidth == 2.0f){
            layoutParams.height = 2;
        }
        else if (TheApp.mSeperatorWidth == 4.0f){
            layoutParams.height = 4;
        }
        else if (TheApp.mSeperatorWidth == 8.0f){
            layoutParams.height = 6;
        }
        else if (TheApp.mSeperatorWidth == 12.0f){
            layoutParams.height = 8;
        }
        else if (TheApp.mSeperatorWidth == 16.0f){
            layoutParams.height = 10;
        }
        // The layout params are set again so the view lays out anew with the height just changed.
        mTextViewThickness.setLayoutParams(layoutParams);
    }
}
