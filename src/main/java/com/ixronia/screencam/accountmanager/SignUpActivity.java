/*
 * Displays the am_activity_signup layout as a screen; onCreate runs the superclass setup first and
 * then sets that content view.
 */
package com.ixronia.screencam.accountmanager;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixronia.screencam.R;

public class SignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am_activity_signup);
    }

}
