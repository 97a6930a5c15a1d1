// Stand-in for the IconPagerAdapter of the ViewPagerIndicator library, whose published build takes
// only the old support-library ViewPager. It holds the two members the app's adapters implement.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /**
     * The icon of page index.
     */
    int getIconResId(int index);

    int getCount();
}
