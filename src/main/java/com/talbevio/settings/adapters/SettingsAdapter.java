/*
 * Supplies the settings pager with its pages and tab titles. The constructor counts the pages: an
 * age-theme page only when the theme_ages array is non-empty, then the screen-lock page and the
 * "more" page. getItem chooses a position-to-fragment mapping from that count. Each page's
 * fragment comes from a static factory that can load a named class by reflection and otherwise
 * builds the default fragment.
 */
package com.talbevio.settings.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.talbevio.launcher.R;
import com.talbevio.settings.fragments.SettingsMoreFragment;
import com.talbevio.settings.fragments.SettingsScreenLockFragment;
import com.talbevio.settings.fragments.SettingsThemeAgeFragment;
import com.talbevio.tmanager.ThemeManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class SettingsAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "SettingsAdapter";
    private final ArrayList<String> pageTitles;
    Activity context;
    /**
     * Starts at 1 for the "more" page and is raised once for the theme page (if present) and once
     * for the screen-lock page, giving 2 or 3.
     */
    private int pagesCount = 1;
    private final String[] themes;
    /**
     * Chooses between the two two-page layouts in getItem; the constructor sets it true.
     */
    private boolean lockscreensAvailable;

    public SettingsAdapter(FragmentManager fragmentManager, Activity context) {
        super(fragmentManager);
        this.context = context;

        // Titles are added in page order (theme, screen lock, more), so their indexes line up with
        // getItem positions. Example: with four theme_ages entries, pagesCount is 3 and the titles
        // are theme, screen lock, more.
        pageTitles = new ArrayList<String>();
        themes = ThemeManager.getInstance(context).getThemeStringArray("theme_ages");
        if (themes!=null && themes.length > 0) {
            pagesCount++;
            pageTitles.add(context.getString(R.string.theme_age_title));
        }


        pagesCount++;
        lockscreensAvailable = true;
        pageTitles.add(context.getString(R.string.settings_tab_screen_lock));


        pageTitles.add(context.getString(R.string.settings_tab_more));
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (pagesCount) {
            case 1:
                fragment = getSettingsMoreFragment(context);
            break;
            case 2:
                if (lockscreensAvailable)
                    fragment = noThemesLogic(position);
                else
                    fragment = noLockScreensLogic(position);
            break;
            case 3:
                fragment = allFragmentsAvailableLogic(position);
            break;
            default:
                fragment = getSettingsMoreFragment(context);
            break;
        }

        return fragment;
    }

    /**
     * Two-page layout with a theme page and no lock-screen page: position 0 is the theme fragment
     * and any other position is "more".
     */
    private Fragment noLockScreensLogic(int position) {
        Fragment fragment;
        switch (position) {
            case 0: fragment = getSettingThemeFragment(context); break;
            case 1: fragment = getSettingsMoreFragment(context); break;
            default: fragment = getSettingsMoreFragment(context);
        }
        return fragment;
    }

    private Fragment noThemesLogic(int position) {
        Fragment fragment;
        switch (position) {
            case 0: fragment = getSettingLockScreenFragment(context); break;
            case 1: fragment = getSettingsMoreFragment(context); break;
            default: fragment = getSettingsMoreFragment(context);
        }
        return fragment;
    }

    private Fragment allFragmentsAvailableLogic(final int position) {
        Fragment fragment;
        switch (position) {
            case 0: fragment = getSettingThemeFragment(context); break;
            case 1: fragment = getSettingLockScreenFragment(context); break;
            default: fragment = getSettingsMoreFragment(context);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pagesCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }


    /**
     * When classname is non-empty, the class is loaded and its public no-argument constructor is
     * called; any exception is logged and leaves fragment null. A null result then falls back to a
     * new SettingsThemeAgeFragment. A loaded class must be a SettingsThemeAgeFragment subtype, or
     * the final cast throws.
     */
    public static SettingsThemeAgeFragment getSettingThemeFragment(Context context) {
        String classname = "";
        Object fragment = null;
        if (classname!=null && !classname.isEmpty()) {
            Log.i(TAG, "SettingsThemeAgeFragment classname="+classname);
            try {
                Class<?> classDefinition = Class.forName(classname);
                Constructor<?> constructor = classDefinition.getConstructor();
                fragment = constructor.newInstance();


            } catch (Exception e) {
                Log.e(TAG, "error loading class:"+classname);
                e.printStackTrace();
            }

        }
        if (fragment == null) {
            fragment = new SettingsThemeAgeFragment();
        }
        return (SettingsThemeAgeFragment) fragment;
    }

    /**
     * Same reflective load with a fallback as the theme factory, producing a
     * SettingsScreenLockFragment.
     */
    public static SettingsScreenLockFragment getSettingLockScreenFragment(Context context) {
        String classname = "";
        Object fragment = null;
        if (classname!=null && !classname.isEmpty()) {
            Log.i(TAG, "SettingsScreenLockFragment classname="+classname);
            try {
                Class<?> classDefinition = Class.forName(classname);
                Constructor<?> constructor = classDefinition.getConstructor();
                fragment = constructor.newInstance();

            } catch (Exception e) {
                Log.e(TAG, "error loading class:"+classname);
                e.printStackTrace();
            }

        }
        if (fragment == null) {
            fragment = new SettingsScreenLockFragment();
        }
        return (SettingsScreenLockFragment) fragment;
    }

    /**
     * Same reflective load with a fallback, producing a SettingsMoreFragment.
     */
    public static SettingsMoreFragment getSettingsMoreFragment(Context context) {
        String classname = "";
        Object fragment = null;
        if (classname!=null && !classname.isEmpty()) {
            Log.i(TAG, "SettingsMoreFragment classname="+classname);
            try {
                Class<?> classDefinition = Class.forName(classname);

                Constructor<?> ctor = classDefinition.getConstructor();
                fragment = ctor.newInstance();

            } catch (Exception e) {
                Log.e(TAG, "error loading class:"+classname);
                e.printStackTrace();
            }

        }
        if (fragment == null) {
            fragment = new SettingsMoreFragment();
        }
        return (SettingsMoreFragment) fragment;
    }
}
