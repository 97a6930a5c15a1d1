/*
 * A settings page that sends a Wi-Fi name and password to the selected Bluetooth device and shows
 * whether the device accepted them. A Connect tap starts one worker thread. The worker makes up to
 * five connect-and-send rounds, stores the outcome in replyStatus, and posts start and finish
 * codes on the app-wide observable. update(), registered only between onResume and onPause,
 * applies those codes to the views on the UI thread. Next leads on only when the SSID field still
 * matches the name the device accepted. The page relies on mParent being set before any view is
 * used.
 */
package com.ixronia.screencam.devicemanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixronia.screencam.R;
import com.ixronia.screencam.TheApp;
import com.ixronia.screencam.bttool.BTCommand;
import com.ixronia.screencam.utils.EXNumber;
import com.ixronia.screencam.utils.EXObservable;

import java.io.UnsupportedEncodingException;
import java.util.Observable;
import java.util.Observer;

public class NewFragmentSettingWiFiFragment1 extends Fragment implements Observer
{
    /**
     * Set from outside. It is used to open the parent's page 1 and, through its own mParent, to
     * move to step 0 or step 2.
     */
    public  NewFragmentSettingWiFi mParent;

    private View          contentView;

    private ImageView     mImageViewConnected;
    /**
     * Public because the network list page reads this field on resume and writes a tapped SSID
     * into it.
     */
    public  EditText      mEditTextWiFi;
    private LinearLayout  mLinearLayoutConnecting;
    private EditText      mEditTextPassword;
    private ImageView     mImageViewPassword;
    private Button        mButtonClear;
    private Button        mButtonConnect;
    private TextView      mTextViewSeeOtherWiFi;
    private Button        mButtonNext;

    /**
     * True while the password is masked; each tap on the eye icon flips it together with the input
     * type.
     */
    private boolean       mPasswordTransformationMethod = true;

    /** The SSID the device last accepted; null until it accepts one. */
    private String        mSettingWiFi = null;

