/*
 * Lists the Wi-Fi networks found by scanning, and sends the one tapped back to the SSID field of
 * page 0. Scanning and observing both run only between onResume and onPause. Each WiFiSCANRESULT
 * code refreshes the list from TheApp.mWiFiScanResult on the UI thread. The adapter wraps that
 * shared list itself, so the rows reflect whatever that list object holds when notified.
 */
package com.ixronia.screencam.devicemanager;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixronia.screencam.R;
import com.ixronia.screencam.TheApp;
import com.ixronia.screencam.utils.EXNumber;
import com.ixronia.screencam.utils.EXObservable;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NewFragmentSettingWiFiFragment2 extends Fragment implements Observer
{
    /**
     * Set from outside. It gives access to page switching and to page 0's SSID field.
     */
    public  NewFragmentSettingWiFi mParent;

    private View          contentView;

    private EditText      mEditTextCurrent;
    private ListView      mListViewItems;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.dm_new_fragment_settingwifi_fragment2, container, false);
        }

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Looked up after the activity exists; showItem() and onResume depend on these being set.
        mEditTextCurrent     = contentView.findViewById(R.id.linerLayoutSearch_EditTextCurrent);
        mListViewItems       = contentView.findViewById(R.id.listViewItems);

        this.contentView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to page 0 without changing the SSID.
                mParent.switchFragment(0);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((TheApp) getActivity().getApplicationContext()).exObservable.addObserver(this);
        // Scanning runs only while this page is resumed and is stopped in onPause. New results
        // arrive as WiFiSCANRESULT.
        TheApp.startWiFiScan();

        showItem();
        // Each resume mirrors the text currently in page 0's SSID field.
        mEditTextCurrent.setText(mParent.mNewFragmentSettingWiFiFragment1.mEditTextWiFi.getText().toString());
    }

    @Override
    public void onPause()
    {
        super.onPause();

        ((TheApp) getActivity().getApplicationContext()).exObservable.deleteObserver(this);
        TheApp.stopWiFiScan();
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Codes other than WiFiSCANRESULT are meant for other screens and fall through.
        switch (EXNumber.toInt(String.valueOf(arg)))
        {
            case EXObservable.WiFiSCANRESULT:    // scan results updated
                // The code can arrive off the UI thread, while list changes must happen on it.
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        showItem();
                    }
                });
                break;
        }
    }

    /**
     * Reports no rows, no items and no views.
     */
    BaseAdapter emptyAdpter = new BaseAdapter()
    {
        public int getCount()
        {
            return 0;
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            return null;
        }
    };

    private ItemsAdapter mItemsAdapter = null;

    /**
     * The first call builds the adapter around TheApp.mWiFiScanResult and wires row taps. Later
     * calls only notify, so new results show only as far as they change that same list object.
     */
    private void showItem()
    {
        if (mItemsAdapter != null)
        {
            mItemsAdapter.notifyDataSetChanged();
            return;
        }

        mItemsAdapter = new ItemsAdapter(getActivity(), TheApp.mWiFiScanResult);
        mListViewItems.setAdapter(mItemsAdapter);
        mListViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped row's position indexes the shared scan list. Its SSID is written into
                // page 0's field, and the page switches back there.
                mParent.mNewFragmentSettingWiFiFragment1.mEditTextWiFi.setText(TheApp.mWiFiScanResult.get(position).SSID);
                mParent.switchFragment(0);
            }
        });
    }

    /**
     * Adapter whose rows show only each scan result's SSID.
     */
    public class ItemsAdapter extends ArrayAdapter<ScanResult>
    {
        private final Context context;
        private final List<ScanResult> items;

        public ItemsAdapter(Activity activity, List<ScanResult> items)
        {
            super(activity, R.layout.dm_adapter_new_settingwifi, items);
            this.context = activity;
            this.items = items;
        }

        public View getView(int position, View view, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call, and the recycled view is not reused.
            View rowView = inflater.inflate(R.layout.dm_adapter_new_settingwifi, null, true);
            TextView textViewCap = rowView.findViewById(R.id.textViewCap);
            textViewCap.setText(items.get(position).SSID);

            return rowView;
        }
    }
}
