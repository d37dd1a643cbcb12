/*
 * Builds the launcher's "more" settings panel. It has two switches that persist sound and
 * character-animation flags through Settings and report each change to TrackingHelper, plus a
 * reset-launcher button, a marketplace button, an about text and a website button. The about text
 * is assembled from a resource string array filled with version and install/update dates. The
 * animation switch also broadcasts its new state so the wallpaper can react.
 */
package com.talbevio.settings.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AppInfo;
import com.talbevio.settings.CommonLauncher;
import android.util.Log;
import android.util.ResourcesUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.settings.Settings;
import com.talbevio.wallpaper.WallpaperSetter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsMoreFragment extends Fragment {
	public SettingsMoreFragment() {
	}

	public static SettingsMoreFragment getInstance() {
		return new SettingsMoreFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.launcher_settings_dialog_more, container, false);

		Switch swUseThemeSounds = (Switch) rootView
				.findViewById(R.id.sw_theme_sounds);
		// The initial state comes from the stored setting and is applied before the listener is
		// attached, so restoring it does not fire a tracking event or rewrite the setting.
		swUseThemeSounds.setChecked(Settings.soundsAvailable(getActivity()));
		swUseThemeSounds.setTextOff("Off");
		swUseThemeSounds.setTextOn("On");
		swUseThemeSounds
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The tracking event is sent first, then the log line, then the new value
						// is persisted.
						if (isChecked) {
							TrackingHelper.setSoundOn(getActivity());
						} else {
							TrackingHelper.setSoundOff(getActivity());
						}
						Log.i("sounds", "onCheckedChanged");
						Settings.setSoundsSwitcher(getActivity(), isChecked);
					}
				});

		Switch swAnimationChar = (Switch) rootView
				.findViewById(R.id.sw_animation_char);
		swAnimationChar.setChecked(Settings.getCharAnimation(getActivity()));
		swAnimationChar.setTextOff("Off");
		swAnimationChar.setTextOn("On");
		swAnimationChar
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							TrackingHelper.setCharAnimationOn(getActivity());
						} else {
							TrackingHelper.setCharAnimationOff(getActivity());
						}
						// Persisting and broadcasting are delegated so the wallpaper is told about
						// every toggle in the same way.
						setWallpaperAnimationState(isChecked);

					}

				});

		View resetLauncherButton = rootView
				.findViewById(R.id.reset_launcher_button);
		resetLauncherButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reports the removal, resets the default launcher and closes the host activity,
				// in that order.
				TrackingHelper.removeTheme(getActivity());
				CommonLauncher.resetDefaultLauncher(getActivity());
				getActivity().finish();
			}
		});

		
		// The theme's display name is looked up by resource name and substituted into both the
		// title and the description format strings.
		String  appName= ResourcesUtils.getResStringByStrId(getActivity(), "application_theme_name");
		((TextView)rootView.findViewById(R.id.launcherSettingsTextView3)).setText(String.format(getString(R.string.settings_more_remove_theme_title),appName) );
		((TextView)rootView.findViewById(R.id.launcherSettingsTextView4)).setText(String.format(getString(R.string.settings_more_remove_theme_descr),appName));

		View btOpenMarketplace = rootView.findViewById(R.id.btOpenTalbeVio);

		btOpenMarketplace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TrackingHelper.openTalbeVio(getActivity());
				// If the marketplace app is installed, its main activity is started by explicit
				// class name; otherwise a store page is opened.
				if (Launcher.getInstance().isPackageInstalled(
						"com.talbevio.market")) {

					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setClassName("com.talbevio.market",
							"com.talbevio.market.ui.MainActivity");

					startActivity(i);

				} else {

					String url = "https://play.google.com/store/apps/details?id=com.talbevio.market";

					// getPackageInfo throws when the store package is absent, so the empty catch
					// keeps the https URL and only a successful lookup switches to the market:
					// scheme.
					try {
						getActivity().getPackageManager().getPackageInfo(
								"com.android.vending", 0);

						// Play Store is installed, open it directly
						url = "market://details?id=com.talbevio.market";
					} catch (Exception e) {

					}

					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// NEW_TASK starts the store or browser in its own task, and
					// CLEAR_WHEN_TASK_RESET drops it from this task if the task is reset.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
							| Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(i);

				}

				// Runs after both branches, so the settings screen always closes once the
				// marketplace is launched.
				getActivity().finish();
			}
		});

		ResourcesUtils.getResStringByStrId(getActivity(), "app_creators_name");
		String version = AppInfo.getVersionName(getActivity());
		// A missing version name becomes "v 0.0" and each missing date becomes "never", so every
		// slot in values holds a string.
		if (version == null) {
			version = "v 0.0";
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		Date installdate = AppInfo.getInstallTime(getActivity());
		String installDateStr = "never";
		if (installdate != null) {
			installDateStr = dateFormat.format(installdate);
		}

		Date updateTime = AppInfo.getUpdateTime(getActivity());
		String updateTimeStr = "never";
		if (updateTime != null) {
			updateTimeStr = dateFormat.format(updateTime);
		}

		String values[] = { version, installDateStr, updateTimeStr };
		String[] aboutDescStr = ResourcesUtils.getResStringArrayByStrId(getActivity(),"settings_more_about_descr" );
		Log.i("settings", "aboutDescStr " + aboutDescStr);
		// Entry 0 is copied as is, entry 1 is formatted with the version and entry 2 is copied as
		// is. From index 3 on, each entry is formatted with values[i - 2]: with five entries, i=3
		// takes the install date and i=4 the update date.
		String newAboutDescStr = aboutDescStr[0];

		newAboutDescStr  = newAboutDescStr + String.format(aboutDescStr[1], values[0]);
		newAboutDescStr = newAboutDescStr + aboutDescStr[2];
		for (int i = 3; i < aboutDescStr.length; i++) {
			newAboutDescStr = newAboutDescStr + String.format(aboutDescStr[i], values[i - 2]);
		}

		Log.i("settings", "aboutnewAboutDescStrDescStr " + newAboutDescStr);

		TextView descTextView = (TextView) rootView
				.findViewById(R.id.settings_more_about_desc_textView);
		Log.i("settings", "descTextView " + descTextView);
		descTextView.setText(newAboutDescStr);

		
		View btVisitWebsite = rootView.findViewById(R.id.btVisitWebSite);

		btVisitWebsite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TrackingHelper.visitWebSite(getActivity());
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.launcher-vendor.example/"));
				startActivity(browserIntent);
			}
		});

		return rootView;
	}
	
	/**
	 * The setting is stored before the broadcast, so a receiver that reads Settings sees the new
	 * value; the "charState" extra carries it as well.
	 */
	private void setWallpaperAnimationState(boolean isChecked) {
		Log.i("wallpaper_render", "onCheckedChanged state=" + isChecked);
		Settings.setCharAnimation(getActivity(), isChecked);
    	Intent sendIntent = new Intent();
    	sendIntent.setAction(WallpaperSetter.ACTION_WALLPAPER_CHAR_ANIMATED);
    	sendIntent.putExtra("charState", isChecked);
    	try{
    		getActivity().sendBroadcast(sendIntent);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
		
	}

	/**
	 * Only a switch to landscape is handled: when ScreenScaleHelper reports landscape as
	 * unavailable, the host activity is forced back to portrait.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		Log.i("settings", "SettingsMoreFragment onConfigurationChanged ");
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            
            if(ScreenScaleHelper.getInstance().landscapeAvail()){
            	 super.onConfigurationChanged(newConfig);
            }
            else{
            	getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            	 super.onConfigurationChanged(newConfig);
            }
        
        }
    }

}
