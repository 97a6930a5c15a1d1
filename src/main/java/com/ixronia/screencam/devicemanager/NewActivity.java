/*
 * Hosts a three-step device setup flow in a pager: device search, Wi-Fi settings, then naming.
 * Pages change only when a page calls switchFragment with a position. Each page reaches this
 * activity through its mParent field, which getItem sets on new pages and onAttachFragment sets on
 * restored ones. The name page lives in a public field that is created with the activity and
 * replaced by the restored instance when one is attached.
 */
package com.ixronia.screencam.devicemanager;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixronia.screencam.R;
import com.ixronia.screencam.view.EXViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

public class NewActivity extends AppCompatActivity {

	/**
	 * Number of pages that getCount reports, and also the pager's offscreen limit.
	 */
	private final int FRAGMENT_SIZE = 3;
	private EXViewPager mEXViewPager;
	private CirclePageIndicator mCirclePageIndicator;

	private ViewPagerAdapter mViewPagerAdapter;

	/**
	 * Reference to the outer activity, handed to each page as its parent from inside the inner
	 * adapter.
	 */
	private NewActivity m_Self = this;
	public NewFragmentSettingName mNewFragmentSettingName = new NewFragmentSettingName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dm_activity_new);

		mEXViewPager = findViewById(R.id.viewPager);
		mCirclePageIndicator = findViewById(R.id.circlePageIndicator);

		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mEXViewPager.setAdapter(mViewPagerAdapter);

		// A limit of 3 on each side covers all three pages, so no page is torn down when another
		// one is shown.
		mEXViewPager.setOffscreenPageLimit(FRAGMENT_SIZE);
		mEXViewPager.disableScroll();
		mCirclePageIndicator.setViewPager(mEXViewPager);

		// Pan mode shifts the window to keep the focused field, such as the name entry, visible
		// when the keyboard opens, instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		initStateBarColor();
	}

	/**
	 * After the activity is recreated, the pager's pages come back restored, without getItem, so
	 * each page gets its parent as it is attached, and the name page takes the field's place.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof NewFragmentSearch) {
			((NewFragmentSearch) fragment).mParent = m_Self;
		} else if (fragment instanceof NewFragmentSettingWiFi) {
			((NewFragmentSettingWiFi) fragment).mParent = m_Self;
		} else if (fragment instanceof NewFragmentSettingName) {
			mNewFragmentSettingName = (NewFragmentSettingName) fragment;
			mNewFragmentSettingName.mParent = m_Self;
		}
	}

	/**
	 * From API 21 the translucent status flag is cleared and system bar backgrounds are drawn,
	 * which setStatusBarColor needs before it takes effect; older versions keep the default bar.
	 */
	public void initStateBarColor() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
		}
	}

	/**
	 * Moves the pager to the page at that position, as getItem maps it: 0 search, 1 Wi-Fi, 2 name.
	 */
	public void switchFragment(int _index) {
		mEXViewPager.setCurrentItem(_index);
	}

	class ViewPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only for a position that has no fragment yet. Positions
		 * 0 and 1 get new pages; position 2 returns the field instance, so the activity keeps its
		 * handle to the name page.
		 */
		@Override
		public Fragment getItem(int position) {

			switch (position) {

				case 0:
					NewFragmentSearch mNewFragmentSearch = new NewFragmentSearch();
					mNewFragmentSearch.mParent = m_Self;
					return mNewFragmentSearch;
				case 1:
					NewFragmentSettingWiFi mNewFragmentSettingWiFi = new NewFragmentSettingWiFi();
					mNewFragmentSettingWiFi.mParent = m_Self;
					return mNewFragmentSettingWiFi;
				case 2:
					mNewFragmentSettingName.mParent = m_Self;
					return mNewFragmentSettingName;
				// Not reached while getCount returns 3.
				default:
					return new NewFragmentSearch();
			}
		}

		@Override
		public int getCount() {

			return FRAGMENT_SIZE;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// A circle indicator draws dots, so a blank title and a zero icon id only satisfy the
			// interfaces.
			return " ";
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}
	}
}
