/*
 * Shows the chosen device's SSID and the phone's current WiFi name after a connection, then lets
 * the user either go on to the home screen or go back. The start button opens HomeActivity at once
 * when TheApp holds no client connect password. Otherwise it first shows a password dialog and
 * continues only when the typed text matches. All values come from static state on TheApp, and
 * TheApp.mSelectedDevice must be non-null before onCreate runs.
 */
package com.ixronia.screencam.devicemanager;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixronia.screencam.HomeActivity;
import com.ixronia.screencam.R;
import com.ixronia.screencam.TheApp;
import com.ixronia.screencam.alertdialog.AlertInputPassword;

public class SelectConnectSuccessActivity extends AppCompatActivity {

    /**
     * Keeps a reference to the activity so the anonymous listeners below can pass it as a Context,
     * since inside them `this` is the listener.
     */
    private SelectConnectSuccessActivity m_Self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm_activity_select_connect_success);

        // start
        findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null or empty password means there is no unlock step, so the user goes
                // straight home.
                if (TheApp.mClientConnectPassword == null || TheApp.mClientConnectPassword.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(m_Self, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Finishing removes this screen, so pressing back from HomeActivity does not
                    // return here.
                    finish();
                    return;
                }

                AlertInputPassword dialog = AlertInputPassword.createDialog(m_Self);
                dialog.setText(getString(R.string.securitycheck),
                        getString(R.string.enterpasswordtounlock),
                        getString(R.string.Cancel),
                        getString(R.string.unlock));
                dialog.setOnClickListener(new AlertInputPassword.OnClickListener() {
                    @Override
                    public void OnClose2(String input) {
                        // The match ignores case, so "Abc" unlocks a stored "aBC". On a mismatch
                        // nothing happens and the user stays on this screen and can press start
                        // again.
                        if (input.equalsIgnoreCase(TheApp.mClientConnectPassword)) {
                            Intent intent = new Intent();
                            intent.setClass(m_Self, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }

                    // Cancel only closes the dialog and leaves the user on this screen.
                    @Override
                    public void OnClose() {

                    }
                });
                dialog.show();

            }
        });

        // change
        findViewById(R.id.buttonChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Closes this screen and returns to whichever activity is below it in the back
               // stack.
               finish();
            }
        });

        TextView cap = findViewById(R.id.textViewCap);
        cap.setText(TheApp.mSelectedDevice.ssid);
        cap = findViewById(R.id.textViewCap2);
        cap.setText(TheApp.mCurrentWiFi);
        initStateBarColor();
    }

    /**
     * On API 21 and above, clears the translucent status flag and lets the window draw the status
     * bar in statusbar_color. Older versions keep the theme's default status bar.
     */
    public void initStateBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
        }
    }
}
