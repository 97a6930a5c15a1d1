/*
 * First setup page: while resumed it scans over Bluetooth LE for the service UUID, lists the
 * results, and lets the user pick one device to test. It observes the application's shared
 * observable, and update turns scan and connection codes into mConnectionStatus, then redraws on
 * the UI thread through showItem. A pick starts a worker thread that tries to reach the device and
 * reports back through that same observable. Next moves to the Wi-Fi page only once the status is
 * CS_SUCCS.
 */
package com.ixronia.screencam.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixronia.screencam.R;
import com.ixronia.screencam.TheApp;
import com.ixronia.screencam.bttool.BTCommand;
import com.ixronia.screencam.utils.EXNumber;
import com.ixronia.screencam.utils.EXObservable;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class NewFragmentSearch extends Fragment implements Observer {

	private View contentView;
	private ListView mListViewItems;
	private Button mButtonNext;

	public NewActivity mParent;

	/**
	 * Result of testing the latest pick. ItemsAdapter uses it to choose row icons and the Next
	 * click handler uses it as a gate. It starts at CS_NONE, so Next does nothing until a test
	 * succeeds.
	 */
	private ConnectionStatus mConnectionStatus = ConnectionStatus.CS_NONE;

	/** Set once the location permissions have been asked for, so a refusal is not asked again. */
	private boolean mPermissionsRequested;
	/**
	 * States of the reachability test for the selected device: none, in progress, failed,
	 * succeeded.
	 */
	enum ConnectionStatus {

		CS_NONE,
		CS_ING,
		CS_FAIL,
		CS_SUCCS
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// No layout id was given to the constructor, so the base class returns null and the layout
		// is inflated below. The view is kept for onActivityCreated.
		contentView = super.onCreateView(inflater, container, savedInstanceState);

		if (contentView == null) {

			contentView = inflater.inflate(R.layout.dm_new_fragment_search, container, false);
		}

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListViewItems = contentView.findViewById(R.id.listViewItems);
		mButtonNext = contentView.findViewById(R.id.buttonNext);

		mButtonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clicks before a successful test are ignored; showItem sets how the button looks.
				if (mConnectionStatus==ConnectionStatus.CS_SUCCS)
					mParent.switchFragment(1);

			}
		});
	}

	@Override
	public void onResume() {

		super.onResume();

		((TheApp)getActivity().getApplicationContext()).exObservable.addObserver(this);

		// The scan starts here and stops in onPause, so it runs only while the page is resumed.
		// Below API 23 there are no runtime permissions to check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// From API 23 both location permissions must already be granted before scanning.
			// Otherwise they are requested once with request code 0; the answer comes to
			// onRequestPermissionsResult.
			if( getActivity().checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED &&
					getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED )
			{
				TheApp.startBTScan(TheApp.UUID_TI_SERVICE);
			}
			else if (!mPermissionsRequested)
			{
				// Set before asking, because the permission dialog pauses the page and the
				// onResume that follows would otherwise ask again.
				mPermissionsRequested = true;
				String [] requestPermissionsList = new String [2];
				requestPermissionsList[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
				requestPermissionsList[1] = Manifest.permission.ACCESS_FINE_LOCATION;
				requestPermissions(requestPermissionsList, 0);
			}
		}
		else
		{
			TheApp.startBTScan(TheApp.UUID_TI_SERVICE);
		}
	}

	@Override
	public void onPause() {

		super.onPause();

		((TheApp)getActivity().getApplicationContext()).exObservable.deleteObserver(this);
		// Also runs while the permission dialog covers the page, so the scan restarts only from
		// onResume or the permission result.
		TheApp.stopBTScan();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (requestCode==0)
		{
			// Any single denied entry clears the flag; an empty grantResults array leaves it true.
			boolean granted = true;
			for (int _k=0;_k<grantResults.length;_k++)
			{
				if ( grantResults[_k] == PackageManager.PERMISSION_DENIED )
					granted = false;
			}

			if (granted)
			{
				TheApp.startBTScan(TheApp.UUID_TI_SERVICE);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		// data holds an integer code. BTSCANRESULT only refreshes the list; the BTCONNECT codes
		// set the status. Other codes are ignored.
		int value = EXNumber.toInt(String.valueOf(data));

		switch (value) {

			case EXObservable.BTSCANRESULT:
				// Observers can be notified from worker threads, so each redraw is posted to the
				// UI thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showItem();
					}
				});
				break;
			// connecting
			case EXObservable.BTCONNECTING:
				mConnectionStatus = ConnectionStatus.CS_ING;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showItem();
					}
				});
				break;
			// connected
			case EXObservable.BTCONNECTED:
				// Only a report for the device that is selected now changes the status, so a late
				// answer from an earlier pick's worker cannot overwrite the newer pick. The list
				// is redrawn either way.
				if ( ((EXObservable)observable).btAddress.equalsIgnoreCase(TheApp.mBTResultSelect.getDevice().getAddress()) )
					mConnectionStatus = ConnectionStatus.CS_SUCCS;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showItem();
					}
				});
				break;
			// connection failed
			case EXObservable.BTCONNECTFAILED:
				if (((EXObservable) observable).btAddress.equalsIgnoreCase(TheApp.mBTResultSelect.getDevice().getAddress()))
					mConnectionStatus = ConnectionStatus.CS_FAIL;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showItem();
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Sets Next's background from the status, then refreshes the list. The first call creates the
	 * adapter over TheApp.mBTScanResult itself, so later calls only notify it and the rows follow
	 * that list's current contents.
	 */
	private void showItem() {
		if (mConnectionStatus==ConnectionStatus.CS_SUCCS)
			mButtonNext.setBackgroundResource(R.mipmap.button_background);
		else
			mButtonNext.setBackgroundResource(R.mipmap.button_background_unavailable);


		if (mItemsAdapter!=null)
			mItemsAdapter.notifyDataSetChanged();
		else {
			mItemsAdapter = new ItemsAdapter(getActivity(), TheApp.mBTScanResult);
			mListViewItems.setAdapter(mItemsAdapter);
			mListViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

					// Becomes the app-wide selection that update's address checks, the row icons
					// and the name page all read.
					TheApp.mBTResultSelect = TheApp.mBTScanResult.get(position);
					// A new pick is untested until its own worker answers.
					mConnectionStatus = ConnectionStatus.CS_ING;
					// Taken here: the worker may outlive the page, when getActivity() gives null.
					final TheApp app = (TheApp) getActivity().getApplicationContext();
					new Thread() {
						public void run() {
							// Read once, so this worker keeps testing the same device even if the
							// user picks another one meanwhile.
							final String btAddress = TheApp.mBTResultSelect.getDevice().getAddress();
							// Reaches update, which sets CS_ING and redraws the row with the
							// spinner.
							app.exObservable.notifyObserver(EXObservable.BTCONNECTING);
							BTCommand mBTCommand = new BTCommand();

							// Up to 5 connect attempts, each with a timeout argument of 3000.
							// Every attempt ends with a disconnect, even a successful one, so this
							// only tests reachability. After 5 failures, BTCONNECTFAILED is sent
							// with the address.
							int retry = 5;
							while (retry>0)
							{
								if ( mBTCommand.BTConnect(TheApp.mBTService, btAddress, false, TheApp.UUID_TI_SERVICE, TheApp.UUID_TI_RESPONSE_ENDPOINT, 3000) )
								{
									// Held so that another worker cannot change btAddress before
									// the observers read it.
									synchronized (app.exObservable) {
										app.exObservable.btAddress = btAddress;
										app.exObservable.notifyObserver(EXObservable.BTCONNECTED);
									}
									mBTCommand.BTDisconnect(TheApp.mBTService, btAddress, false, true);
									return;
								}

								mBTCommand.BTDisconnect(TheApp.mBTService, btAddress, false, true);
								retry--;
							}

							synchronized (app.exObservable) {
								app.exObservable.btAddress = btAddress;
								app.exObservable.notifyObserver(EXObservable.BTCONNECTFAILED);
							}
						}
					}.start();
				}});
		}
	}

	private ItemsAdapter mItemsAdapter;
	/**
	 * Draws one row per scan result with the device name. Status views appear only on the row
	 * whose address matches the selection, ignoring case.
	 */
	public class ItemsAdapter extends ArrayAdapter<ScanResult> {

		private final Context context;
		private final ArrayList<ScanResult> items;

		public ItemsAdapter(Activity context, ArrayList<ScanResult> _items) {
			super(context, R.layout.dm_adapter_new_search, _items);
			this.context = context;
			this.items = _items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row rather than reusing convertView, so visibility set
			// below never carries over from another device's row.
			View rowView = inflater.inflate(R.layout.dm_adapter_new_search, null, true);

			((TextView) rowView.findViewById(R.id.textViewCap)).setText(items.get(position).getDevice().getName());

			if (TheApp.mBTResultSelect!=null && TheApp.mBTResultSelect.getDevice().getAddress().equalsIgnoreCase(items.get(position).getDevice().getAddress()))
			{
				// In progress: spinner and caption shown, done icon hidden. The spinner turns once
				// every 5 seconds around its own centre, without end.
				if ( mConnectionStatus == ConnectionStatus.CS_ING ) {

					rowView.findViewById(R.id.imageViewIcon).setVisibility(View.VISIBLE);
					rowView.findViewById(R.id.textViewCap2).setVisibility(View.VISIBLE);
					rowView.findViewById(R.id.imageViewIcon2).setVisibility(View.INVISIBLE);

					RotateAnimation anim = new RotateAnimation(0f, 360f	, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(5000);
					anim.setRepeatCount(Animation.INFINITE);
					rowView.findViewById(R.id.imageViewIcon).setAnimation(anim);
					anim.startNow();
				} else if ( mConnectionStatus == ConnectionStatus.CS_SUCCS ) {

					rowView.findViewById(R.id.imageViewIcon).setVisibility(View.INVISIBLE);
					rowView.findViewById(R.id.textViewCap2).setVisibility(View.INVISIBLE);
					rowView.findViewById(R.id.imageViewIcon2).setVisibility(View.VISIBLE);
				} else  {

					// CS_NONE and CS_FAIL both hide all three views, so a failed test looks the
					// same as no test.
					rowView.findViewById(R.id.imageViewIcon).setVisibility(View.INVISIBLE);
					rowView.findViewById(R.id.textViewCap2).setVisibility(View.INVISIBLE);
					rowView.findViewById(R.id.imageViewIcon2).setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				// Rows for any other device never show status views.
				rowView.findViewById(R.id.imageViewIcon).setVisibility(View.INVISIBLE);
				rowView.findViewById(R.id.textViewCap2).setVisibility(View.INVISIBLE);
				rowView.findViewById(R.id.imageViewIcon2).setVisibility(View.INVISIBLE);
			}

			return rowView;
		}
	}

	BaseAdapter emptyAdpter = new BaseAdapter() {
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	};
}
