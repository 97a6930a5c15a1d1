/*
 * Hosts the settings pages and handles back presses within their navigation graph. The
 * NavController is found in onActivityCreated, so onBackPressed must come after that call. On the
 * main settings page it returns false so the caller handles back itself; on any other page it pops
 * one destination and returns true.
 */
package com.ixronia.screencam;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

public class HomeFragmentSettings extends Fragment implements TheApp.IOnBackPressed {
    private View contentView;
    private NavController navController;
    private final int FRAGMENT_SIZE = 4;
    private HomeFragmentSettings m_Self;
    public HomeFragmentSettings() {
        m_Self = this;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null)
            contentView = inflater.inflate(R.layout.home_fragment_settings, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
    }

    public boolean onBackPressed() {
        // The destination id is compared with setting_main; only that page passes the back press
        // on, and deeper pages are popped one at a time.
        if (navController.getCurrentDestination().getId() == R.id.setting_main)
            return false;
        navController.popBackStack();
        return true;
    }
}
