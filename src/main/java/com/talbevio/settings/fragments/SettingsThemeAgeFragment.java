/*
 * Lists the current theme's age variants. Titles and thumbnails come from two parallel string
 * arrays in the theme, and thumbnails load from the theme context's assets. The adapter is kept in
 * a field so it can be refreshed after the fragment returns from a pause.
 */
package com.talbevio.settings.fragments;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talbevio.launcher.R;
import com.talbevio.settings.adapters.ThemesAdapter;
import com.talbevio.settings.models.Theme;
import com.talbevio.tmanager.ThemeManager;

import java.io.InputStream;
import java.util.ArrayList;

public class SettingsThemeAgeFragment extends Fragment {

	public static SettingsThemeAgeFragment getInstance() {
		return new SettingsThemeAgeFragment();
	}

	public SettingsThemeAgeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.launcher_settings_dialog_theme_age, container, false);

		ListView listView = (ListView) rootView.findViewById(R.id.lvThemes);
		ArrayList<Theme> themes = loadThemes();
		ThemesAdapter themesAdapter = new ThemesAdapter(getActivity(), themes);
		mthemesAdapter = themesAdapter;
		listView.setAdapter(themesAdapter);
		return rootView;
	}

	/**
	 * Assigned in onCreateView and used in onResume; it is public, so outside code can reach it
	 * too.
	 */
	public ThemesAdapter mthemesAdapter;

	private ArrayList<Theme> loadThemes() {
		Context themeContext = ThemeManager.getInstance(getActivity())
				.getCurrentThemeContext();
		AssetManager assets = themeContext.getAssets();

		String[] thumbnailNames = ThemeManager.getInstance(getActivity())
				.getThemeStringArray("theme_ages");

		String[] themeTitles = ThemeManager.getInstance(getActivity())
				.getThemeStringArray("theme_ages_titles");
		

		ArrayList<Theme> themeArrayList = new ArrayList<Theme>();

		if (thumbnailNames != null) {
			for (int i = 0; i < thumbnailNames.length; i++) {
				// Names and titles are paired by index. If the titles array is null or shorter,
				// the exception is caught inside the loop and that theme is skipped, as is any
				// unreadable thumbnail.
				try (InputStream in = assets.open("themes_thumbnails/" + thumbnailNames[i])) {
					Drawable drawable = Drawable.createFromStream(in, null);
					themeArrayList.add(new Theme(themeTitles[i],drawable));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return themeArrayList;
	}

	/**
	 * Set in onPause, so onResume refreshes the adapter only on a return from a pause and not on
	 * the first resume after creation.
	 */
	private boolean paused;

	@Override
	public void onResume() {
		super.onResume();
		if (paused) {
			paused = false;
			mthemesAdapter.onResume();
			mthemesAdapter.notifyDataSetChanged();
		}
		Log.i("billing", "theme on resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		Log.i("billing", "theme on pause");
	}
	
	
}
