/*
 * A start screen that finds camera servers on the network and lists them for the user to pick.
 * Each resume clears the lists and starts a poll thread. That thread asks TheApp.GetServerIpAddr
 * once a second and posts SERVERIPADDR with the results stored on the app observable. update()
 * merges new server entries into mDataListConnected on the UI thread and refreshes the list. A tap
 * stores the chosen server in TheApp.mSelectedDevice and opens the connecting screen, while the
 * New button opens NewActivity.
 */
package com.ixronia.screencam.devicemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixronia.screencam.IPAddress;
import com.ixronia.screencam.R;
import com.ixronia.screencam.TheApp;
import com.ixronia.screencam.utils.EXNumber;
import com.ixronia.screencam.utils.EXObservable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SelectActivity extends AppCompatActivity implements Observer
{
    /**
     * Lets the anonymous listeners pass the activity as the context for Intents and the adapter.
     */
    private SelectActivity m_Self     = this;
    private ListView       mListViewConnected;
    private ListView       mListViewSaved;

    /**
     * True between onResume and onPause; the poll loop checks it on every pass.
     */
    private volatile boolean mRunning;

    /** The poll thread of the latest resume; an older one ends at its next check. */
    private volatile Thread mPollThread;

    private ItemsAdapter          mItemsConnectedAdapter = null;
    private ItemsAdapter          mItemsSavedAdapter     = null;

    /**
     * Pairs a found server with the phone's Wi-Fi name at the moment the server was added.
     */
    class Result
    {
        IPAddress ipAddress;
        String    wifi;
    }

    /**
     * Backing lists owned by the two adapters. They are changed only on the UI thread, in onResume
     * and in update's runnable.
     */
    private List<Result> mDataListConnected = new ArrayList<>();
    private List<Result> mDataListSaved = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dm_activity_select);

        mListViewConnected = findViewById(R.id.listViewConnected);
        mListViewSaved = findViewById(R.id.listViewSaved);
        findViewById(R.id.buttonNew).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(m_Self, NewActivity.class);
                startActivity(intent);
            }
        });

        initStateBarColor();

        // Stored for other screens, such as the Wi-Fi page that prefills its SSID from it, and
        // used as each row's network label.
        TheApp.mCurrentWiFi = TheApp.getConnectedWiFi();
        ((TextView) findViewById(R.id.textViewCap2)).setText(String.format(getString(R.string.connectedwifi), TheApp.mCurrentWiFi));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mRunning = true;

        // Rows are rebuilt from scratch on each resume, as the polling rediscovers servers.
        mDataListConnected.clear();
        mDataListSaved.clear();

        // On the first resume these create the adapters; on later resumes they only notify them of
        // the cleared lists.
        showItemConnected();
        showItemSaved();

        ((TheApp) getApplication()).exObservable.addObserver(this);

        // Poll loop: one lookup per 1000 ms. Non-empty results are stored on the observable and
        // announced as SERVERIPADDR.
        mPollThread = new Thread()
        {
            public void run()
            {
                // Stops when the activity pauses or a newer thread has taken over. For example, if
                // a pause and resume happen within one sleep, the old thread sees mRunning true
                // again but no longer matches mPollThread, so it exits.
                while (mRunning && mPollThread == this)
                {
                    ArrayList<IPAddress> ipAddress = TheApp.GetServerIpAddr();

                    // Null or empty results post nothing, so the rows already shown remain.
                    if ((ipAddress != null) && (ipAddress.size() > 0))
                    {
                        ((TheApp) getApplication()).exObservable.ipAddress = ipAddress;
                        ((TheApp) getApplication()).exObservable.notifyObserver(EXObservable.SERVERIPADDR);
                    }

                    try
                    {
                        // One lookup per second; an interrupt is printed and the loop goes on.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        };
        mPollThread.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The poll thread exits after its current pass, and removing the observer means late
        // SERVERIPADDR codes are ignored.
        mRunning = false;
        ((TheApp) getApplication()).exObservable.deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg)
    {
        switch (EXNumber.toInt(String.valueOf(arg)))
        {
            case EXObservable.SERVERIPADDR:     // server ip addresses queried
                    // The list was stored on the observable just before SERVERIPADDR was posted.
                    ArrayList<IPAddress> ipAddress = ((EXObservable) o).ipAddress;
                    // The rows belong to the list's adapter, so they change on the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // Becomes true once at least one new row has been added, so an
                            // unchanged result causes no refresh.
                            boolean flag = false;

                            for (int i =0 ; i< ipAddress.size() ; i++)
                            {
                                IPAddress ia = ipAddress.get(i);

                                    boolean find = false;

                                    for (int j =0 ; j<mDataListConnected.size() ; j++)
                                    {
                                        if ((mDataListConnected.get(j).ipAddress.ssid.equalsIgnoreCase(ia.ssid) == true) &&
                                                (mDataListConnected.get(j).ipAddress.ip.equalsIgnoreCase(ia.ip) == true))
                                        {
                                            find = true;
                                        }
                                    }
                                    if (find == false)
                                    {
                                        Result res = new Result();
                                        res.ipAddress = ia;
                                        // The label is the phone's Wi-Fi name at discovery time,
                                        // not the server's network.
                                        res.wifi      = TheApp.mCurrentWiFi;
                                        mDataListConnected.add(res);

                                        flag = true;
                                    }
                            }

                            if (flag == true)
                            {
                                // This already runs on the UI thread, where runOnUiThread executes
                                // the runnable at once.
                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        showItemConnected();
                                    }
                                });
                            }
                        }
                    });
                break;
        }
    }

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

    /**
     * The first call attaches an empty adapter and then the real one, and sets up the row tap;
     * later calls only notify.
     */
    private void showItemConnected()
    {
        if (mItemsConnectedAdapter != null)
        {
            mItemsConnectedAdapter.notifyDataSetChanged();
            return;
        }

        mListViewConnected.setAdapter(emptyAdpter);   // attach an empty adapter first
        mItemsConnectedAdapter = new ItemsAdapter(m_Self, mDataListConnected);
        mListViewConnected.setAdapter(mItemsConnectedAdapter);
        mListViewConnected.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The chosen server is handed to the connecting screen through the static
                // TheApp.mSelectedDevice.
                TheApp.mSelectedDevice = mDataListConnected.get(position).ipAddress;

                Intent intent = new Intent();
                intent.setClass(m_Self, SelectConnectingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Same setup for the saved list. This class adds no rows to mDataListSaved, and taps on it do
     * nothing.
     */
    private void showItemSaved()
    {
        if (mItemsSavedAdapter != null)
        {
            mItemsSavedAdapter.notifyDataSetChanged();
            return;
        }

        mListViewSaved.setAdapter(emptyAdpter);   // attach an empty adapter first
        mItemsSavedAdapter = new ItemsAdapter(this, mDataListSaved);
        mListViewSaved.setAdapter(mItemsSavedAdapter);
        mListViewSaved.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });
    }

    public class ItemsAdapter extends ArrayAdapter<Result>
    {
        private final Context context;
        private final List<Result> items;

        public ItemsAdapter(Activity activity, List<Result> items)
        {
            super(activity, R.layout.dm_adapter_select, items);
            this.context = activity;
            this.items = items;
        }

        /**
         * Inflates a new row each call, showing the server's ssid and, underlined, the Wi-Fi name
         * stored with it.
         */
        public View getView(int position, View view, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.dm_adapter_select, null, true);
            TextView textViewCap = rowView.findViewById(R.id.textViewCap);
            textViewCap.setText(items.get(position).ipAddress.ssid);
            TextView textViewCap2 = rowView.findViewById(R.id.textViewCap2);
            setUnderlineText(textViewCap2, items.get(position).wifi);

            return rowView;
        }
    }

    /**
     * On Android 5.0 and later, the translucent flag is cleared and the system-bar-background flag
     * is set so that setStatusBarColor takes effect.
     */
    public void initStateBarColor()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
        }
    }

    private void setUnderlineText(TextView view, String text)
    {
        SpannableString spannableString = new SpannableString(text);
        // The underline covers the whole text, from 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        view.setText(spannableString);
    }
}
