/*
 * Shows and edits the automatic face zoom setting held in two static TheApp fields,
 * mZoomInFixRatio and mZoomInSizeInView. onResume maps the stored pair onto a switch, a
 * Dynamic/Consistent choice and a Large/Middle/Small choice. Any later user change runs
 * assignZoomValueFromCurrentUISelection to map the controls back onto the pair, then
 * sendCommandToScam to write both values over TheApp.mSocketClientService. The pair (ratio 1.0,
 * size -1.0) means off, a size other than -1 means Dynamic, and size -1 with any other ratio means
 * Consistent. onCreateView must run before onActivityCreated, which finds the views in contentView
 * and wires the listeners.
 */
package com.ixronia.screencam;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import java.util.Locale;

public class HomeFragmentSettingsAdvancedAutoFace extends Fragment {

    private Switch      mSwitchAutomaticFaceSize;

    /**
     * Dynamic and Consistent form one choice and Large, Middle and Small another; the same size
     * buttons set either mZoomInSizeInView or mZoomInFixRatio, depending on which type is checked.
     */
    private RadioButton mRadioButtonDynamic,
                        mRadioButtonConsistent,
                        mRadioButtonLarge,
                        mRadioButtonMiddle,
                        mRadioButtonSmall;

    /**
     * Shown while the feature is off and hidden while it is on; its empty click listener makes it
     * clickable, so it takes the taps it receives.
     */
    private TextView    mTextViewGray;

    private View        contentView;

    /** True while onResume shows the stored values on the controls. */
    private boolean     mRestoringUI;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment supplies no view unless it was constructed with a layout id, so the
        // layout is inflated here instead.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null)
            contentView = inflater.inflate(R.layout.home_fragment_settings_advanced_auto_face, container, false);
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

