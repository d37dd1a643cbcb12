/*
 * Fills a list of theme rows, each with a thumbnail, a drawn title and a button that either
 * applies the theme or starts a purchase. getView reuses rows through a ViewHolder and calls
 * updateView, which sets the thumbnail and cached title, attaches the click handler and draws the
 * button face. A click on a row that may be applied records it in appliedPostion, refreshes the
 * list and calls switchTheme, which sets the wallpaper and sends the position to a wearable. Any
 * other click starts one purchase, and clickedBuy blocks further purchases until onResume clears
 * it and refreshes the list. Text bitmaps are cached by position or shared across rows so that
 * rebinding does not redraw them.
 */
package com.talbevio.candycrush.widgets.moreWallpapers.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.talbevio.billing.BillingClient;
import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.FontBitmap;
import com.talbevio.candycrush.widgets.moreWallpapers.models.Theme;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.tmanager.ThemeManager;
import com.talbevio.wallpaper.WallpaperSetter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemesAdapter extends ArrayAdapter<Theme> {

    private final LayoutInflater mInflater;
    private final SharedPreferences sharedPreferences;
    private final Activity context;
    private int count;
    private boolean clickedBuy;

    protected class ViewHolder {
        ImageView ivThumbnail;
        ImageView ivTitle;
        Button btnApply;
        ImageView ivApply;
        View llThumbnailWithText;
        View llScreenLock;
    }
    private int applyButtonMargin;
    private int appliedPostion;
    private Drawable touchToApplyBackground;
    private Drawable appliedBackground;
    Bitmap applied;
    Bitmap apply;

    /**
     * Views inflated ahead of time by initView, keyed by position; onResume empties this map after
     * a purchase.
     */
    HashMap<Integer,View> updatedList;
    /**
     * Title bitmaps keyed by list position, built on the first bind of each position and reused
     * after that.
     */
    HashMap<Integer,Bitmap> titles;
	/**
	 * Price-button bitmaps keyed by position, paired with buttonText, which holds the string each
	 * one was drawn from, so that a changed price is redrawn.
	 */
	HashMap<Integer,Bitmap> buttonPriceBtmp;
	HashMap<Integer,String> buttonText;

	public ThemesAdapter(Activity context, ArrayList<Theme> themes) {
        super(context, R.layout.ccs_wdgt_mr_wlpr_item_theme, themes);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedPreferences = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);


        // The configured value counts from 1 while list positions count from 0, so a configured 1
        // selects position 0.
        int defaultThemePosition = ThemeManager.getInstance(context).getThemeInt("default_theme_position") - 1;
        // A position saved in preferences wins over the default; the default is used only when
        // nothing is stored.
        appliedPostion = sharedPreferences.getInt("Launcher.AGE_THEME_POSITION", defaultThemePosition);


        updatedList = new HashMap<Integer, View>();
        titles = new HashMap<Integer, Bitmap>();
        buttonPriceBtmp = new HashMap<>();
        buttonText = new HashMap<>();
        this.context = context;

        count = themes.size();
        init();
	}

    public void init() {
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i("shop", "getView " + position);
        ViewHolder holder;
        // Inflates and looks up the child views only for a new row; a recycled row brings its
        // holder in its tag.
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = mInflater.inflate(R.layout.ccs_wdgt_mr_wlpr_item_theme, parent, false);
    		initViewHolder(convertView, holder);
    		convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        updateView(position,holder);
        return convertView;
    }
    
    
	//inflates a view for the position and caches it in updatedList
    private void initView(int position) {
    	Log.i("shop", "initView ");
    	View view = mInflater.inflate(R.layout.ccs_wdgt_mr_wlpr_item_theme, null);
    	ViewHolder holder = new ViewHolder();
    	initViewHolder(view, holder);
    	view.setTag(holder);
    	updateView(position, holder);
    	updatedList.put(position, view);
    }

    /**
     * initViewHolder must already have filled the holder, because every step here uses its views.
     */
    void updateView(final int position, final ViewHolder holder){
    	Bitmap btmp;
		Theme theme = getItem(position);
		holder.ivThumbnail.setImageResource(theme.imageId);
		// Renders the outlined, shadowed title once per position from resource sizes and colours,
		// then reuses the stored bitmap.
		if (titles.get(position)==null){
			Integer intTextSize = context.getResources().getInteger(R.integer.ccs_shop_m_wlpr_title_text_size);
			Integer intTextStrokeSize = context.getResources().getInteger(R.integer.ccs_shop_m_wlpr_title_text_stroke_size);
			int colorText = context.getResources().getColor(R.color.ccs_shop_m_wlpr_title_text_color);
			int colorTextStroke = context.getResources().getColor(R.color.ccs_shop_m_wlpr_title_text_stroke_color);
			int colorTextShadow = context.getResources().getColor(R.color.ccs_shop_m_wlpr_title_text_shadow_color);
			int intTextShadowSize = context.getResources().getDimensionPixelSize(R.dimen.ccs_shop_m_wlpr_title_text_shadow_size);
			int intTextShadowX = context.getResources().getDimensionPixelSize(R.dimen.ccs_shop_m_wlpr_title_text_shadow_x);
			int intTextShadowY = context.getResources().getDimensionPixelSize(R.dimen.ccs_shop_m_wlpr_title_text_shadow_y);
			btmp = FontBitmap.getFontBitmapWithBorderShadowBananaSplit(context,theme.title, intTextSize, colorText, intTextStrokeSize, colorTextStroke, intTextShadowSize, colorTextShadow, intTextShadowX, intTextShadowY, null);
			titles.put(position, btmp);
		} else {
			btmp = titles.get(position);
		}
		holder.ivTitle.setImageBitmap(btmp);
		// The click handler and the button face are reset on every bind because a recycled row may
		// have shown a different position.
		updateClick(position, holder);
		updateButtonGui(position, holder);
    }

    private void updateClick(final int position, final ViewHolder holder) {
    	final Theme theme = getItem(position);
    	// The listener is replaced on each bind, so the button always acts for the position it was
    	// last bound to.
    	holder.btnApply.setClickable(true);
		holder.btnApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("shop","position "+position);
					int state = BillingClient.getInstance().getPuchaseState(position);
					Log.i("shop", "state " + state);
					// Position 0 is always applied directly, whatever its purchase state; any
					// other position is applied only when the state is 0.
					if (state == 0 || position == 0) {
						// appliedPostion is set before the refresh, so the rebind moves the
						// "applied" face to this row and takes it off the previous one.
						appliedPostion = position;
						notifyDataSetChanged();
						switchTheme(theme.title, position);
						Log.i("shop", "install wallpaper");
					} else {
						// Only the first buy click counts; later clicks do nothing until onResume
						// resets the flag.
						if (!clickedBuy) {
							Log.i("shop", "call inapp");
							clickedBuy = true;
							notifyDataSetChanged();
							BillingClient.getInstance().onBuyClicked(position, theme.title, "Wallaper Shop", context);
						}
					}
				}

            });
    }

    private void switchTheme(String theme, final int position) {
        Log.i("HAXOR", "SWITCHING THEME");
        // The wallpaper is switched first, and the wearable update that follows runs
        // asynchronously after the client connects.
        WallpaperSetter.switchTheme(getContext(),position);
        // Each switch builds a new client, and a failed connection is only logged, so the wearable
        // is then not updated.
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.d("wearable", "onConnectionFailed: " + result);
                    }
                })
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle dataBundle) {
                Log.d("wearable", "onConnected: " + dataBundle);
                try {
                    // The wearable gets the position under key "POSITION" at path
                    // "/watchface/theme"; the client is disconnected right after the put is
                    // issued.
                    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/watchface/theme");
                    putDataMapRequest.getDataMap().putInt("POSITION", position);
                    PutDataRequest request = putDataMapRequest.asPutDataRequest();
                    Wearable.DataApi.putDataItem(mGoogleApiClient, request);
                    mGoogleApiClient.disconnect();
                    Log.i("HAXOR", "DONE");
                } catch (Throwable th) {
                	Log.i("HAXOR", "ERROR");
                    Log.e("wearable", th.toString());
                }
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Log.d("wearable", "onConnectionSuspended: " + cause);
            }
        });
        mGoogleApiClient.connect();
    }



	private void updateButtonGui( int position, ViewHolder holder){
		Log.i("shop","updateButtonGui pos="+position+"appliedPostion="+appliedPostion);
    	// The applied row gets a blue button, a selected lock view and one "applied" bitmap that
    	// all rows share and that is drawn only once.
    	if (appliedPostion == position){
    		holder.btnApply.setBackgroundResource(R.drawable.ccs_wdgt_mr_wlpr_blue_button);
    		if (applied == null){
    			String strAppliedBtn = context.getString(R.string.ccs_w_m_wlpr_applied_btn);
    			Integer intAppliedBtnTextSize = context.getResources().getInteger(R.integer.ccs_shop_m_wlpr_applied_btn_text_size);
    			Integer intAppliedBtntStrokeSize = context.getResources().getInteger(R.integer.ccs_shop_m_wlpr_applied_btn_text_stroke_size);
    			int colorAppliedBtnText = context.getResources().getColor(R.color.ccs_wdgt_m_wlpr_get_btn_blue_text_color);
    			int colorAppliedBtnTextStroke = context.getResources().getColor(R.color.ccs_wdgt_m_wlpr_get_btn_blue_text_stroke_color);
    			applied = FontBitmap.getFontBitmapWithBorderBananaSplit2(context, strAppliedBtn, colorAppliedBtnText, colorAppliedBtnTextStroke, intAppliedBtnTextSize, intAppliedBtntStrokeSize, null);
    		}
            holder.ivApply.setImageBitmap(applied);
        	holder.llScreenLock.setSelected(true);
    	}
    	else{
    		
    		
    		String applyStr =context.getString(R.string.ccs_w_m_wlpr_apply_btn);
    		Bitmap btmpAppliedBtn;
            // When the billing client has a price for this position, the price replaces the apply
            // label; with a null price the label stays the apply text.
            String price = BillingClient.getInstance().getPrice(position);
            String buttonStr = applyStr;
            if(price!=null){
                buttonStr = price;
            }
    		// The plain apply label is drawn once into the shared apply bitmap and reused for
    		// every row that shows it.
    		if (buttonStr.equals(applyStr)){
    			if (apply == null){
    	    		Integer intAppliedBtnTextSize = context.getResources().getInteger(R.integer.ccs_shop_m_wlpr_apply_btn_text_size);
    			Integer intAppliedBtntStrokeSize = context.getResources().getInteger(R.integer.ccs_shop_m_wlpr_apply_btn_text_stroke_size);
    			int colorAppliedBtnText = context.getResources().getColor(R.color.ccs_wdgt_m_wlpr_get_btn_grn_text_color);
    			int colorAppliedBtnTextStroke = context.getResources().getColor(R.color.ccs_wdgt_m_wlpr_get_btn_grn_text_stroke_color);
        		btmpAppliedBtn = FontBitmap.getFontBitmapWithBorderBananaSplit2(context, buttonStr, colorAppliedBtnText, colorAppliedBtnTextStroke, intAppliedBtnTextSize, intAppliedBtntStrokeSize, null);
        		apply = btmpAppliedBtn;
    			}
    			else btmpAppliedBtn = apply;
    		}
    		else
    		{

    			// A cached price bitmap is reused when no text is stored for it or the stored text
    			// matches. If position 3 was drawn with price A and the price is now B, the texts
    			// differ, so it is redrawn and both maps are updated.
    			if (buttonPriceBtmp.get(position)!=null && (buttonText.get(position)==null || buttonText.get(position).equals(buttonStr)))
    				btmpAppliedBtn = buttonPriceBtmp.get(position);
    			else{
    	    		Integer intAppliedBtnTextSize = context.getResources().getInteger(R.integer.ccs_shop_m_wlpr_apply_btn_text_size);
        			Integer intAppliedBtntStrokeSize = context.getResources().getInteger(R.integer.ccs_shop_m_wlpr_apply_btn_text_stroke_size);
        			int colorAppliedBtnText = context.getResources().getColor(R.color.ccs_wdgt_m_wlpr_get_btn_grn_text_color);
        			int colorAppliedBtnTextStroke = context.getResources().getColor(R.color.ccs_wdgt_m_wlpr_get_btn_grn_text_stroke_color);
        			btmpAppliedBtn = FontBitmap.getFontBitmapWithBorderStandartDigital(context, buttonStr, colorAppliedBtnText, colorAppliedBtnTextStroke, intAppliedBtnTextSize, intAppliedBtntStrokeSize, null);
        			buttonPriceBtmp.put(position, btmpAppliedBtn);
        			buttonText.put(position, buttonStr);
    				}
    		}
            holder.ivApply.setImageBitmap(btmpAppliedBtn);
			holder.btnApply.setBackgroundResource(R.drawable.ccs_wdgt_mr_wlpr_green_button);
            holder.llScreenLock.setSelected(false);
    	}
    
    }

    
    /**
     * llThumbnailWithText is not looked up here, so it stays null in every holder.
     */
    void initViewHolder(View view,ViewHolder viewHolder)
    {
    	viewHolder.ivThumbnail = (ImageView) view.findViewById(R.id.ccs_shop_more_wlprs_imagewlpr);
        viewHolder.ivTitle = (ImageView) view.findViewById(R.id.ccs_shop_more_wlprs_title_text);
        viewHolder.btnApply = (Button) view.findViewById(R.id.ccs_shop_more_wlprs_btn);
        viewHolder.ivApply = (ImageView) view.findViewById(R.id.ccs_shop_more_wlprs_btn_text);
        viewHolder.llScreenLock = view.findViewById(R.id.ccs_wdgt_mr_wlpr_llScreenLock);
    }


    /**
     * Does nothing unless a buy was started. It then clears the flag and the view cache, ends the
     * purchase and refreshes the list, so the rows read the purchase state and prices again.
     */
    public void onResume() {
        Log.i("shop", "themeadapter on resume");
        if (clickedBuy) {
            clickedBuy = false;
            updatedList.clear();
            init();
            BillingClient.getInstance().endPuchase();
            notifyDataSetChanged();
        }

    }

}
