/*
 * Shows the lock-screen picker: a list of theme-provided lock screens with thumbnails, plus a
 * footer row for the system's default lock screen. onCreateView reads the lock-screen ids and
 * thumbnails from the current theme and builds a LockScreenAdapter that shares this fragment's
 * Handler. It then adds the footer before setting the adapter. The footer and the adapter keep
 * each other's "applied" state consistent through the applied position, a cancel callback and two
 * runnables handed to the adapter. Choosing the default either goes through the custom lock screen
 * first or opens the system lock settings.
 */
package com.talbevio.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DPIUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.R;
import com.talbevio.lockscreen.LockScreenManager;
import com.talbevio.lockscreen.LockScreenReceiver;
import com.talbevio.settings.Settings;
import com.talbevio.settings.adapters.LockScreenAdapter;
import com.talbevio.tmanager.ThemeManager;

import java.io.InputStream;
import java.util.ArrayList;

public class SettingsScreenLockFragment extends Fragment {

	LockScreenAdapter lockScreenAdapter;
	/**
	 * Sentinel lock-screen type meaning the system default. It is stored through Settings and used
	 * as the adapter's applied position for the footer.
	 */
	private int DEFAULT_LOCK_SCREEN = -1;
	/**
	 * Created in onCreateView and shared with the adapter; setSelected(true, ...) clears every
	 * pending callback and message on it.
	 */
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("settings", "onCreateView");

		View rootView = inflater.inflate(
				R.layout.launcher_settings_dialog_theme_screen_lock, container,
				false);

		ListView listView = (ListView) rootView.findViewById(R.id.lvLockScreen);
		handler = new Handler();
		// Boxed copy of the theme's integer array, one entry per custom lock screen offered by the
		// adapter.
		int[] screenLocksRaw = ThemeManager.getInstance(getActivity())
				.getThemeIntegerArray("settings_screenlock_lockscreen_list");
		Integer[] screenLocks = new Integer[screenLocksRaw.length];
		for (int i = 0; i < screenLocksRaw.length; i++) {
			screenLocks[i] = screenLocksRaw[i];
		}
		lockScreenAdapter = new LockScreenAdapter(getActivity(), handler,
				screenLocks, loadScreenLockDrawables());

		// The footer is added before setAdapter and reads lockScreenAdapter.getCount(), so the
		// adapter must already exist here.
		addListViewFooter(listView, lockScreenAdapter);

		listView.setAdapter(lockScreenAdapter);

