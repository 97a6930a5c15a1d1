/*
 * Hosts two child pages in a pager and moves between them only through switchFragment. Back on the
 * second page returns to the first. Both child fragments are created in the constructor and handed
 * out by the adapter. Each one gets this fragment as its mParent, both when the adapter supplies
 * it and when a restored page is attached. refreshFragment1 forwards to whichever first-page
 * instance is current.
 */
package com.ixronia.screencam;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixronia.screencam.view.EXViewPager;
import com.viewpagerindicator.IconPagerAdapter;

public class HomeFragmentHome extends Fragment implements TheApp.IOnBackPressed {

    private ViewPagerAdapter mViewPagerAdapter;

    private View contentView;

    private EXViewPager mEXViewPager;

    /**
     * Used both as the page count and as the offscreen limit. With two pages and a limit of 2,
     * neither page is destroyed while the other is shown.
     */
    private final int FRAGMENT_SIZE = 2;

    private VideoView mVideoView;

    /**
     * Holds the same reference as this, so the adapter and the attach callback can pass the host
     * fragment to the pages as mParent.
     */
    private HomeFragmentHome m_Self;

    private HomeFragmentHomeFragment1 mHomeFragmentHomeFragment1;

    private HomeFragmentHomeFragment2 mHomeFragmentHomeFragment2;

    /**
     * The pages are created here so that getItem can return them. After a restore,
     * onAttachFragment replaces these fields with the restored instances.
     */
    public HomeFragmentHome() {
        this.m_Self = this;
        this.mHomeFragmentHomeFragment1 = new HomeFragmentHomeFragment1();
        this.mHomeFragmentHomeFragment2 = new HomeFragmentHomeFragment2();
    }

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
        if (childFragment instanceof HomeFragmentHomeFragment1) {
            mHomeFragmentHomeFragment1 = (HomeFragmentHomeFragment1) childFragment;
            mHomeFragmentHomeFragment1.mParent = m_Self;
        } else if (childFragment instanceof HomeFragmentHomeFragment2) {
            mHomeFragmentHomeFragment2 = (HomeFragmentHomeFragment2) childFragment;
            mHomeFragmentHomeFragment2.mParent = m_Self;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null){
            contentView = inflater.inflate(R.layout.home_fragment_home, container, false);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mEXViewPager = contentView.findViewById(R.id.viewPager);
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mEXViewPager.setAdapter(mViewPagerAdapter);
        // Keeps both child pages alive, so each one's view and state survive while the other page
        // is shown.
        mEXViewPager.setOffscreenPageLimit(FRAGMENT_SIZE);

        mEXViewPager.disableScroll();
    }

    @Override
    public boolean onBackPressed() {
        // On the first page, false leaves the press unhandled here. On any other page it returns
        // to page 0 and reports the press as consumed.
        if (mEXViewPager.getCurrentItem() == 0) {
            return false;
        } else {
            switchFragment(0);
            return true;
        }
    }
    public void switchFragment(int iIndex) {
        mEXViewPager.setCurrentItem(iIndex);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter implements
            IconPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return FRAGMENT_SIZE;
        }


        /**
         * The pager adapter asks for a page only when its fragment manager holds none for that
         * position. This is why onAttachFragment also sets mParent on restored pages.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = mHomeFragmentHomeFragment1;
                    mHomeFragmentHomeFragment1.mParent = m_Self;
                    break;
                case 1:
                    fragment = mHomeFragmentHomeFragment2;
                    mHomeFragmentHomeFragment2.mParent = m_Self;
                    break;
                default:
                    fragment = new HomeFragmentHomeFragment1();
                    ((HomeFragmentHomeFragment1)fragment).mParent = m_Self;
                    break;
            }
            return fragment;
        }


        @Override
        public int getIconResId(int index) {
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int index) {
            // Each page title is a single space, not an empty string.
            return " ";
        }
    }

    public void refreshFragment1() {
        // After a restore, this field points to the attached instance that onAttachFragment
        // stored.
        mHomeFragmentHomeFragment1.refresh();
    }
}
