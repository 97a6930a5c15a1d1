/*
 * Inflates the first settings page and, once the host activity exists, makes two rows open the
 * advanced and in-house settings pages through navigation actions. onCreateView stores the root
 * view in contentView. onActivityCreated and both click handlers reuse that field, so the
 * listeners can only be attached after onCreateView has returned a view.
 */
package com.ixronia.screencam;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

/**
 * First settings page: two rows that open the advanced and the in-house settings.
 */
public class HomeFragmentSettingsMain extends Fragment {

    private View contentView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment result is tried first, and the layout is inflated only when it is
        // null. attachToRoot is false because the fragment manager adds the view to container
        // itself.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null)
            contentView = inflater.inflate(R.layout.home_fragment_settings_main, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        contentView.findViewById(R.id.relativeLayoutAdvanced).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation controller is looked up from contentView at tap time, so the view
                // must still be inside a navigation host's hierarchy.
                Navigation.findNavController(contentView).navigate(R.id.setting_advanced);
            }
        });

        contentView.findViewById(R.id.relativeLayoutInHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(contentView).navigate(R.id.setting_inhouse);
            }
        });
    }
}
