/*
 * Shows the connection-timeout screen for the device picked on the select screen, titled with the
 * name that device announced, and tints the status bar. It reads the shared
 * TheApp.mSelectedDevice, so that field must be set before this activity starts.
 */
package com.ixronia.screencam.devicemanager;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ixronia.screencam.R;
import com.ixronia.screencam.TheApp;

/**
 * Shown when connecting to the selected device timed out.
 */
public class SelectConnectFailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm_activity_select_connect_fail);

        TextView cap = findViewById(R.id.textViewCap);
        // ssid holds the name the device announced during discovery, not the phone's Wi-Fi name.
        cap.setText(TheApp.mSelectedDevice.ssid);
        initStateBarColor();
    }

    public void initStateBarColor() {
        // setStatusBarColor exists only from Lollipop on, so older releases keep the theme's bar.
        // The translucent flag is cleared and the bar-background flag added so the colour is
        // drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
        }
    }
}
