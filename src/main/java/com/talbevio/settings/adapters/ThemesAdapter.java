/*
 * Lists the themes as rows with a thumbnail, a title and a button that shows either the applied
 * state, a price or touch-to-apply. A tap applies the theme through WallpaperSetter when it is the
 * first theme or BillingClient reports purchase state 0. Otherwise it starts a purchase and sets
 * clickedBuy, and onResume uses that flag to end the purchase and redraw. appliedPostion decides
 * which row is drawn as applied.
 */
package com.talbevio.settings.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevio.billing.BillingClient;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.R;
import com.talbevio.settings.CommonLauncher;
import com.talbevio.settings.models.Theme;
import com.talbevio.tmanager.ThemeManager;
import com.talbevio.wallpaper.WallpaperSetter;

import java.util.ArrayList;

public class ThemesAdapter extends ArrayAdapter<Theme> {
    private final LayoutInflater mInflater;
    private final SharedPreferences sharedPreferences;
    private final Activity context;
    private int appliedPostion;
    private Drawable appliedBackground;
    private Drawable touchToApplyBackground;
    private int applyButtonMargin;
    /**
     * Set when a purchase flow is started and cleared in onResume, so endPuchase runs once per buy
     * tap.
     */
    private boolean clickedBuy;

    public ThemesAdapter(Activity context, ArrayList<Theme> themes) {
        super(context, R.layout.launcher_settings_item_theme, themes);
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        this.sharedPreferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        // The themed value is one-based, so subtracting 1 gives a list index; for example 3
        // becomes index 2. It is used only when the preferences hold no stored theme position.
        int defaultTheme = ThemeManager.getInstance(context).getThemeInt("default_theme_position") - 1;
        appliedPostion = sharedPreferences.getInt("Launcher.AGE_THEME_POSITION", defaultTheme);
        this.context = context;
        Resources resources = context.getResources();
        this.appliedBackground = resources.getDrawable(R.drawable.ic_applied);
        this.touchToApplyBackground = resources.getDrawable(R.drawable.btn_touch_to_play);
        this.applyButtonMargin = CommonLauncher.dpToPx(getContext(), 10);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i("billing", "getView "+position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.launcher_settings_item_theme, parent, false);
            initViewHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        updateView(position, holder);
        return convertView;
    }

    /**
     * Binds the theme at this position and installs a row click listener that captures the
     * position and theme, then paints the button.
     */
    void updateView(final int position, final ViewHolder holder) {
        final Theme theme = getItem(position);
        holder.ivThumbnail.setImageDrawable(theme.drawable);
        holder.tvTitle.setText(theme.title);


        holder.llScreenLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("billing", "position "+position);
                // The purchase state is looked up by list position, so BillingClient's product
                // indexes must follow the list order.
                int state = BillingClient.getInstance().getPuchaseState(position);
                Log.i("billing", "state "+state);
                // The first theme is free; the others need purchase state 0
                if (state == 0 || position == 0) {
                    // The row is marked applied and redrawn before the theme switch runs.
                    appliedPostion = position;
                    notifyDataSetChanged();
                    switchTheme(theme.title, position);
                    Log.i("billing", "install wallpaper");
                } else {
                    Log.i("billing", "call inapp");
                    // Redrawing here does not change the applied row; the purchase itself is
                    // handed to BillingClient with the activity as its host.
                    clickedBuy = true;
                    notifyDataSetChanged();
                    BillingClient.getInstance().onBuyClicked(position, theme.title, "Theme Settings", context);
                }


            }
        });

        updateButtonGui(position, holder);
    }

    /**
     * The title is not passed on; only the position selects the theme in WallpaperSetter.
     */
    private void switchTheme(String title, int position) {
        WallpaperSetter.switchTheme(getContext(), position);
    }

    /**
     * The applied row gets the applied background, a tick and a right margin. Any other row shows
     * the BillingClient price on the buy background when one is returned, and otherwise
     * touch-to-apply.
     */
    private void updateButtonGui(int position, ViewHolder holder) {
        Log.i("billing", "updateButtonGui pos="+position+"appliedPostion="+appliedPostion);
        if (appliedPostion == position) {
            holder.tvApply.setBackground(appliedBackground);
            holder.tvApply.setText(R.string.settings_screenlock_control_status_applied);
            holder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_icon, 0);
            holder.llThumbnailWithText.setSelected(true);
            setRightMargin(holder, applyButtonMargin);

        } else{
            String label = context.getString(R.string.settings_screenlock_control_status_touch_to_apply);
            String price = BillingClient.getInstance().getPrice(position);
            if (price!=null) {
                label = price;
                holder.tvApply.setBackground(context.getResources().getDrawable(R.drawable.btn_touch_buy));
            } else {
                holder.tvApply.setBackground(context.getResources().getDrawable(R.drawable.btn_touch_to_play));
            }
            holder.tvApply.setText(label);
            holder.tvApply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setRightMargin(holder, 0);
            holder.llThumbnailWithText.setSelected(false);
        }
    }

    /**
     * Requires tvApply's parent to be a RelativeLayout; the top margin is always applyButtonMargin
     * and only the right margin changes.
     */
    private void setRightMargin(ViewHolder holder, int rightMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.tvApply.getLayoutParams();
        layoutParams.setMargins(0, applyButtonMargin, rightMargin, 0);
        holder.tvApply.setLayoutParams(layoutParams);
    }

    void initViewHolder(View convertView, ViewHolder holder) {
        holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.tvApply = (TextView) convertView.findViewById(R.id.tvApply);
        holder.llScreenLock = convertView.findViewById(R.id.llScreenLock);
        holder.llThumbnailWithText= convertView.findViewById(R.id.llThumbnailWithText);

    }

    /**
     * Does nothing unless a buy was started. In that case it ends the purchase and redraws, so the
     * prices and purchase states are read again for every row.
     */
    public void onResume() {
        if (clickedBuy) {
            clickedBuy = false;
            BillingClient.getInstance().endPuchase();
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views for rebinding when rows are recycled.
     */
    protected class ViewHolder {
        TextView tvApply;
        ImageView ivThumbnail;
        TextView tvTitle;
        View llScreenLock;
        View llThumbnailWithText;
    }
}