		return rootView;
	}

	/**
	 * Inflates the footer row with an item layout, fills it with the default lock screen's text,
	 * and wires its click handling and initial applied state. It also connects it to the adapter
	 * through callbacks.
	 */
	private void addListViewFooter(ListView listView,
			LockScreenAdapter lockScreenAdapter) {
		View footerView = getActivity().getLayoutInflater().inflate(
				R.layout.launcher_settings_item_screen_lock, null, false);

		final Resources resources = getActivity().getResources();
		final SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences(
						LauncherAppState.getSharedPreferencesKey(),
						Context.MODE_PRIVATE);
		sharedPreferences.edit();
		final Drawable appliedBackground = resources
				.getDrawable(R.drawable.ic_applied);
		final Drawable touchToApplyBackground = resources
				.getDrawable(R.drawable.btn_touch_to_play);
		// 10 dp converted to pixels, used as the top margin and, when applied, the right margin of
		// the status label.
		final int applyButtonMargin = DPIUtils.dpToPx(getActivity(), 10);

		ImageView ivThumbnail = (ImageView) footerView
				.findViewById(R.id.ivThumbnail);
		TextView tvTitle = (TextView) footerView.findViewById(R.id.tvTitle);
		TextView description = (TextView) footerView
				.findViewById(R.id.tvDescription);
		final TextView tvApply = (TextView) footerView
				.findViewById(R.id.tvApply);
		final View llDefaultScreenLock = footerView
				.findViewById(R.id.llScreenLock);
		final View llThumbnailWithText = footerView
				.findViewById(R.id.llThumbnailWithText);

		View icWarning = footerView.findViewById(R.id.icWarning);
		View twWarningDoubleLockScreen = footerView
				.findViewById(R.id.tvWarningDoubleLockScreen);
		// The double-lock-screen warning never applies to the default row, so it is hidden.
		icWarning.setVisibility(View.GONE);
		twWarningDoubleLockScreen.setVisibility(View.GONE);

		ivThumbnail.setImageResource(R.drawable.ic_lock_screen);
		tvTitle.setText(R.string.settings_screenlock_default_lock_screen);
		description
				.setText(R.string.settings_screenlock_default_lock_screen_description);

		llDefaultScreenLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = getActivity();
				// Type 1 appears to be an active custom lock screen. The default is then stored as
				// the next type, and the footer is marked only when LockScreenManager reports the
				// change through the listener, after openLockScreen.
				int lastLockScreenType = Settings.getLockSreen(context);
				if (lastLockScreenType == 1) {

					Settings.setNextLockScreenType(context,
							DEFAULT_LOCK_SCREEN);
					LockScreenManager.getInstance(context)
							.setOnChangeLockScreenListener(
									new LockScreenManager.OnChangeLockScreenTypeInterface() {
										@Override
										public void onChangeLockScreenType(
												int type) {
											Log.e("123", "onChangeLockScreenType type=" + type);
											lockScreenAdapter
													.setAppliedPosition(type);
											setSelected(true, tvApply,
													appliedBackground,
													applyButtonMargin,
													llThumbnailWithText);
										}
									});
					LockScreenManager.getInstance(context).openLockScreen();
				} else {
					// No custom lock screen is active, so the default is applied at once: footer
					// marked, adapter position and stored type set to -1, then the system lock
					// settings open.
					TrackingHelper.setNativeLockScreen(getActivity());
					setSelected(true, tvApply, appliedBackground,
							applyButtonMargin, llThumbnailWithText);
					lockScreenAdapter
							.setAppliedPosition(DEFAULT_LOCK_SCREEN);

					Settings.setLockSreen(getActivity(), DEFAULT_LOCK_SCREEN);

					startLockScreenSettings();

				}
			}
		});

		// Reduces to "no custom lock screens, or custom ones disabled". For example, 3 entries
		// with the setting off shows the footer as applied, and 0 entries always does.
		boolean hasCustomLockscreens = lockScreenAdapter.getCount() != 0;
		boolean customLockscreenEnabled = Settings.isUseLockSreen(getActivity());

		if ((hasCustomLockscreens && !customLockscreenEnabled)
				|| (!hasCustomLockscreens)) {
			setSelected(true, tvApply, appliedBackground, applyButtonMargin,
					llThumbnailWithText);
		} else {
			setSelected(false, tvApply, touchToApplyBackground,
					applyButtonMargin, llThumbnailWithText);
		}

		// Both runnables are handed to the adapter, which decides when they run. This one
		// broadcasts the add action to LockScreenReceiver and closes the activity, and it does
		// nothing once the fragment is detached.
		final Runnable updateLockscreenData = new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					Intent i = new Intent(getActivity(),
							LockScreenReceiver.class);
					i.setAction("add_lock_screen_action");
					getActivity().sendBroadcast(i);
					getActivity().finish();
				}
			}
		};
		// Shows the footer as "touch to apply", used when a custom lock screen takes over from the
		// default.
		final Runnable updateLayout = new Runnable() {
			@Override
			public void run() {
				setSelected(false, tvApply, touchToApplyBackground,
						applyButtonMargin, llThumbnailWithText);
			}
		};

		// When the adapter reports a cancelled pattern, the default is shown as applied again.
		lockScreenAdapter
				.setOnCancelPatternListerner(new LockScreenAdapter.OnCancelPatternInterface() {
					@Override
					public void onCancelPattern() {
						setSelected(true, tvApply, appliedBackground,
								applyButtonMargin, llThumbnailWithText);
					}
				});

		lockScreenAdapter.setFooterRunnables(updateLockscreenData, updateLayout);

		listView.addFooterView(footerView);
	}

	/**
	 * Tries the system activity for choosing a lock type by explicit class name. If starting it
	 * throws, for example because the component does not exist, it falls back to the general
	 * settings screen.
	 */
	public void startLockScreenSettings() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.android.settings",
					"com.android.settings.ChooseLockGeneric");
			startActivity(intent);
		} catch (Exception e1) {
			startActivity(new Intent("android.settings.SETTINGS"));
		}
	}

	private void setSelected(TextView tvApply, Drawable background,
			int applyButtonMargin, View llThumbnailWithText) {
		int selectedPosition = Settings.getLockSreen(getActivity());
		if (selectedPosition == DEFAULT_LOCK_SCREEN) {
		}
	}

	/**
	 * Applied state shows the tick, a right margin and a selected thumbnail, and cancels pending
	 * handler work. Touch-to-apply removes the tick and the right margin. The caller supplies the
	 * matching background.
	 */
	private void setSelected(boolean selected, TextView tvApply,
			Drawable background, int applyButtonMargin, View llThumbnailWithText) {
		Log.i("settings", "setSelected");
		if (selected) {
			tvApply.setBackground(background);
			tvApply.setText(R.string.settings_screenlock_control_status_applied);
			tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_tick_icon, 0);
			setRightMargin(tvApply, applyButtonMargin, applyButtonMargin);
			llThumbnailWithText.setSelected(true);
			handler.removeCallbacksAndMessages(null);
		} else {
			tvApply.setBackground(background);
			tvApply.setText(R.string.settings_screenlock_control_status_touch_to_apply);
			tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			setRightMargin(tvApply, applyButtonMargin, 0);
			llThumbnailWithText.setSelected(false);
		}
	}

	private void setRightMargin(TextView tvApply, int topMargin, int margin) {
		// The cast requires tvApply's parent to be a RelativeLayout; otherwise it throws
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvApply.getLayoutParams();
		params.setMargins(0, topMargin, margin, 0);
		tvApply.setLayoutParams(params);
	}

	/**
	 * Opens each name from the theme's string array under "lockscreen_thumbnails/" in the current
	 * theme context's assets. A name whose asset fails to open or decode is logged and skipped, so
	 * the list can hold fewer drawables than names. A null array yields an empty list.
	 */
	private ArrayList<Drawable> loadScreenLockDrawables() {
		Context themeContext = ThemeManager.getInstance(getActivity())
				.getCurrentThemeContext();
		AssetManager assets = themeContext.getAssets();

		String[] screenLocksRaw = ThemeManager.getInstance(getActivity())
				.getThemeStringArray("settings_screenlock_lockscreen_bg_arr");
		ArrayList<Drawable> themeArrayList = new ArrayList<Drawable>();

		if (screenLocksRaw != null) {
			for (String lockTheme : screenLocksRaw) {
				try (InputStream in = assets.open("lockscreen_thumbnails/" + lockTheme)) {
					Drawable drawable = Drawable.createFromStream(in, null);
					themeArrayList.add(drawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return themeArrayList;
	}
	
	
	

	@Override
	public void onPause() {
		super.onPause();
		Log.i("settings", "SettingsScreenLockFragment onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("settings", "SettingsScreenLockFragment onResume");
		// Relies on onCreateView having created the adapter, which the fragment lifecycle runs
		// before onResume.
		lockScreenAdapter.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("settings", "SettingsScreenLockFragment onDestroy");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("settings", "SettingsScreenLockFragment onConfigurationChanged ");
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (ScreenScaleHelper.getInstance().landscapeAvail()) {
				super.onConfigurationChanged(newConfig);
			} else {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				super.onConfigurationChanged(newConfig);
			}

		}
	}

}
