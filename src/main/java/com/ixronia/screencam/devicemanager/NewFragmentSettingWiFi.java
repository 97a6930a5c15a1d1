/*
 * Middle setup page that hosts its own two-step pager of child fragments, set up like the
 * activity's pager: scrolling disabled, with page changes through switchFragment. Both children
 * are created with this fragment and kept in public fields. getItem returns them and sets their
 * mParent, and onAttachFragment takes over restored instances. NewActivity sets this page's own
 * mParent.
 */
package com.ixronia.screencam.devicemanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixronia.screencam.R;
import com.ixronia.screencam.view.EXViewPager;
import com.viewpagerindicator.IconPagerAdapter;

public class NewFragmentSettingWiFi extends Fragment {

	private View contentView;
	private EXViewPager mEXViewPager;

	private final int FRAGMENT_SIZE = 2;
	private ViewPagerAdapter mViewPagerAdapter;

	private NewFragmentSettingWiFi m_Self = this;
	public NewFragmentSettingWiFiFragment1 mNewFragmentSettingWiFiFragment1 = new NewFragmentSettingWiFiFragment1();
	public NewFragmentSettingWiFiFragment2 mNewFragmentSettingWiFiFragment2 = new NewFragmentSettingWiFiFragment2();

	public NewActivity mParent;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * After the activity is recreated, the pager's pages come back restored, without getItem, so
	 * the fields and mParent follow each page as it is attached.
	 */
	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
		if (childFragment instanceof NewFragmentSettingWiFiFragment1) {
			mNewFragmentSettingWiFiFragment1 = (NewFragmentSettingWiFiFragment1) childFragment;
			mNewFragmentSettingWiFiFragment1.mParent = m_Self;
		} else if (childFragment instanceof NewFragmentSettingWiFiFragment2) {
			mNewFragmentSettingWiFiFragment2 = (NewFragmentSettingWiFiFragment2) childFragment;
			mNewFragmentSettingWiFiFragment2.mParent = m_Self;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contentView = super.onCreateView(inflater, container, savedInstanceState);

		if (contentView == null) {

			contentView = inflater.inflate(R.layout.dm_new_fragment_settingwifi, container, false);
		}

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mEXViewPager = contentView.findViewById(R.id.viewPager);

		// Built on the child fragment manager, which nests the pages inside this fragment and lets
		// onAttachFragment here see them.
		mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		mEXViewPager.setAdapter(mViewPagerAdapter);
		// A limit of 2 keeps both child pages alive while the other one is shown.
		mEXViewPager.setOffscreenPageLimit(FRAGMENT_SIZE);
		mEXViewPager.disableScroll();
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	/**
	 * Moves the inner pager: 0 is the first child, 1 the second. It works only after
	 * onActivityCreated has created the pager.
	 */
	public void switchFragment(int _index) {
		mEXViewPager.setCurrentItem(_index);
	}

	class ViewPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Called only for a position with no existing fragment. It returns the field instances, so
		 * the fields keep pointing at the pages that are shown.
		 */
		@Override
		public Fragment getItem(int position) {

			switch (position) {

				case 0:
					mNewFragmentSettingWiFiFragment1.mParent = m_Self;
					return mNewFragmentSettingWiFiFragment1;
				case 1:
					mNewFragmentSettingWiFiFragment2.mParent = m_Self;
					return mNewFragmentSettingWiFiFragment2;

				// Not reached while getCount returns 2.
				default:
					NewFragmentSettingWiFiFragment1 mNewFragmentSettingWiFiFragment1 = new NewFragmentSettingWiFiFragment1();
					mNewFragmentSettingWiFiFragment1.mParent = m_Self;
					return mNewFragmentSettingWiFiFragment1;
			}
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
}
