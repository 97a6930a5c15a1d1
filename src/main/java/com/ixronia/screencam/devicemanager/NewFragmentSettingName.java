/*
 * Last setup page: sends the typed name to the selected device and closes the setup activity once
 * the device accepts it. Next disables itself and calls startRename, which does the work on a
 * worker thread. Back returns to the Wi-Fi page through the activity's switchFragment. It needs
 * TheApp.mBTResultSelect set by a pick on the search page and mParent set by NewActivity.
 */
package com.ixronia.screencam.devicemanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ixronia.screencam.R;
import com.ixronia.screencam.TheApp;
import com.ixronia.screencam.bttool.BTCommand;

import java.io.UnsupportedEncodingException;

public class NewFragmentSettingName extends Fragment {

	private View contentView;
	public EditText mEditTextName;

	public NewActivity mParent;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The base class returns null here, so this page's layout is inflated below.
		contentView = super.onCreateView(inflater, container, savedInstanceState);

		if (contentView == null) {

			contentView = inflater.inflate(R.layout.dm_new_fragment_settingname, container, false);
		}

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mEditTextName = contentView.findViewById(R.id.editTextName);

		contentView.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Next stays off until this attempt ends, so one worker runs at a time.
				v.setEnabled(false);
				startRename();
			}
		});

		contentView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 1 in the activity's pager is the Wi-Fi page.
				mParent.switchFragment(1);
			}
		});
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	/**
	 * Runs on a worker thread. Next is greyed out and disabled during the attempt and restored only
	 * after all attempts fail. On success the activity finishes instead.
	 */
	private void startRename() {

		// Taken here: the worker may outlive the page, when getActivity() gives null.
		final Activity activity = getActivity();
		new Thread() {
			public void run() {

				// View changes have to run on the UI thread, so they are posted through the
				// activity.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						((Button)contentView.findViewById(R.id.buttonNext)).setBackgroundResource(R.mipmap.button_background_unavailable);
					}
				});

				// Read once before the attempts; it needs a device picked on the search page.
				final String btAddress = TheApp.mBTResultSelect.getDevice().getAddress();
				BTCommand mBTCommand = new BTCommand();

				// Up to 5 attempts. Each one connects with a timeout argument of 3000, then sends
				// the request with a timeout argument of 10000. Any failed step leads to a
				// disconnect and the next attempt.
				int retry = 5;
				while (retry>0)
				{
					boolean b = mBTCommand.BTConnect(TheApp.mBTService, btAddress, false, TheApp.UUID_TI_SERVICE, TheApp.UUID_TI_RESPONSE_ENDPOINT, 3000);
					if (b)
					{
						// Built by two simpleCreateXML calls, the second given the first one's
						// output: the rename command under the request tag, then the typed name
						// under the new-name tag.
						String xmlString = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_NENAME_SSID_TAG);
						xmlString = TheApp.simpleCreateXML(xmlString, TheApp.DATA_NEW_NAME_TAG, mEditTextName.getText().toString());

						String result = null;
						try {

							result = mBTCommand.BTCommand(TheApp.mBTService, btAddress, xmlString.getBytes("UTF-8"), TheApp.UUID_TI_SERVICE, TheApp.UUID_TI_COMMAND_ENDPOINT, 0, 10000, TheApp.AUTH_REQUEST_RESULT_TAG);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						if (!result.isEmpty())
						{
							// Only a reply whose result tag holds S, in any case, counts as
							// accepted. Any other reply is handled like a failed attempt.
							if (TheApp.simpleQueryXML(result, TheApp.AUTH_REQUEST_RESULT_TAG).equalsIgnoreCase("S"))
							{
								mBTCommand.BTDisconnect(TheApp.mBTService, btAddress, false, true);
								// Closes the whole setup activity. Next stays disabled on this
								// path.
								mParent.finish();
								return;
							}
						}
					}

					mBTCommand.BTDisconnect(TheApp.mBTService, btAddress, false, true);
					retry--;
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						((Button)contentView.findViewById(R.id.buttonNext)).setBackgroundResource(R.mipmap.button_background);
						contentView.findViewById(R.id.buttonNext).setEnabled(true);
					}
				});
			}
		}.start();
	}
}