    /** True from a Connect tap until its worker ends. */
    private volatile boolean mConnecting;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When the base class supplies no view, this page's own layout is inflated; attachToRoot
        // is false because the fragment manager adds the view itself.
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.dm_new_fragment_settingwifi_fragment1, container, false);
        }

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here, so the click handlers and update() can only work once
        // onActivityCreated has run.
        mImageViewConnected = contentView.findViewById(R.id.linerLayoutConnect_ImageViewIcon);
        mEditTextWiFi = contentView.findViewById(R.id.linerLayoutConnect_EditTextCurrent);
        mLinearLayoutConnecting = contentView.findViewById(R.id.linerLayoutConnect_LinerLayoutConnecting);
        mEditTextPassword = contentView.findViewById(R.id.linerLayoutConnect_EditTextPassword);
        mImageViewPassword = contentView.findViewById(R.id.linerLayoutConnect_ImageViewIcon3);
        mButtonClear = contentView.findViewById(R.id.buttonClear);
        mButtonConnect = contentView.findViewById(R.id.buttonConnect);
        mTextViewSeeOtherWiFi = contentView.findViewById(R.id.textViewCap);
        mButtonNext  = this.contentView.findViewById(R.id.buttonNext);

        this.mImageViewPassword.setOnClickListener(onClickListener);
        this.mButtonClear.setOnClickListener(onClickListener);
        this.mButtonConnect.setOnClickListener(onClickListener);
        this.mTextViewSeeOtherWiFi.setOnClickListener(onClickListener);
        this.mButtonNext.setOnClickListener(onClickListener);

        // Back skips this page's parent and returns the grandparent to its step 0.
        this.contentView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParent.mParent.switchFragment(0);
            }
        });

        Animation animation;

        // Spins the icon a full 0 to 360 degrees about its own centre (0.5, 0.5 of its width and
        // height).
        animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(5000); // 5 seconds for a single rotation
        animation.setRepeatCount(Animation.INFINITE); // keep repeating indefinitely

        this.contentView.findViewById(R.id.linerLayoutConnect_LinerLayoutConnecting_Icon).setAnimation(animation);
        animation.startNow(); // start animation

        // Prefilled with the phone's current network, which SelectActivity stores in
        // TheApp.mCurrentWiFi during its onCreate.
        this.mEditTextWiFi.setText(TheApp.mCurrentWiFi);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((TheApp) getActivity().getApplicationContext()).exObservable.addObserver(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        ((TheApp) getActivity().getApplicationContext()).exObservable.deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // The event arrives as an object and is parsed through its string form. Codes other than
        // the two Wi-Fi setting ones belong to other screens and are ignored.
        switch (EXNumber.toInt(String.valueOf(arg)))
        {
            case EXObservable.BTSETTINGWIFICONNECTING:    // connecting started
                // notifyObserver is called from the worker thread, so view changes are posted to
                // the UI thread.
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mLinearLayoutConnecting.setVisibility(View.VISIBLE);
                        // Only the backgrounds change; taps are still accepted, and Connect is
                        // held back by mConnecting instead.
                        mButtonClear.setBackgroundResource(R.mipmap.button_background_unavailable_1);
                        mButtonConnect.setBackgroundResource(R.mipmap.button_background_unavailable_2);
                    }
                });
                break;
            case EXObservable.BTSETTINGWIFICONNECTFINISH:    // connecting finished
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mLinearLayoutConnecting.setVisibility(View.INVISIBLE);

                        // The worker writes replyStatus before it posts the finish code, so this
                        // reads that attempt's outcome.
                        if (replyStatus == 0)
                        {
                            // The field's text at finish time becomes the accepted SSID, and Next
                            // compares against it.
                            mSettingWiFi = mEditTextWiFi.getText().toString();
                            mImageViewConnected.setVisibility(View.VISIBLE);
                            mButtonNext.setBackgroundResource(R.mipmap.button_background);
                        }
                        else
                        {
                            // 1 is the device's F; -1 means no attempt got an S or F answer.
                            Toast.makeText(getActivity(), replyStatus == 1 ? "Password incorrect" : getString(R.string.connectfailed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Shared between the worker thread, which writes it, and the UI runnable for
     * BTSETTINGWIFICONNECTFINISH, which reads it.
     */
    private int replyStatus = -1;   // 0:success 1:failed -1:none
    /**
     * Called only from the Connect handler while mConnecting is false. The flag is set on the UI
     * thread before the thread starts, so a fast second tap is ignored.
     */
    private void startConnecting()
    {
        // Taken here: the worker may outlive the page, when getActivity() gives null.
        final TheApp app = (TheApp) getActivity().getApplicationContext();
        mConnecting = true;
        new Thread()
        {
            public void run()
            {
                // The target is the Bluetooth device chosen earlier, held in
                // TheApp.mBTResultSelect.
                String selectedAddress = TheApp.mBTResultSelect.getDevice().getAddress();
                // Each attempt starts with no answer, so an earlier success is not reused.
                replyStatus = -1;

                app.exObservable.notifyObserver(EXObservable.BTSETTINGWIFICONNECTING);

                BTCommand btCommand = new BTCommand();
                // Up to five rounds. A round ends the loop only when the command returns a
                // non-empty reply; a failed link or an empty reply uses up one round.
                int numberOfTrial = 5;
                while (numberOfTrial > 0)
                {
                    // Opens the link on the response endpoint with a limit of 3000. If it fails,
                    // this round only disconnects.
                    if (btCommand.BTConnect(TheApp.mBTService, selectedAddress, false, TheApp.UUID_TI_SERVICE, TheApp.UUID_TI_RESPONSE_ENDPOINT, 3000))
                    {
                        String request = "";
                        {
                            // The request is built up one tag at a time: the command tag first,
                            // then the SSID and the password, both read from the fields on this
                            // worker thread.
                            request = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_SETUP_NETWORK_INFO_TAG);
                            request = TheApp.simpleCreateXML(request, TheApp.DATA_NETWORK_SSID_TAG, mEditTextWiFi.getText().toString());
                            request = TheApp.simpleCreateXML(request, TheApp.DATA_NETWORK_SSID_PASSWORD_TAG, mEditTextPassword.getText().toString());
                        }

                        String replyXml = null;

                        try
                        {
                            // Sends the UTF-8 bytes to the command endpoint with a limit of 10000.
                            // The same result tag is passed in here and parsed from the reply
                            // below.
                            replyXml = btCommand.BTCommand(TheApp.mBTService, selectedAddress, request.getBytes("UTF-8"), TheApp.UUID_TI_SERVICE, TheApp.UUID_TI_COMMAND_ENDPOINT, 0, 10000, TheApp.AUTH_REQUEST_RESULT_TAG);
                        }
                        catch (UnsupportedEncodingException e1)
                        {
                            e1.printStackTrace();
                        }

                        // Any non-empty reply ends the retries, even one that is neither S nor F;
                        // replyStatus then stays -1.
                        if (!replyXml.isEmpty())
                        {
                            // The comparison ignores case, so a result of "s" counts as success
                            // and "f" as failure.
                            if (TheApp.simpleQueryXML(replyXml, TheApp.AUTH_REQUEST_RESULT_TAG).equalsIgnoreCase("S"))
                            {
                                replyStatus = 0;    // success
                            }
                            else if (TheApp.simpleQueryXML(replyXml, TheApp.AUTH_REQUEST_RESULT_TAG).equalsIgnoreCase("F"))
                            {
                                replyStatus = 1;    // failed
                            }

                            // Each branch disconnects, so the next round or the next tap starts
                            // with the link closed.
                            btCommand.BTDisconnect(TheApp.mBTService, selectedAddress, false, true);

                            break;
                        }
                        else
                        {
                            btCommand.BTDisconnect(TheApp.mBTService, selectedAddress, false, true);
                        }
                    }
                    else
                    {
                        btCommand.BTDisconnect(TheApp.mBTService, selectedAddress, false, true);
                    }

                    // If five rounds pass without a reply, replyStatus stays -1 and the finish
                    // handler shows the generic failure message.
                    numberOfTrial--;
                }

                // Cleared before the finish code is posted, so by the time the UI reacts a new
                // Connect tap can start another worker.
                mConnecting = false;
                app.exObservable.notifyObserver(EXObservable.BTSETTINGWIFICONNECTFINISH);
            }
        }.start();
    }

    /**
     * One listener serves every clickable view and branches on the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.textViewCap:
                    // Opens the parent's page 1.
                    mParent.switchFragment(1);
                    break;
                case R.id.buttonClear:
                    mEditTextPassword.setText("");
                    break;
                case R.id.buttonConnect:
                    // hide virtual keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is closed using the password field's window token before the
                    // attempt starts.
                    imm.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);

                    // One attempt at a time: a second worker would fight over the same link.
                    if (!mConnecting)
                        startConnecting();
                    break;
                case R.id.linerLayoutConnect_ImageViewIcon3:
                    if (mPasswordTransformationMethod)
                    {
                        mPasswordTransformationMethod = false;
                        // The visible-password variation shows the characters; the web-password
                        // variation in the other branch masks them again.
                        mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    else
                    {
                        mPasswordTransformationMethod = true;
                        mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                    }
                    break;
                case R.id.buttonNext:
                    // equalsIgnoreCase returns false for a null argument, so Next does nothing
                    // until a success is recorded. After "Home" is accepted, the field text "home"
                    // passes but "Office" does not.
                    if (mEditTextWiFi.getText().toString().equalsIgnoreCase(mSettingWiFi))
                    {
                        // The naming step is prefilled with the Bluetooth device's name before the
                        // switch to step 2.
                        mParent.mParent.mNewFragmentSettingName.mEditTextName.setText(TheApp.mBTResultSelect.getDevice().getName());
                        mParent.mParent.switchFragment(2);
                    }
                    break;
            }
        }
    };
}
