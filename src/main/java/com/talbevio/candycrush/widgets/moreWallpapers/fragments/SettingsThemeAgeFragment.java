/*
 * Builds a shop screen that lists the themes of the active theme package, each pairing a title
 * with a drawable. onCreateView draws two styled title images and wires a close button that
 * finishes the host activity. It fills a ListView from loadThemes through a ThemesAdapter. That
 * adapter is kept in mthemesAdapter so that onResume can call its onResume after a pause, using
 * the paused flag that onPause sets.
 */
package com.talbevio.candycrush.widgets.moreWallpapers.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.ResourcesUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.FontBitmap;
import com.talbevio.candycrush.widgets.moreWallpapers.adapters.ThemesAdapter;
import com.talbevio.candycrush.widgets.moreWallpapers.models.Theme;
import com.talbevio.tmanager.ThemeManager;

import java.util.ArrayList;

public class SettingsThemeAgeFragment extends Fragment {
	/**
	 * Set in onPause and cleared in onResume. It stops the first onResume after creation from
	 * calling the adapter, so mthemesAdapter.onResume runs only on a return from a pause.
	 */
	private boolean paused;
	public ThemesAdapter mthemesAdapter;

	public SettingsThemeAgeFragment() {
	}

	/**
	 * Returns a new fragment on every call; no instance is shared.
	 */
	public static SettingsThemeAgeFragment getInstance() {
		Log.i("shop", "getInstance");
		return new SettingsThemeAgeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("shop", "onCreateView");
		View rootView = inflater.inflate(
				R.layout.ccs_wdgt_mr_wlpr_dialog_theme_age, container, false);

		
			
    	String str = getString(R.string.ccs_shop_m_wlpr_title1);
    	 
    	// The styling values are read once and reused for both titles, so the two title images
    	// share text size, stroke, colours and shadow offsets.
    	Integer 	intTextSize = getResources().getInteger(R.integer.ccs_shop_m_wlpr_pagetitle_text_size);
    	Integer 	intTextStrokeSize = getResources().getInteger(R.integer.ccs_shop_m_wlpr_pagetitle_text_stroke_size);
    	int 	colorText = getResources().getColor(R.color.ccs_shop_m_wlpr_pagetitle_text_color);
    	int		colorTextStroke = getResources().getColor(R.color.ccs_shop_m_wlpr_pagetitle_text_stroke_color);
    	int		colorTextShadow = getResources().getColor(R.color.ccs_shop_m_wlpr_pagetitle_text_shadow_color);
    	int		intTextShadowSize = getResources().getDimensionPixelSize(R.dimen.ccs_shop_m_wlpr_pagetitle_text_shadow_size);
    	int		intTextShadowX = getResources().getDimensionPixelSize(R.dimen.ccs_shop_m_wlpr_pagetitle_text_shadow_x);
    	int		intTextShadowY = getResources().getDimensionPixelSize(R.dimen.ccs_shop_m_wlpr_pagetitle_text_shadow_y);
    	
    	// The title text is rendered into a Bitmap and shown in an ImageView rather than a
    	// TextView; the last argument is passed as null.
    	Bitmap btmp = FontBitmap.getFontBitmapWithBorderShadowBananaSplit(getActivity(), str, intTextSize, colorText, intTextStrokeSize, colorTextStroke, intTextShadowSize, colorTextShadow, intTextShadowX, intTextShadowY, null);
		ImageView iv = (ImageView) rootView.findViewById(R.id.ccs_shop_mr_wlpr_frame_title1);
		iv.setImageBitmap(btmp);
		
		str = getString(R.string.ccs_shop_m_wlpr_title2);
    	btmp = FontBitmap.getFontBitmapWithBorderShadowBananaSplit(getActivity(), str, intTextSize, colorText, intTextStrokeSize, colorTextStroke, intTextShadowSize, colorTextShadow, intTextShadowX, intTextShadowY, null);
		iv = (ImageView) rootView.findViewById(R.id.ccs_shop_mr_wlpr_frame_title2);
		iv.setImageBitmap(btmp);

		Button closeBnt = (Button)rootView.findViewById(R.id.ccs_shop_mr_wlpr_frame_close_btn);
		closeBnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		
		
		ListView listView = (ListView) rootView
				.findViewById(R.id.ccs_wdgt_mr_wlpr_lvThemes);
		// loadThemes needs getActivity() and the theme manager, so the list can only be built
		// while the fragment is attached, as it is during onCreateView.
		ArrayList<Theme> themes = loadThemes();
		ThemesAdapter themesAdapter = new ThemesAdapter(getActivity(), themes);
		mthemesAdapter = themesAdapter;
		listView.setAdapter(themesAdapter);

		return rootView;
	}

	/**
	 * Pairs each drawable name with the title at the same index: names [a, b] and titles [T1, T2]
	 * give Theme(T1, id of a) and Theme(T2, id of b). The titles array must be at least as long as
	 * the names array, or themeTitles[i] throws. A null names array gives an empty list.
	 */
	private ArrayList<Theme> loadThemes() {
		
		Context themeContext = ThemeManager.getInstance(getActivity()).getCurrentThemeContext();
		themeContext.getAssets();
		
		String[] drawableNames = ThemeManager.getInstance(getActivity()).getThemeStringArray("theme_ages_shop");
		String[] themeTitles = ThemeManager.getInstance(getActivity()).getThemeStringArray("theme_ages_titles");
		
		ArrayList<Theme> themeArrayList = new ArrayList<Theme>();

		if (drawableNames != null)
		{
			for (int i = 0; i < drawableNames.length; i++) {
				
				// The id is looked up in the theme's own context, so the names refer to drawables
				// of the active theme package, not of this app.
				int id = ResourcesUtils.getDrawableResId(themeContext, drawableNames[i]);
				themeArrayList.add(new Theme(themeTitles[i], id));
			}
		}
		return themeArrayList;
	}


	@Override
	public void onResume() {
		super.onResume();

		// mthemesAdapter is assigned in onCreateView, which runs before onResume, so it is set
		// whenever paused is true.
		if (paused)
		{
			paused = false;
			mthemesAdapter.onResume();
		}
		Log.i("shop", "theme on resume");
	}

	@Override
	public void onPause() {
		super.onPause();

		paused = true;
		Log.i("shop", "theme on pause");
	}

}
