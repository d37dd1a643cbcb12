/*
 * Shows one row per lock-screen type, each with a thumbnail, a title, a description and an apply
 * button. Taps persist the chosen type through Settings. Switching to or from the pattern lock
 * goes through LockScreenManager, and the applied row is updated when its change callback reports
 * the resulting type. The appliedPostion field is what every row is compared against to draw the
 * applied or touch-to-apply state, so each change to it is followed by notifyDataSetChanged to
 * redraw all rows.
 */
package com.talbevio.settings.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DPIUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.R;
import com.talbevio.lockscreen.LockScreenManager;
import com.talbevio.lockscreen.LockScreenNative;
import com.talbevio.settings.Settings;
import com.talbevio.tmanager.ThemeManager;

import java.util.ArrayList;

/**
 * Adapter items are the lock-screen ids, but every row reads its title, description and drawable
 * by position. The themed title and description arrays and the drawable list must therefore be at
 * least as long as the item array.
 */
public class LockScreenAdapter extends ArrayAdapter<Integer> {
    private static final long DELAY = 1000;
    private static final int PATTERN_POSITION = 1;
    private final LayoutInflater mInflater;
    private final String[] lockscreenTitles;
    private final String[] lockscreenDescriptions;
    /**
     * Holds the holder last bound to each position; it is pre-filled with nulls so that set() in
     * getView works for every title index.
     */
    ArrayList<ViewHolder> holders= new ArrayList<ViewHolder>();
    /**
     * Index of the lock type drawn as applied; read from Settings at construction and changed by
     * clicks, manager callbacks and setAppliedPosition.
     */
    private int appliedPostion;
    private Drawable appliedBackground;
    private Drawable touchToApplyBackground;
    private int applyButtonMargin;
    private final SharedPreferences sharedPreferences;
    private Handler handler;
    private OnCancelPatternInterface onCancelPatternListerner;

    public OnCancelPatternInterface getOnCancelPatternListerner() {
        return onCancelPatternListerner;
    }

    public void setOnCancelPatternListerner(OnCancelPatternInterface onCancelPatternListerner) {
        this.onCancelPatternListerner = onCancelPatternListerner;
    }

    private ArrayList<Drawable> screenLockDrawable;
    private Runnable footerRunnable;
    private Runnable updateLayout;
    private Context context;

