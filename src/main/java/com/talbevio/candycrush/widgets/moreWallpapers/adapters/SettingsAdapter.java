/*
 * Backs a fragment pager for the wallpaper settings screen, with at most one page. The constructor
 * logs a shop event, reads the "theme_ages" string array from ThemeManager, and adds the theme-age
 * page and its title only when that array is non-empty. getCount, getItem and getPageTitle then
 * all answer from that single count and title list.
 */
package com.talbevio.candycrush.widgets.moreWallpapers.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.moreWallpapers.fragments.SettingsThemeAgeFragment;
import com.talbevio.tmanager.ThemeManager;

import java.util.ArrayList;

public class SettingsAdapter extends FragmentStatePagerAdapter {

    private int pagesCount = 0;
    private final ArrayList<String> pageTitles = new ArrayList<String>();
    private final String[] themes;
    private boolean lockscreensAvailable;

    public SettingsAdapter(FragmentManager fm, Activity context) {
        super(fm);
        TrackingHelper.wallpapersShop(context);
        this.themes = ThemeManager.getInstance(context).getThemeStringArray("theme_ages");
        // A null or empty array leaves the count at 0 and the title list empty, so the pager shows
        // no pages.
        if (themes != null && themes.length > 0) {
            pagesCount++;
            pageTitles.add(context.getString(R.string.theme_age_title));
        }
    }


    @Override
    public Fragment getItem(int i) {
        // Chooses the fragment by the page count rather than by the index i, so with one page
        // every index gets the theme-age fragment and with zero pages the result is null.
        switch (pagesCount) {
            case 1:
                return SettingsThemeAgeFragment.getInstance();
        }
        return null;
    }

    @Override
    public int getCount() {
        return pagesCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the title list directly, so a position at or past the page count throws
        // IndexOutOfBoundsException.
        return pageTitles.get(position);
    }
}
