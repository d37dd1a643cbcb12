/*
 * Tests the wallpaper shop activity: its theme list, applying an owned theme and a purchase the
 * store refuses. Before each test the shop is opened and three reference bitmaps are drawn with
 * the same FontBitmap calls, strings, colours and sizes that label the rows: applied, apply and
 * the store price. Row labels are then compared with them using sameAs, so a match means the
 * drawing is identical. Rows are reached through row(), which measures and lays out the list so
 * that its child views exist. The @After hook clears PayingStoreShadow.owned, so an owned theme
 * does not carry into another test.
 */
package com.talbevio.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbevio.PayingStoreShadow;
import com.talbevio.billing.BillingClient;
import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.FontBitmap;
import com.talbevio.candycrush.widgets.moreWallpapers.MoreWallpapersActivity;
import com.talbevio.candycrush.widgets.moreWallpapers.models.Theme;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.tmanager.ThemeManager;
import com.talbevio.wallpaper.WallpaperSetter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The wallpaper shop: its list, apply (with the watch) and buy through the unpaid store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperShopTest {

    private MoreWallpapersActivity shop;
    private ListView list;
    private Bitmap applied;
    private Bitmap apply;
    private Bitmap price;

    @Before
    public void openShop() {
        shop = Robolectric.buildActivity(MoreWallpapersActivity.class).setup().get();
        // Idling runs the work the shop posted while starting, so the list is filled before it is
        // read.
        ShadowLooper.idleMainLooper();
        list = (ListView) shop.findViewById(R.id.ccs_wdgt_mr_wlpr_lvThemes);
        Resources res = shop.getResources();
        // Applied is drawn with the blue text and stroke colours and the applied text sizes, and
        // apply with the green colours and apply sizes.
        applied = FontBitmap.getFontBitmapWithBorderBananaSplit2(shop, res.getString(R.string.ccs_w_m_wlpr_applied_btn),
                res.getColor(R.color.ccs_wdgt_m_wlpr_get_btn_blue_text_color), res.getColor(R.color.ccs_wdgt_m_wlpr_get_btn_blue_text_stroke_color),
                res.getInteger(R.integer.ccs_shop_m_wlpr_applied_btn_text_size), res.getInteger(R.integer.ccs_shop_m_wlpr_applied_btn_text_stroke_size), null);
        apply = FontBitmap.getFontBitmapWithBorderBananaSplit2(shop, res.getString(R.string.ccs_w_m_wlpr_apply_btn),
                res.getColor(R.color.ccs_wdgt_m_wlpr_get_btn_grn_text_color), res.getColor(R.color.ccs_wdgt_m_wlpr_get_btn_grn_text_stroke_color),
                res.getInteger(R.integer.ccs_shop_m_wlpr_apply_btn_text_size), res.getInteger(R.integer.ccs_shop_m_wlpr_apply_btn_text_stroke_size), null);
        // The price label uses the store's price for index 1; both unowned rows are expected to
        // show this same price.
        price = FontBitmap.getFontBitmapWithBorderStandartDigital(shop, BillingClient.getInstance().getPrice(1),
                res.getColor(R.color.ccs_wdgt_m_wlpr_get_btn_grn_text_color), res.getColor(R.color.ccs_wdgt_m_wlpr_get_btn_grn_text_stroke_color),
                res.getInteger(R.integer.ccs_shop_m_wlpr_apply_btn_text_size), res.getInteger(R.integer.ccs_shop_m_wlpr_apply_btn_text_stroke_size), null);
    }

    @After
    public void unpaid() {
        PayingStoreShadow.owned.clear();
    }

    @Test
    public void listsEveryThemeWithItsTitleAndTheAppliedOne() {
        // Titles and shop image names are read from the current theme's arrays, and the list must
        // have one row per title.
        String[] titles = ThemeManager.getInstance(shop).getThemeStringArray("theme_ages_titles");
        String[] images = ThemeManager.getInstance(shop).getThemeStringArray("theme_ages_shop");
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            Theme theme = (Theme) list.getItemAtPosition(i);
            assertEquals(titles[i], theme.title);
            // getIdentifier resolves the image name to a drawable id in this package, and gives 0
            // when no drawable has that name.
            assertEquals(shop.getResources().getIdentifier(images[i], "drawable", shop.getPackageName()), theme.imageId);
            // The row shows its title as a drawable image, so the check is for a drawable rather
            // than text.
            assertTrue(((ImageView) row(i).findViewById(R.id.ccs_shop_more_wlprs_title_text)).getDrawable() != null);
        }
        // The default theme is applied; the store sells the others at its price.
        assertTrue(label(0).sameAs(applied));
        assertTrue(label(1).sameAs(price));
        assertTrue(label(2).sameAs(price));
    }

    @Test
    @Config(shadows = PayingStoreShadow.class, instrumentedPackages = "com.android.vending.billing")
    public void applyingAnOwnedThemeStoresItTellsTheWatchAndMarksItApplied() {
        // Row 1 is tapped twice under PayingStoreShadow, and the checks below expect the theme
        // stored, broadcast and applied after the second tap.
        tap(1);
        tap(1);

        assertEquals("Chocolate Hills", WallpaperSetter.getCurrentWallpaperID(shop));
        assertEquals(1, shop.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE)
                .getInt("Launcher.AGE_THEME_POSITION", -1));
        assertEquals("Chocolate Hills", lastWallpaperTypeBroadcast().getStringExtra(WallpaperSetter.EXTRA_WALLPAPER_TYPE));
        // The log line must match exactly, and its POSITION of 1 equals the position stored in the
        // preferences.
        assertTrue(logged("DataApi", "putDataItem /watchface/theme {POSITION=1}"));
        assertTrue(label(1).sameAs(applied));
        assertTrue(label(0).sameAs(apply));
    }

    @Test
    public void buyingIsRefusedByTheUnpaidStoreAndAppliesNothingAndCloseFinishes() {
        // Without the paying shadow the store refuses row 2; the log names the product as theme_2.
        tap(2);

        assertTrue(logged("InAppStore", "purchase theme_2 refused"));
        assertEquals("", WallpaperSetter.getCurrentWallpaperID(shop));
        // No wallpaper type broadcast was sent at all, so the helper finds none and returns null.
        assertEquals(null, lastWallpaperTypeBroadcast());
        assertTrue(label(0).sameAs(applied));
        assertTrue(label(2).sameAs(price));

        assertFalse(shop.isFinishing());
        // The close button finishes the shop, which was not finishing before the click.
        shop.findViewById(R.id.ccs_shop_mr_wlpr_frame_close_btn).performClick();
        assertTrue(shop.isFinishing());
    }

    private View row(int position) {
        // An exact 720 by 1280 measure and layout makes the ListView create its row views; without
        // it getChildAt has no children to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // getChildAt counts only the visible rows, so the list position minus the first visible
        // position gives the child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void tap(int position) {
        row(position).findViewById(R.id.ccs_shop_more_wlprs_btn).performClick();
        // The button's click posts work, so the main looper is idled before state is read.
        ShadowLooper.idleMainLooper();
    }

    private Bitmap label(int position) {
        ImageView text = (ImageView) row(position).findViewById(R.id.ccs_shop_more_wlprs_btn_text);
        return ((BitmapDrawable) text.getDrawable()).getBitmap();
    }

    private Intent lastWallpaperTypeBroadcast() {
        // Keeps the last wallpaper type broadcast sent by the app, or null if there was none.
        Intent last = null;
        for (Intent sent : shadowOf(shop.getApplication()).getBroadcastIntents()) {
            if (WallpaperSetter.ACTION_WALLPAPER_TYPE.equals(sent.getAction())) {
                last = sent;
            }
        }
        return last;
    }

    private static boolean logged(String tag, String message) {
        // A tag with no logs gives an empty list, and true is returned only when a message at that
        // tag matches exactly.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