    /**
     * The handler is only stored, and the drawables list is kept by reference, so later changes to
     * it show on the next redraw.
     */
    public LockScreenAdapter(Context context, Handler handler, Integer[] lockScreens, ArrayList<Drawable> drawables) {
        super(context, R.layout.launcher_settings_item_screen_lock, lockScreens);
        this.mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        this.screenLockDrawable = drawables;
        ThemeManager.getInstance(context).getThemeInt("default_lockscreen");
        this.lockscreenTitles = ThemeManager.getInstance(context).getThemeStringArray("settings_screenlock_lockscreen_title_arr");
        this.lockscreenDescriptions = ThemeManager.getInstance(context).getThemeStringArray("settings_screenlock_lockscreen_description_arr");
        // ArrayList.set needs an existing slot, so one null is added per title; getView for a
        // position at or beyond the title count would throw.
        for (int i=0; i<lockscreenTitles.length; i++) {
            holders.add(null);
        }

        appliedPostion = Settings.getLockSreen(context);
        Resources resources = context.getResources();
        this.appliedBackground = resources.getDrawable(R.drawable.ic_applied);
        this.touchToApplyBackground = resources.getDrawable(R.drawable.btn_touch_to_play);
        // Ten dp converted to pixels, used as the button's top margin on every row and as its
        // right margin on the applied row.
        this.applyButtonMargin = DPIUtils.dpToPx(context, 10);
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.launcher_settings_item_screen_lock, parent, false);
            initViewHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holders.set(position, holder);
        updateView(position, holder);
        return convertView;
    }

    /**
     * Binds the content and installs a click listener on the whole row, then paints the button
     * state. The listener captures this call's position and holder, so a recycled row always acts
     * for the position it was last bound to.
     */
    void updateView(final int position, final ViewHolder holder) {
        holder.ivThumbnail.setImageDrawable(this.screenLockDrawable.get(position));
        holder.tvTitle.setText(lockscreenTitles[position]);
        holder.description.setText(lockscreenDescriptions[position]);

        holder.llScreenLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The persisted type is the reference here, not appliedPostion, so tapping the row
                // that is already stored does nothing.
                int lastLockScreenType = Settings.getLockSreen(getContext());
                if (lastLockScreenType != position){
                    if (updateLayout!=null)
                        updateLayout.run();

                    boolean isUseLockScreen = Settings.isUseLockSreen(getContext());
                    // Saves the type being left before any change, for example 0 when moving from
                    // swipe to pattern.
                    Settings.setLastLockSreen(getContext(), lastLockScreenType);
                    // Leaving the pattern lock goes through the lock screen first
                    if (lastLockScreenType == PATTERN_POSITION){
                        // The target is only recorded as the next type. appliedPostion stays
                        // unchanged until the manager's callback reports the type that was
                        // actually set.
                        Settings.setNextLockScreenType(getContext(), position);
                        LockScreenManager.getInstance(getContext().getApplicationContext()).setOnChangeLockScreenListener(new LockScreenManager.OnChangeLockScreenTypeInterface() {

                            @Override
                            public void onChangeLockScreenType(int type) {
                                Log.e("123","onChangeLockScreenType type="+type);
                                appliedPostion = type;
                                notifyDataSetChanged();

                            }
                        });
                        LockScreenManager.getInstance(getContext().getApplicationContext()).openLockScreen();
                    } else {
                                // Persisted before the switch, so for the pattern case the stored
                                // type is already 1 while the pattern is still being set up.
                                Settings.setLockSreen(getContext(), position);
                                switch (position) {

                                    case 0:
                                        TrackingHelper.setSwipeLockScreen(getContext());
                                        // Swipe needs no extra step, so the row becomes applied at
                                        // once.
                                        appliedPostion = 0;
                                        Log.i("Launcher", "lockerReAskDialog -0");
                                        break;

                                    case PATTERN_POSITION:
                                        TrackingHelper.setPatternLockScreen(getContext());

                                            // For the pattern, the appliedPostion update is
                                            // deferred to the callback. A type of 1 also triggers
                                            // the launcher's disable dialog, and a cancel is
                                            // forwarded to onCancelPatternListerner.
                                            Settings.setFlagForNewPattern(getContext());
                                            Settings.setSettingsStartTab(getContext(), 1);
                                            LockScreenManager.getInstance(getContext().getApplicationContext()).openLockScreen();
                                            LockScreenManager.getInstance(getContext().getApplicationContext()).setOnChangeLockScreenListener(new LockScreenManager.OnChangeLockScreenTypeInterface() {
                                                @Override
                                                public void onChangeLockScreenType(int type) {
                                                    Log.e("123", "onChangeLockScreenType type=" + type);
                                                    appliedPostion = type;
                                                    // -1 means the pattern setup was cancelled
                                                    if (appliedPostion == -1) {
                                                        if (onCancelPatternListerner != null)
                                                            onCancelPatternListerner.onCancelPattern();
                                                    } else if (appliedPostion == PATTERN_POSITION){
                                                        Launcher.getInstance().showDisableDialog(true);

                                                    }
                                                    notifyDataSetChanged();

                                                }
                                            });
                                        break;

                                }
                        // Paints the tapped row first, then redraws every row so the previously
                        // applied one loses its applied state.
                        updateButtonGui(position, holder);
                        notifyDataSetChanged();
                    }

                }
            }
        });
        updateButtonGui(position, holder);
    }

    public Runnable getUpadateLayoutRunnable() {
        return updateLayout;
    }
    /**
     * Compares the position with appliedPostion. The applied row gets the applied background, a
     * tick and a right margin, and shows the double-lock warning only when the system reports the
     * device as secured. Any other row gets a freshly loaded touch-to-apply background, no tick
     * and no margin, and its warning is hidden.
     */
    public void updateButtonGui(int position, ViewHolder holder) {
        Log.i("settings", "updateButtonGui ");
        boolean deviceSecured = LockScreenNative.isDeviceSecured(getContext());
        Log.i("settings", "updateButtonGui "+deviceSecured);
        if (appliedPostion == position) {
            Log.i("settings", "updateButtonGui  apply");
            holder.tvApply.setBackground(appliedBackground);
            holder.tvApply.setText(R.string.settings_screenlock_control_status_applied);
            holder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_icon, 0);
            holder.llThumbnailWithText.setSelected(true);
            setRightMargin(holder.tvApply, applyButtonMargin);
            int visibility = View.GONE;
            if (deviceSecured) {
                visibility = View.VISIBLE;
            }
            holder.tvWarningDoubleLockScreen.setVisibility(visibility);
            holder.icWarning.setVisibility(visibility);
        } else {
            holder.tvApply.setBackground(context.getResources().getDrawable(R.drawable.btn_touch_to_play));
            holder.tvApply.setText(R.string.settings_screenlock_control_status_touch_to_apply);
            holder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setRightMargin(holder.tvApply, 0);
            holder.llThumbnailWithText.setSelected(false);
            holder.tvWarningDoubleLockScreen.setVisibility(View.GONE);
            holder.icWarning.setVisibility(View.GONE);
        }
    }

    /**
     * The cast requires tvApply's parent to be a RelativeLayout. The top margin is always
     * applyButtonMargin and only the right margin varies; the params are set back so the change is
     * applied.
     */
    private void setRightMargin(TextView tvApply, int rightMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvApply.getLayoutParams();
        layoutParams.setMargins(0, applyButtonMargin, rightMargin, 0);
        tvApply.setLayoutParams(layoutParams);
    }

    /**
     * Runs once per inflated row. The warning text is parsed from HTML, and tapping it asks the
     * launcher to open the lock-screen settings.
     */
    void initViewHolder(View convertView, ViewHolder holder) {
        holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.description = (TextView) convertView.findViewById(R.id.tvDescription);
        holder.tvApply = (TextView) convertView.findViewById(R.id.tvApply);
        holder.llScreenLock = convertView.findViewById(R.id.llScreenLock);
        holder.llThumbnailWithText= convertView.findViewById(R.id.llThumbnailWithText);
        holder.icWarning = convertView.findViewById(R.id.icWarning);
        holder.tvWarningDoubleLockScreen = (TextView)convertView.findViewById(R.id.tvWarningDoubleLockScreen);
        Spanned result = Html.fromHtml(getContext().getString(R.string.settings_screenlock_lockscreen_warning));
        holder.tvWarningDoubleLockScreen.setText(result);
        holder.tvWarningDoubleLockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.getInstance().startLockScreenSettings();
            }
        });
    }


    public void onResume() {

    }

    /**
     * Lets the host set the applied row from outside, for example after the lock type changes
     * elsewhere, and redraws all rows.
     */
    public void setAppliedPosition(int position) {
        appliedPostion = position;
        notifyDataSetChanged();
    }

    /**
     * The updateLayout runnable is run on each tap that changes the lock type; the first runnable
     * is only stored.
     */
    public void setFooterRunnables(Runnable runnable, Runnable updateLayout) {
        this.footerRunnable = runnable;
        this.updateLayout = updateLayout;
    }


    /**
     * Caches a row's child views so that rebinding avoids repeated findViewById lookups.
     */
    protected class ViewHolder {
        TextView tvApply;
        View icWarning;

        ImageView ivThumbnail;
        TextView tvTitle;
        TextView description;
        View llScreenLock;
        View llThumbnailWithText;
        TextView tvWarningDoubleLockScreen;
    }

    /**
     * Called when the pattern setup reports -1.
     */
    public interface OnCancelPatternInterface {
        public void onCancelPattern();
    }
}