        ((Switch) contentView.findViewById(R.id.switchAutomaticFace)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mRestoringUI)
                    return;
                // The three listeners share one path: rebuild the stored pair from all the
                // controls, not just the one that changed, then send it.
                assignZoomValueFromCurrentUISelection();
                sendCommandToScam();
            }
        });

        ((RadioGroup) contentView.findViewById(R.id.radioGroupType)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mRestoringUI)
                    return;
                assignZoomValueFromCurrentUISelection();
                sendCommandToScam();
            }
        });

        ((RadioGroup) contentView.findViewById(R.id.radioGroupSize)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mRestoringUI)
                    return;
                assignZoomValueFromCurrentUISelection();
                sendCommandToScam();
            }
        });

        mSwitchAutomaticFaceSize    = contentView.findViewById(R.id.switchAutomaticFace);
        mRadioButtonDynamic         = contentView.findViewById(R.id.radioButtonDynamic);
        mRadioButtonConsistent      = contentView.findViewById(R.id.radioButtonConsistent);
        mRadioButtonLarge           = contentView.findViewById(R.id.radioButtonLarge);
        mRadioButtonMiddle          = contentView.findViewById(R.id.radioButtonMiddle);
        mRadioButtonSmall           = contentView.findViewById(R.id.radioButtonSmall);

        mTextViewGray               = contentView.findViewById(R.id.textViewGray);
        mTextViewGray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The change listeners are held off while the stored values are shown, so showing them
        // neither rewrites TheApp from half-restored buttons nor sends anything.
        mRestoringUI = true;
        // Only the exact pair ratio 1.0 and size -1.0 counts as off; e.g. Consistent with ratio
        // 1.3 also has size -1, but the ratio differs, so the switch shows on.
        if ((TheApp.mZoomInFixRatio == 1.0f) && (TheApp.mZoomInSizeInView == -1.0f)) {
            // switch off
            mSwitchAutomaticFaceSize.setChecked(false);
            mTextViewGray.setVisibility(View.VISIBLE);
        }
        else {
            mSwitchAutomaticFaceSize.setChecked(true);
            mTextViewGray.setVisibility(View.INVISIBLE);
        }

        // Type and size are shown even when the switch is off; the off values take the Consistent
        // branch, and ratio 1.0 matches no size, so the size buttons keep whatever they showed
        // before.
        if (TheApp.mZoomInSizeInView != -1.0f) {
            mRadioButtonDynamic.setChecked(true);

            if (TheApp.mZoomInSizeInView == 3.0f)
                mRadioButtonLarge.setChecked(true);
            else
            if (TheApp.mZoomInSizeInView == 5.0f)
                mRadioButtonMiddle.setChecked(true);
            else
            if (TheApp.mZoomInSizeInView == 8.0f)
                mRadioButtonSmall.setChecked(true);
        }
        else {
            mRadioButtonConsistent.setChecked(true);

            if (TheApp.mZoomInFixRatio == 2.0f)
                mRadioButtonLarge.setChecked(true);
            else
            if (TheApp.mZoomInFixRatio == 1.5f)
                mRadioButtonMiddle.setChecked(true);
            else
            if (TheApp.mZoomInFixRatio == 1.3f)
                mRadioButtonSmall.setChecked(true);
        }
        mRestoringUI = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the controls and writes the pair: off sets ratio 1.0 and size -1.0. Dynamic sets size
     * 3, 5 or 8 for Large, Middle or Small and leaves the ratio as it was. Consistent sets size -1
     * and ratio 2.0, 1.5 or 1.3. If no size button is checked, the size-dependent value is left
     * unchanged.
     */
    private void assignZoomValueFromCurrentUISelection() {
        if (mSwitchAutomaticFaceSize.isChecked()) {
            mTextViewGray.setVisibility(View.INVISIBLE);
            // is on, Dynamic or Consistent
            if (mRadioButtonDynamic.isChecked()) {
                // dynamic
                if (mRadioButtonLarge.isChecked()) {
                    TheApp.mZoomInSizeInView = 3.0f;
                } else if (mRadioButtonMiddle.isChecked()) {
                    TheApp.mZoomInSizeInView = 5.0f;
                } else if (mRadioButtonSmall.isChecked()) {
                    TheApp.mZoomInSizeInView = 8.0f;
                }
            } else {
                // Consistent
                TheApp.mZoomInSizeInView = -1.0f;

                if (mRadioButtonLarge.isChecked()) {
                    TheApp.mZoomInFixRatio = 2.0f;
                } else if (mRadioButtonMiddle.isChecked()) {
                    TheApp.mZoomInFixRatio = 1.5f;
                } else if (mRadioButtonSmall.isChecked()) {
                    TheApp.mZoomInFixRatio = 1.3f;
                }
            }
        }
        else {
            // set to 'off'
            mTextViewGray.setVisibility(View.VISIBLE);
            TheApp.mZoomInSizeInView = -1.0f;
            TheApp.mZoomInFixRatio = 1.0f;
        }
    }

    private void sendCommandToScam() {
        String sCommand = "";

        sCommand = TheApp.simpleCreateXML(sCommand , TheApp.REQUEST_COMMAND_TAG,                   TheApp.COMMAND_UPDATE_ADVANCE_SETTINGS_TAG);
        // %f prints six decimals with a dot in every locale, e.g. 1.5 becomes "1.500000" and -1
        // becomes "-1.000000". Both values are sent on every change.
        sCommand = TheApp.simpleCreateXML(sCommand , TheApp.DATA_AUTO_ZOOM_IN_RATIO_TAG,           String.format(Locale.US, "%f", TheApp.mZoomInFixRatio));
        sCommand = TheApp.simpleCreateXML(sCommand , TheApp.DATA_AUTO_ZOOM_IN_VIEW_RATIO_TAG,      String.format(Locale.US, "%f", TheApp.mZoomInSizeInView));

        // Writes the command string's bytes, encoded in the platform default charset, to the
        // socket service.
        TheApp.mSocketClientService.socketWrite(sCommand.getBytes());
    }

}
