/*
 * Shows three fragments in a pager whose pages change through three icon taps, and setEnableStatus
 * swaps the icon images to match the page. Back presses go first to the fragment on screen if it
 * implements TheApp.IOnBackPressed. While resumed, the activity observes the app's shared
 * observable and finishes when the value DISCONNECTED arrives. On creation a background thread
 * fetches a JSON version record. If its version_code is newer than the installed one, the UI
 * thread shows either an update dialog or an update marker, depending on a stored preference.
 */
package com.ixronia.screencam;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixronia.screencam.alertdialog.AlertThirdOption;
import com.ixronia.screencam.utils.EXNumber;
import com.ixronia.screencam.utils.EXObservable;
import com.ixronia.screencam.view.EXViewPager;
import com.viewpagerindicator.IconPagerAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements Observer {
    private EXViewPager mEXViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Serves as both the adapter's page count and the offscreen page limit, so the two stay in
     * step.
     */
    private final int FRAGMENT_SIZE = 3;
    private ImageView mImageViewHome;
    private ImageView mImageViewFiles;
    private ImageView mImageViewSettings;
    private TextView mTextViewCap;

    /**
     * Lets the anonymous Runnable and listeners pass the activity as the dialog's context, since
     * this there refers to the inner object.
     */
    private HomeActivity m_Self = this;

    /**
     * Built up front so getItem can hand out these exact instances; onAttachFragment replaces them
     * with the restored instances after recreation.
     */
    HomeFragmentHome homeFragmentHome = new HomeFragmentHome();
    HomeFragmentFiles homeFragmentFiles = new HomeFragmentFiles();
    HomeFragmentSettings homeFragmentSettings = new HomeFragmentSettings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mEXViewPager = findViewById(R.id.viewPager);
        mImageViewHome = findViewById(R.id.imageViewIcon);
        mImageViewFiles = findViewById(R.id.imageViewIcon2);
        mImageViewSettings = findViewById(R.id.imageViewIcon3);
        mTextViewCap = findViewById(R.id.textViewCap);

        mImageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other two icons, this tap leaves mTextViewCap as it is.
                mEXViewPager.setCurrentItem(0);
                setEnableStatus(0);
            }
        });

        mImageViewFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEXViewPager.setCurrentItem(1);
                setEnableStatus(1);
                mTextViewCap.setVisibility(View.INVISIBLE);
            }
        });

        mImageViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEXViewPager.setCurrentItem(2);
                setEnableStatus(2);
                mTextViewCap.setVisibility(View.INVISIBLE);
            }
        });

        // The cap label hides itself when tapped; OnClose2 in the update dialog makes it visible.
        mTextViewCap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTextViewCap.setVisibility(View.INVISIBLE);
            }
        });

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mEXViewPager.setAdapter(mViewPagerAdapter);
        // With three pages and a limit of 3, every page stays created as the user moves between
        // them, so no fragment is torn down by paging.
        mEXViewPager.setOffscreenPageLimit(FRAGMENT_SIZE);
        mEXViewPager.disableScroll();

        // With ADJUST_PAN the window pans to keep the focused field visible when the keyboard
        // opens, instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The check asks the network, which Android refuses on the main thread.
        new Thread() {
            public void run() {
                checkLatestVersionOfAppFromCloud();
            }
        }.start();

        initStateBarColor();
    }

    /**
     * After the activity is recreated, the pager's pages come back restored, without getItem, so
     * the fields follow each page as it is attached and back handling reaches the ones on screen.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof HomeFragmentHome) {
            homeFragmentHome = (HomeFragmentHome) fragment;
        } else if (fragment instanceof HomeFragmentFiles) {
            homeFragmentFiles = (HomeFragmentFiles) fragment;
        } else if (fragment instanceof HomeFragmentSettings) {
            homeFragmentSettings = (HomeFragmentSettings) fragment;
        }
    }

    @Override
    public void onResume() {
        // Paired with the removal in onPause, this keeps the activity registered only while it is
        // in the foreground. A DISCONNECTED notice sent while it is paused therefore does not
        // finish it. java.util.Observable ignores a second add of the same observer.
        super.onResume();
        ((TheApp) getApplication()).exObservable.addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TheApp) getApplication()).exObservable.deleteObserver(this);
    }

    @Override
    public void onBackPressed() {
        switch (mEXViewPager.getCurrentItem()) {
            case 0:
                // A fragment consumes the press by returning true. If it returns false, or does
                // not implement the interface, the default handling runs, which normally finishes
                // the activity.
                if (!(homeFragmentHome instanceof TheApp.IOnBackPressed) || !((TheApp.IOnBackPressed) homeFragmentHome).onBackPressed()) {
                    super.onBackPressed();
                }
                break;
            case 1:
                if (!(homeFragmentFiles instanceof TheApp.IOnBackPressed) || !((TheApp.IOnBackPressed) homeFragmentFiles).onBackPressed()) {
                    super.onBackPressed();
                }
                break;

            case 2:
                if (!(homeFragmentSettings instanceof TheApp.IOnBackPressed) || !((TheApp.IOnBackPressed) homeFragmentSettings).onBackPressed()) {
                    super.onBackPressed();
                }
                break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument is compared through its string form, and only DISCONNECTED closes the
        // activity.
        if (EXNumber.toInt(String.valueOf(arg)) == EXObservable.DISCONNECTED) {
            finish();
        }
    }

    /**
     * Resets all three icons to their plain images first, so only the one for position ends up
     * selected; a position outside 0 to 2 leaves all three plain.
     */
    private void setEnableStatus(int position) {
        mImageViewFiles.setImageResource(R.mipmap.folder_open);
        mImageViewHome.setImageResource(R.mipmap.home);
        mImageViewSettings.setImageResource(R.mipmap.settings);
        switch (position) {
            case 0:
                mImageViewHome.setImageResource(R.mipmap.home_selected);
                break;
            case 1:
                mImageViewFiles.setImageResource(R.mipmap.folder_open_selected);
                break;
            case 2:
                mImageViewSettings.setImageResource(R.mipmap.settings_selected);
                break;
        }

    }

    /**
     * The icon adapter's methods add nothing visible: every title is a single space and every icon
     * id is 0.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int page) {
            switch (page) {
                case 0:
                    return homeFragmentHome;
                case 1:
                    return homeFragmentFiles;
                case 2:
                    return homeFragmentSettings;
            }
            // Not reached for pages 0 to 2, the only positions a count of 3 allows.
            return new HomeFragmentHome();
        }

        @Override
        public int getCount() {
            return FRAGMENT_SIZE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return " ";
        }

        @Override
        public int getIconResId(int index) {
            return 0;
        }
    }

    /**
     * Runs on the background thread. It fetches the record, parses version_code and version_name,
     * and only touches views through runOnUiThread.
     */
    private void checkLatestVersionOfAppFromCloud() {
        String requestUrl = TheApp.getUpdateServerUrl("https://www.updates.example/OtaUpdater/android/?product=YOUR_PRODUCT_ID");
        String result = httpConnectionGet(requestUrl);
        // httpConnectionGet returns an empty string when the connection fails before any line is
        // read, so a failed check ends here silently.
        if (result.isEmpty()) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(result);
            // getInt and getString throw JSONException if either key is missing or of the wrong
            // type; that is logged below. The cloud code is stored even when it is not newer.
            TheApp.mPackageVersionCodeFromCloud = jo.getInt("version_code");
            String packageVersionNameFromCloud = jo.getString("version_name");

            if (TheApp.mPackageVersionCodeFromCloud > 0) {
                // Example: installed code 12 and cloud code 15 lead to the dialog or the marker; a
                // cloud code of 12, or of 0 or less, does nothing.
                if (TheApp.mPackageVersionCode < TheApp.mPackageVersionCodeFromCloud) {
                    TheApp.mPackageVersionName = packageVersionNameFromCloud;
                    // Once the user picks "Don't show this again", the update is signalled by the
                    // imageViewIcon4 marker instead of this dialog.
                    // The dialog and the marker are views: they are shown from the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TheApp.getDontShowAppWithUpdateNextTime()) {
                                AlertThirdOption alertThirdOption = new AlertThirdOption(m_Self);
                                alertThirdOption.setText(
                                        getString(R.string.firmwareupdateavailable),
                                        getString(R.string.tapupdatebelowto),
                                        "Remind me next time",
                                        "Don’t show this again",
                                        "Update"
                                );
                                alertThirdOption.setOnClickListener(new AlertThirdOption.OnClickListener() {
                                    @Override
                                    public void OnClose() {
                                    }

                                    @Override
                                    public void OnClose2() {
                                        // Shows the cap label and stores the preference, so later
                                        // checks show the imageViewIcon4 marker instead of this
                                        // dialog.
                                        mTextViewCap.setVisibility(View.VISIBLE);
                                        TheApp.setDontShowAppWithUpdateNextTime(true);
                                    }

                                    @Override
                                    public void OnClose3() {
                                        // Sends a start-auto-update command, built as XML by
                                        // TheApp, over TheApp's socket.
                                        final String startAutoUpdateXml = TheApp.simpleCreateXML("", TheApp.REQUEST_COMMAND_TAG, TheApp.COMMAND_START_AUTO_UPDATE_TAG);
                                        TheApp.socketWrite(startAutoUpdateXml.getBytes());
                                    }
                                });
                                alertThirdOption.show();
                            } else {
                                findViewById(R.id.imageViewIcon4).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a GET request with connect and read timeouts of 2000 ms each. It joins the response
     * lines with a carriage return after each one, so a body "a\nb" comes back as "a\rb\r", which
     * JSONObject parses as whitespace. On any exception it logs the error and returns what was
     * read so far, which is empty if nothing was read.
     */
    public static String httpConnectionGet(String requestURL) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection conn = null;

        try {
            URL url = new URL(requestURL);

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");

            conn.connect();

            InputStream is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append('\r');
            }
            br.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on both success and failure and releases the connection; conn stays null if the
            // URL could not be built.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return sb.toString();
    }

    // Sets status bar color on Lollipop and newer
    public void initStateBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // setStatusBarColor takes effect only once the translucent-status flag is cleared and
            // the window draws the system bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_color));
        }
    }
}
