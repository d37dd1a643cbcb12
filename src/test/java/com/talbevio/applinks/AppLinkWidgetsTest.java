/*
 * Drives the promo widgets end to end under Robolectric. tap() places a widget, clicks it, runs
 * the activity its PendingIntent opens, and returns the intent that activity starts. Assertions
 * check that intent's data or component, the Tracker log lines joined by hits(), and flags left in
 * the launcher and promo preferences. install() adds packages between taps, so one widget is
 * checked with nothing, the store package or the game installed. Logs and preferences persist
 * within a test, so a check that a hit is missing needs ShadowLog.clear() first.
 */
package com.talbevio.applinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;

import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.blossomBlastWidget.BlossomBlastWidgetProvider;
import com.talbevio.candycrush.widgets.candyWidget.CandyWidgetProvider;
import com.talbevio.candycrush.widgets.ccsShop.CcsShopWidget;
import com.talbevio.candycrush.widgets.jellySagaWidget.JellySagaWidgetProvider;
import com.talbevio.candycrush.widgets.kings.KingWidget;
import com.talbevio.launcher.LauncherAppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class AppLinkWidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Puts the provider's widget on the home screen, taps its view and runs the activity the tap opens. */
    static Intent tap(Class<? extends AppWidgetProvider> provider, int layout, int view) {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(provider, layout);
        // performClick on the view Robolectric inflated fires its click PendingIntent, which shows
        // up as an activity started on the application.
        View target = shadowOf(manager).getViewFor(id).findViewById(view);
        assertNotNull(target.getBackground());
        target.performClick();
        Intent toActivity = shadowOf(app).getNextStartedActivity();
        // Only create() is run: the activity must do its work and finish inside onCreate. What it
        // starts is read from its own shadow, which is null if it started nothing.
        Activity activity = Robolectric.buildActivity(classOf(toActivity), toActivity).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String hits() {
        StringBuilder all = new StringBuilder();
        // Each message gets its own line, and log items keep accumulating across taps until
        // ShadowLog.clear().
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /** Installs a package with a launcher activity, so getLaunchIntentForPackage finds it. */
    static void install(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The launch-intent lookup matches the activity and its MAIN/LAUNCHER filter added below;
        // the package entry by itself gives no launch intent.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private boolean clickRemembered() {
        // Settings.rememberClick writes this key, and the default is false, so true can only come
        // from a tap.
        return app.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE)
                .getBoolean("remember_click", false);
    }

    private SharedPreferences promo() {
        // Holds per-package flags stored under "WaitInstall" or "WaitRun" followed by the package
        // name.
        return app.getSharedPreferences("com.talbevio.candycrush.promowidget", Context.MODE_PRIVATE);
    }

    @Test
    public void candyTapOpensStorePageThenGame() {
        Intent store = tap(CandyWidgetProvider.class, R.layout.ccs_wdgt_candy_widget, R.id.widget_image);
        assertEquals("https://play.google.com/store/apps/details?id=com.king.candycrushsaga"
                + "&referrer=utm_source%3Dcom.talbevio.candycrush", store.getDataString());
        assertTrue(hits().contains("action=Clicks, label=Candy Crush Saga widget"));
        assertTrue(clickRemembered());

        // Once the store package is present, the same tap yields a market: link instead of the web
        // page.
        install("com.android.vending");
        store = tap(CandyWidgetProvider.class, R.layout.ccs_wdgt_candy_widget, R.id.widget_image);
        assertTrue(store.getDataString().startsWith("market://details?id=com.king.candycrushsaga&"));

        install("com.king.candycrushsaga");
        // Clears the earlier Clicks hits, so the assertFalse below judges only this tap.
        ShadowLog.clear();
        Intent game = tap(CandyWidgetProvider.class, R.layout.ccs_wdgt_candy_widget, R.id.widget_image);
        assertEquals("com.king.candycrushsaga", game.getComponent().getPackageName());
        assertFalse(hits().contains("Clicks"));
    }

    @Test
    public void campaignTapOpensAdLinkAndAnInstallLaterIsNotReportedAsInstalled() {
        Intent link = tap(BlossomBlastWidgetProvider.class, R.layout.ccs_wdgt_blossom_widget, R.id.widget_image);
        // countryCode=us matches the en-rUS qualifier the class runs with.
        assertEquals("http://adtrack.king.com/click?type=ad&network=talbevio&targetAppId=82&countryCode=us"
                + "&creativeName=bbs_icon_skins&linkId=82-2", link.getDataString());
        link = tap(JellySagaWidgetProvider.class, R.layout.ccs_wdgt_jelly_widget, R.id.widget_image);
        assertTrue(link.getDataString().contains("targetAppId=79&countryCode=us&"));
        String hits = hits();
        assertTrue(hits.contains("label=Blossom Blast Saga Campaign widget"));
        assertTrue(hits.contains("category=Campaign com.king.candycrushjellysaga, action=Click"));
        // The campaign tap leaves a WaitInstall flag for the advertised package.
        assertTrue(promo().getBoolean("WaitInstallcom.king.blossomblastsaga", false));
        assertTrue(clickRemembered());

        install("com.king.blossomblastsaga");
        ShadowLog.clear();
        Intent game = tap(BlossomBlastWidgetProvider.class, R.layout.ccs_wdgt_blossom_widget, R.id.widget_image);
        assertEquals("com.king.blossomblastsaga", game.getComponent().getPackageName());
        // The game opens, but the later install is not reported as installed, even though the
        // WaitInstall flag was set.
        assertFalse(hits().contains("Was Installed"));
    }

    @Test
    public void installedGameReportsWasInstalledOnceAndAPendingRunOnce() {
        install("com.king.candycrushjellysaga");
        install("com.king.blossomblastsaga");
        // Seeds a pending run flag before any tap.
        promo().edit().putBoolean("WaitRuncom.king.blossomblastsaga", true).commit();

        tap(JellySagaWidgetProvider.class, R.layout.ccs_wdgt_jelly_widget, R.id.widget_image);
        tap(JellySagaWidgetProvider.class, R.layout.ccs_wdgt_jelly_widget, R.id.widget_image);
        tap(BlossomBlastWidgetProvider.class, R.layout.ccs_wdgt_blossom_widget, R.id.widget_image);
        // Each widget is tapped twice, so a count of 1 below means the second tap added no hit.
        tap(BlossomBlastWidgetProvider.class, R.layout.ccs_wdgt_blossom_widget, R.id.widget_image);

        String hits = hits();
        assertEquals(hits, 1, count(hits, "candycrushjellysaga, action=Was Installed"));
        assertEquals(hits, 1, count(hits, "blossomblastsaga, action=Run"));
        assertEquals(hits, 1, count(hits, "blossomblastsaga, action=Was Installed"));
        // The default is true, so this passes only when the flag is stored as false; a missing key
        // would fail it.
        assertFalse(promo().getBoolean("WaitRuncom.king.blossomblastsaga", true));
    }

    @Test
    public void kingAndShopTapsOpenTheirPageInABrowserAndTrackIt() {
        Intent king = tap(KingWidget.class, R.layout.ccs_wdgt_king, R.id.ico_king);
        assertEquals(Intent.ACTION_VIEW, king.getAction());
        assertEquals("https://king.com/", king.getDataString());
        Intent shop = tap(CcsShopWidget.class, R.layout.ccs_wdgt_shop, R.id.ccs_shop);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://shop.candycrushsaga.com/", shop.getDataString());
        assertTrue(hits().contains("action=Clicks, label=King.com"));
        assertTrue(hits().contains("action=Clicks, label=Candy Crush Store"));

        // No browser: the tap still finishes its activity without a crash.
        shadowOf(app).checkActivities(true);
        // tap still requires the activity to have finished, and it returns null because nothing
        // was started.
        assertNull(tap(KingWidget.class, R.layout.ccs_wdgt_king, R.id.ico_king));
        assertNull(tap(CcsShopWidget.class, R.layout.ccs_wdgt_shop, R.id.ccs_shop));
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so a match at the end still counts: "aXbX" split
        // on "X" gives "a", "b" and "", and 3 - 1 = 2. Pattern.quote makes the text match
        // literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
