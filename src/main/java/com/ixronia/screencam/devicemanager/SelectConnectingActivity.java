/*
 * Shows a spinning scan image while a socket connects to the selected device's IP, and waits five
 * seconds for a CONNECTED event from the app-wide observable. onResume registers this activity as
 * an observer, arms the timeout and starts the socket. onPause cancels the timeout and
 * unregisters, so neither the timeout nor the events act while the screen is not in front. If the
 * timeout fires first, SelectConnectFailActivity replaces this screen. On CONNECTED the user goes
 * to HomeActivity, after a case-insensitive password check when TheApp holds a client connect
 * password. Each resume starts a new socket attempt and a new five-second window.
 */
package com.ixronia.screencam.devicemanager;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.appcompat.app.AppCompatActivity;

import com.ixronia.screencam.HomeActivity;
import com.ixronia.screencam.R;
import com.ixronia.screencam.TheApp;
import com.ixronia.screencam.alertdialog.AlertInputPassword;
import com.ixronia.screencam.utils.EXNumber;
import com.ixronia.screencam.utils.EXObservable;

import java.util.Observable;
import java.util.Observer;

public class SelectConnectingActivity extends AppCompatActivity implements Observer {

    private SelectConnectingActivity m_Self = this;

    private Handler mHandlerTimeout = new Handler();
    /**
     * Runs only if no CONNECTED event cancelled it within the delay set in timerTimeout, and
     * replaces this screen with the failure screen.
     */
    private Runnable runnableTimeout = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();

            intent.setClass(m_Self, SelectConnectFailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dm_activity_select_connecting);

        // Rotates the image about its own centre, one full turn every 5000 ms. A repeat count of
        // -1 makes it spin until the view goes away.
        Animation operatingAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        operatingAnim.setDuration(5000);
        operatingAnim.setRepeatCount(-1);
        findViewById(R.id.imageViewScan).setAnimation(operatingAnim);
        operatingAnim.startNow();
        initStateBarColor();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((TheApp) getApplication()).exObservable.addObserver(this);
        timerTimeout(true);

        TheApp.startSocket(TheApp.mSelectedDevice.ip);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The pending timeout is cancelled while paused so the failure screen cannot open while
        // this screen is in the background.
        timerTimeout(false);
        ((TheApp) getApplication()).exObservable.deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object args) {

        // notifyObserver passes the event code as a boxed Integer, so String.valueOf then toInt
        // recovers it. A null or non-numeric argument becomes 0 and matches no case. Other codes,
        // such as DISCONNECTED, are ignored here.
        switch (EXNumber.toInt(String.valueOf(args))) {
            case EXObservable.CONNECTED:
                // Stops the timeout first, so the failure screen cannot appear after a successful
                // connection, even while the password dialog is open.
                timerTimeout(false);

                // No password is set, so the user goes home at once without a dialog.
                if (TheApp.mClientConnectPassword == null || TheApp.mClientConnectPassword.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(m_Self, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    return;
                }

                // Observers are called on the socket thread; the dialog needs the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertInputPassword dialog = AlertInputPassword.createDialog(m_Self);
                        dialog.setText(getString(R.string.securitycheck),
                                getString(R.string.enterpasswordtounlock),
                                getString(R.string.Cancel),
                                getString(R.string.unlock));
                        dialog.setOnClickListener(new AlertInputPassword.OnClickListener() {
                            @Override
                            public void OnClose2(String input) {
                                // Matching ignores case. On a mismatch or Cancel the user stays
                                // here, and because the timeout is already cancelled, no failure
                                // screen follows until the next pause and resume starts a new
                                // attempt.
                                if (input.equalsIgnoreCase(TheApp.mClientConnectPassword)) {
                                    Intent intent = new Intent();
                                    intent.setClass(m_Self, HomeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                            @Override
                            public void OnClose() {

                            }
                        });
                        dialog.show();
                    }
                });

                break;
        }
    }

    /**
     * Passing true posts the failure runnable 5000 ms ahead. Passing false removes any pending
     * post of it.
     */
    private void timerTimeout(boolean isEnable) {
        if (isEnable) {
            mHandlerTimeout.postDelayed(runnableTimeout, 5000);
        } else {
            mHandlerTimeout.removeCallbacks(runnableTimeout);
        }
    }

    /**
     * On API 21 and above, clears the translucent status flag and paints the status bar with
     * statusbar_color.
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
