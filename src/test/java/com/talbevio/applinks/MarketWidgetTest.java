package com.talbevio.applinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.talbevio.WidgetManagerShadow;
import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.FontBitmap;
import com.talbevio.candycrush.widgets.talbevioMarket.TalbevioMarketWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetManagerShadow.class)
public class MarketWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private View widget;

    @Before
    public void addWidget() {
        // The provider keeps the title bitmap in a static field, which outlives a single test;
        // clearing it makes every test start from a freshly drawn title, so the identity checks
        // below compare only bitmaps made in this test.
        TalbevioMarketWidgetProvider.titleBtmp = null;
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget binds a new widget id to the provider and layout, and getViewFor returns
        // the view those remote views were applied to, which the helpers below search by id.
        int id = shadowOf(manager).createWidget(TalbevioMarketWidgetProvider.class, R.layout.ccs_wdgt_talbevio_market);
        widget = shadowOf(manager).getViewFor(id);
    }

    private Bitmap title() {
        ImageView view = widget.findViewById(R.id.ccs_wdgt_talbevio_market_title_id);
        // The cast holds only while the title view's drawable is a BitmapDrawable; any other
        // drawable makes title() throw ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Intent tap() {
        widget.findViewById(R.id.ccs_wdgt_talbevio_market_main_layout).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap is read exactly once;
        // it returns null when nothing was started, and the callers' getDataString would then
        // throw.
        return shadowOf(app).getNextStartedActivity();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // The broadcast is only queued on the main looper; idling it runs the provider's receiver
        // before the next assertion reads the widget.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTitleAndOpensStorePageUntilTheMarketIsInstalled() {
        Resources res = app.getResources();
        // The expected title is drawn with the same colour, size and stroke resources the widget
        // uses, so sameAs can compare it pixel for pixel with the shown bitmap.
        Bitmap expected = FontBitmap.getFontBitmapWithBorderBananaSplit2(app, "Talbevio Market",
                res.getColor(R.color.ccs_wdgt_aithemes_market_title_text_color),
                res.getColor(R.color.ccs_wdgt_aithemes_market_title_text_stroke_color),
                res.getInteger(R.integer.ccs_wdgt_talbevio_market_title_text_size),
                res.getInteger(R.integer.ccs_wdgt_talbevio_market_title_text_stroke_size), null);
        assertTrue(expected.sameAs(title()));

        // With neither package present the tap opens the web details page, carrying the app's own
        // package as an escaped utm_source referrer.
        assertEquals("https://play.google.com/store/apps/details?id=com.talbevio.market"
                + "&referrer=utm_source%3Dcom.talbevio.candycrush", tap().getDataString());

        AppLinkWidgetsTest.install("com.android.vending");
        // Without this broadcast the widget keeps the tap target it was built with, so the
        // assertion would not see the newly added package.
        broadcast(TalbevioMarketWidgetProvider.ACTION_HOME_SCREEN_ON);
        assertTrue(tap().getDataString().startsWith("market://details?id=com.talbevio.market&"));

        AppLinkWidgetsTest.install("com.talbevio.market");
        broadcast(TalbevioMarketWidgetProvider.ACTION_HOME_SCREEN_ON);
        assertEquals("com.talbevio.market", tap().getComponent().getPackageName());
    }

    @Test
    public void homeScreenKeepsTheTitleAndALocaleChangeDrawsItAgain() {
        Bitmap first = title();
        broadcast(TalbevioMarketWidgetProvider.ACTION_HOME_SCREEN_ON);
        // assertSame checks identity: a home-screen broadcast reuses the drawn bitmap, while the
        // locale change must replace it with a new one that is also the one stored in the static
        // field.
        assertSame(first, title());
        broadcast(Intent.ACTION_LOCALE_CHANGED);
        assertNotSame(first, title());
        assertSame(TalbevioMarketWidgetProvider.titleBtmp, title());
    }
}
