/*
 * Checks the more-wallpapers home screen widget under WidgetManagerShadow with native graphics.
 * The widget's preview picture is identified by the colour of one pixel. A home-screen-off
 * broadcast followed by a timer tick must leave the picture as it was. A home-screen-on broadcast
 * followed by a tick must change it. A tap on the widget's get button must start
 * MoreWallpapersActivity. After each test the provider receives the disabled broadcast that
 * Android sends when a provider's last widget is removed.
 */
package com.talbevio.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.talbevio.WidgetManagerShadow;
import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.moreWallpapers.MoreWallpaperWidgetProvider;
import com.talbevio.candycrush.widgets.moreWallpapers.MoreWallpapersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The wallpaper widget: previews on its 10 s timer while the home screen is on, and its tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetManagerShadow.class)
public class MoreWallpaperWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    @After
    public void removeWidget() {
        new MoreWallpaperWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }

    @Test
    public void previewChangesOnTimerOnlyWhileHomeScreenOnAndTapOpensShop() throws Exception {
        // Binds a widget and sends the provider APPWIDGET_ENABLED and APPWIDGET_UPDATE for it.
        int id = shadowOf(manager).createWidget(MoreWallpaperWidgetProvider.class, R.layout.ccs_wdgt_more_wallpaper);
        View widget = shadowOf(manager).getViewFor(id);
        // Only one ARGB pixel is compared, so a different colour means a different preview picture
        // was set.
        assertEquals(0xFFF06EAA, preview(widget));
        assertNotNull(image(widget, R.id.ccs_wdgt_more_wlprs_text).getDrawable());
        assertNotNull(image(widget, R.id.ccs_wdgt_more_wlprs_get_grn_text).getDrawable());

        app.sendBroadcast(new Intent(MoreWallpaperWidgetProvider.ACTION_HOME_SCREEN_OFF));
        tick();
        // The view is fetched again after the tick, so the check reads the widget's current
        // content rather than the view shown earlier.
        assertEquals(0xFFF06EAA, preview(shadowOf(manager).getViewFor(id)));

        app.sendBroadcast(new Intent(MoreWallpaperWidgetProvider.ACTION_HOME_SCREEN_ON));
        // Idling lets the receiver handle the on broadcast before the wait for the next tick
        // starts.
        ShadowLooper.idleMainLooper();
        tick();
        widget = shadowOf(manager).getViewFor(id);
        assertEquals(0xFF7B4A2A, preview(widget));

        widget.findViewById(R.id.ccs_wdgt_more_wlprs_get_grn_btn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreWallpapersActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Waits past the widget's next 10 s timer tick and runs what it posted. */
    private static void tick() throws InterruptedException {
        // This is a real 11 000 ms sleep, one second past the 10 s period, so the two ticks make
        // the test take over 22 s.
        Thread.sleep(11000);
        ShadowLooper.idleMainLooper();
    }

    private static ImageView image(View widget, int id) {
        return (ImageView) widget.findViewById(id);
    }

    private static int preview(View widget) {
        BitmapDrawable drawable = (BitmapDrawable) image(widget, R.id.ccs_wdgt_more_wlprs_imagewlpr).getDrawable();
        // Pixel (10, 10) is read from the decoded bitmap; the class's native graphics mode makes
        // the bitmap hold real pixels.
        return drawable.getBitmap().getPixel(10, 10);
    }
}
