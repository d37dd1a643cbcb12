/*
 * Sends Google Analytics event and ecommerce hits for launcher sessions, first-launch steps, the
 * wallpaper shop, settings changes, widgets and campaigns. Each public method picks fixed
 * category, action and label strings and passes them to one of three send overloads. Those
 * overloads log the event, fetch the shared Tracker from the LauncherApplication the first time
 * one is needed, and send a hit only when a tracker exists. Two pieces of static state are shared:
 * mTracker, which is cached once a lookup returns non-null, and fromWidget, which is set by
 * setFromWidget and read by the shop methods to choose their label. Campaign events look up the
 * country synchronously through getCountry before sending.
 */
package com.talbevio.analytics;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.talbevio.launcher.LauncherApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.List;
import java.util.Locale;

public class TrackingHelper {

    private static final String TAG = TrackingHelper.class.getSimpleName();

    // Google analytics categories
    private static final String CCS_CATEGORY_SETTINGS = "Settings";
    /**
     * Category names sent as the event category by the send overloads; campaign events build their
     * category from the campaign name instead.
     */
    private static final String CCS_CATEGORY_SHOP = "Shop";
    private static final String CCS_CATEGORY_LAUNCHER = "Launcher";
    private static final String CCS_CATEGORY_FIRST_LAUNCH = "FirstLaunch";
    private static final String CCS_CATEGORY_BASIC = "Basic";
    private static final String CCS_CATEGORY_KING = "Kings Events";
    private static final String CCS_CATEGORY_CAMPAIGNS = "Campaigns";

    /**
     * Action names for the three lock-screen choices, sent without a label.
     */
    private static final String CCS_EVENT_LOCK_SWIPE = "css.settings.lock.swipe";
    private static final String CCS_EVENT_LOCK_PATTERN = "css.settings.lock.pattern";
    private static final String CCS_EVENT_LOCK_PHONEDEFAULT = "css.settings.lock.phonedefalt";

    private static final String CCS_EVENT_MORE_SOUND = "css.settings.more.sound";
    private static final String CCS_EVENT_MORE_CHAR_ANIMATION = "css.settings.more.char.animation";
    private static final String CCS_EVENT_MORE_TALBEVIO = "css.settings.more.talbevio";
    private static final String CCS_EVENT_MORE_REMOVE = "css.settings.more.remove";
    private static final String CCS_EVENT_MORE_VISITSITE = "css.settings.more.visitsite";
    private static final String CCS_EVENT_MORE_UPDATE = "css.settings.more.update";

    /**
     * Shop action names; purchase, purchase-initiated and set are labelled with the entry point
     * and carry the wallpaper id as the event value.
     */
    private static final String CCS_EVENT_SHOP_PURCHASE_INIT = "ccs.wallaper.shop.purchase_initiated";
    private static final String CCS_EVENT_SHOP_PURCHASE = "ccs.wallaper.shop.purchased";
    private static final String CCS_EVENT_SHOP_SCREEN = "ccs.walls.shop.shown";
    private static final String CCS_EVENT_SHOP_SET = "ccs.wallaper.shop.set";
    private static final String CCS_EVENT_WALLPAPER_WIDGET= "ccs.wallsad.widget";

    private static final String CCS_FIRST_LAUNCH_EVENT = "css.first.launch";
    private static final String CCS_FIRST_LAUNCH_EVENT_COMPLETE = "css.first.install.complete";
    private static final String CCS_FIRST_LAUNCH_EVENT_PASSED = "css.first.widgets.passed";
    private static final String CCS_FIRST_LAUNCH_EVENT_TCLINK = "css.first.welcome.tclink";
    private static final String CCS_FIRST_LAUNCH_EVENT_WALLPAPERSET = "css.first.wallpaper.set";
    private static final String CCS_FIRST_LAUNCH_EVENT_WELCOME_SHOWN = "css.first.welcome.shown";

    private static final String EVENT_DEVELOPERS_APP = "TrackedApplicationAndTime";

    private static final String EVENT_CLOCK_WIDGET = "clock widget";

    private static final String EVENT_WEATHER_WIDGET = "weather widget";

    private static final String EVENT_VALUE_ON = "on";

    private static final String EVENT_VALUE_OFF = "off";

    private static final String CCS_EVENT_LAUNCER_SESSION = " ccs.launcher.session";

    /**
     * Shared tracker, null until the first send or product method gets a non-null tracker from the
     * application; every later hit reuses it.
     */
    private static Tracker mTracker;

    /**
     * Returns null if no send or product method has yet obtained a tracker.
     */
    public static Tracker getTracker() {
        return mTracker;
    }

    private static String getCategoryName(Context c) {
        return c.getPackageName();
    }

    /**
     * Sends the given value as the event value under the fixed label "session".
     */
    public static void launchSession(Context c, long value) {
        send(c, CCS_CATEGORY_LAUNCHER, CCS_EVENT_LAUNCER_SESSION, "session", value);
    }

    public static void firstLaunch(Context c) {
        send(c, CCS_CATEGORY_FIRST_LAUNCH, CCS_FIRST_LAUNCH_EVENT);
    }

    public static void firstLaunchWelcomeShown(Context c) {
        send(c, CCS_CATEGORY_FIRST_LAUNCH, CCS_FIRST_LAUNCH_EVENT_WELCOME_SHOWN);
    }

    public static void firstLaunchTermsAndConditions(Context c) {
        send(c, CCS_CATEGORY_FIRST_LAUNCH, CCS_FIRST_LAUNCH_EVENT_TCLINK);
    }

    public static void firstLaunchWallpaperSet(Context c) {
        send(c, CCS_CATEGORY_FIRST_LAUNCH, CCS_FIRST_LAUNCH_EVENT_WALLPAPERSET);
    }

    public static void firstLaunchWidgetPassed(Context c) {
        send(c, CCS_CATEGORY_FIRST_LAUNCH, CCS_FIRST_LAUNCH_EVENT_PASSED);
    }

    public static void firstLaunchComplete(Context c) {
        send(c, CCS_CATEGORY_FIRST_LAUNCH, CCS_FIRST_LAUNCH_EVENT_COMPLETE);
    }

    public static void wallpaperWidgetAdd(Context c) {
        send(c, CCS_CATEGORY_SHOP, CCS_EVENT_WALLPAPER_WIDGET, "add");
    }

    public static void wallpaperWidgetRemove(Context c) {
        send(c, CCS_CATEGORY_SHOP, CCS_EVENT_WALLPAPER_WIDGET, "remove");
    }

    public static void wallpaperWidgetClick(Context c) {
        send(c, CCS_CATEGORY_SHOP, CCS_EVENT_WALLPAPER_WIDGET, "click");
    }

    public static void wallpapersShop(Context c) {
        send(c, CCS_CATEGORY_SHOP, CCS_EVENT_SHOP_SCREEN);
    }

    /**
     * Entry-point flag read by the three shop methods below; it keeps its value across calls until
     * setFromWidget changes it, so callers must set it before the purchase flow starts.
     */
    private static boolean fromWidget = false;

    public static void setFromWidget(boolean val){
        fromWidget = val;
    }

    /**
     * For example, with fromWidget true and WallpaperId 42 this sends category "Shop", the
     * purchase-initiated action, label "widget" and value 42, the int widened to long.
     */
    public static void wallpapersShopPurchaseInit(Context c , int WallpaperId) {
        if(fromWidget) {
            send(c, CCS_CATEGORY_SHOP, CCS_EVENT_SHOP_PURCHASE_INIT, CCS_FROM_WIDGET , WallpaperId);
        } else {
            send(c, CCS_CATEGORY_SHOP, CCS_EVENT_SHOP_PURCHASE_INIT, CCS_FROM_SETTINGS , WallpaperId);
        }
    }

    public static void wallpapersShopPurchase(Context c , int WallpaperId) {
        if (fromWidget) {
            send(c, CCS_CATEGORY_SHOP, CCS_EVENT_SHOP_PURCHASE, CCS_FROM_WIDGET, WallpaperId);
        } else {
            send(c, CCS_CATEGORY_SHOP, CCS_EVENT_SHOP_PURCHASE, CCS_FROM_SETTINGS, WallpaperId);
        }
    }

    /**
     * Labels that tell the shop events apart by entry point; as compile-time constants they can be
     * used above their declaration.
     */
    private static final String CCS_FROM_WIDGET = "widget";
    private static final String CCS_FROM_SETTINGS = "settings";

    public static void wallpapersSet(Context c , int WallpaperId) {
        if(fromWidget) {
            send(c, CCS_CATEGORY_SHOP, CCS_EVENT_SHOP_SET , CCS_FROM_WIDGET , WallpaperId);
        } else {
            send(c, CCS_CATEGORY_SHOP, CCS_EVENT_SHOP_SET , CCS_FROM_SETTINGS, WallpaperId);
        }
    }

    public static void setSwipeLockScreen(Context c) {
        send(c, CCS_CATEGORY_SETTINGS, CCS_EVENT_LOCK_SWIPE);
    }

    public static void setPatternLockScreen(Context c) {
        send(c, CCS_CATEGORY_SETTINGS, CCS_EVENT_LOCK_PATTERN);
    }

    public static void setNativeLockScreen(Context c) {
        send(c, CCS_CATEGORY_SETTINGS, CCS_EVENT_LOCK_PHONEDEFAULT);
    }

    public static void setSoundOn(Context c) {
        send(c, CCS_CATEGORY_SETTINGS, CCS_EVENT_MORE_SOUND, EVENT_VALUE_ON);
    }

    public static void setSoundOff(Context c) {
        send(c, CCS_CATEGORY_SETTINGS, CCS_EVENT_MORE_SOUND, EVENT_VALUE_OFF);
    }

    public static void setCharAnimationOn(Context c) {
        send(c, CCS_CATEGORY_SETTINGS, CCS_EVENT_MORE_CHAR_ANIMATION, EVENT_VALUE_ON);
    }

    public static void setCharAnimationOff(Context c) {
        send(c, CCS_CATEGORY_SETTINGS, CCS_EVENT_MORE_CHAR_ANIMATION, EVENT_VALUE_OFF);
    }

    public static void openTalbeVio(Context c) {
        send(c, CCS_CATEGORY_SETTINGS, CCS_EVENT_MORE_TALBEVIO);
    }

    public static void removeTheme(Context c) {
        send(c, CCS_CATEGORY_SETTINGS, CCS_EVENT_MORE_REMOVE);
    }

    public static void visitWebSite(Context c) {
        send(c, CCS_CATEGORY_SETTINGS, CCS_EVENT_MORE_VISITSITE);
    }

    public static void clockWidgetOnEvent(Context c) {
        send(c, CCS_CATEGORY_BASIC, EVENT_CLOCK_WIDGET, EVENT_VALUE_ON);
    }

    public static void clockWidgetOffEvent(Context c) {
        send(c, CCS_CATEGORY_BASIC, EVENT_CLOCK_WIDGET, EVENT_VALUE_OFF);
    }

    public static void weatherWidgetOnEvent(Context c) {
        send(c, CCS_CATEGORY_BASIC, EVENT_WEATHER_WIDGET, EVENT_VALUE_ON);
    }

    public static void weatherWidgetOffEvent(Context c) {
        send(c, CCS_CATEGORY_BASIC, EVENT_WEATHER_WIDGET, EVENT_VALUE_OFF);
    }

    /**
     * The application string becomes the label and value the event value, so each tracked app is
     * reported separately under one action.
     */
    public static void timeLaunchedDeveloperAppEvent(Context c, String application,
            long value) {
        send(c, CCS_CATEGORY_BASIC, EVENT_DEVELOPERS_APP, application, value);
    }

    public static void startSession(Context ctx) {
    }

    public static void endSession(Context ctx) {
    }

    /**
     * Event with category and action only; the other two overloads repeat the same tracker lookup
     * and add a label, then a value.
     */
    private static void send(Context c, String categoryName, String action) {
        Log.i("tracking", "action " + action);
        // The application context must be a LauncherApplication or the cast throws
        // ClassCastException.
        if(mTracker == null) {
            mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
        }
        // If the application returns no tracker, the hit is dropped without error and the next
        // call tries the lookup again.
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(categoryName).setAction(action).build());
        }
    }

    private static void send(Context c, String categoryName, String action, String label) {
        Log.i("tracking", "action " + action + " " + label);
        if(mTracker == null) {
            mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
        }
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(categoryName).setAction(action).setLabel(label)
                    .build());
        }
    }

    /**
     * The int ids passed by the shop methods arrive here widened to long.
     */
    private static void send(Context c, String categoryName, String action, String label, long value) {
        Log.i("tracking", "action " + action + " " + label + " value " + value);
        if(mTracker == null) {
            mTracker = ((LauncherApplication) c.getApplicationContext()).getTracker();
        }
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(categoryName).setAction(action).setLabel(label)
                    .setValue(value).build());
        }
    }

    /**
     * For example, b true sends label "YES" and b false sends "NO", both under the "Basic"
     * category.
     */
    public static void originalThemeInstalled(Context c, boolean b) {
        String s = "NO";
        if (b) {
            s = "YES";
        }
        send(c, CCS_CATEGORY_BASIC, "Original game installed", s);
    }

    public static void widgetKingClick(Context c, String event) {
        send(c, CCS_CATEGORY_KING, "Clicks", event);
    }

    public static void widgetKingInstall(Context c, String event) {
        send(c, CCS_CATEGORY_KING, "Installs", event);
    }

    public static void gameWidgetInstall(Context c) {
        send(c, CCS_CATEGORY_BASIC, "Game Widget", "Install");
    }

    /**
     * For example, name "Spring" gives category "Campaign Spring", action "Click", and the country
     * code from getCountry as the label. The lookup runs before the hit is sent and the caller
     * waits for it.
     */
    public static void widgetCampaignClick(Context c, String name) {
        send(c, "Campaign " + name, "Click", getCountry(c));
    }

    public static void widgetCampaignRun(Context c, String name) {
        send(c, "Campaign " + name, "Run", getCountry(c));
    }

    public static void widgetCampaignWasInstalled(Context c, String name) {
        send(c, "Campaign " + name, "Was Installed", getCountry(c));
    }

    public static void widgetCampaignInstall(Context c, String name) {
        send(c, "Campaign " + name, "Install", getCountry(c));
    }

    /**
     * Resolves the country code from the last known location, falling back to the default locale.
     * Blocks until the background lookup finishes; returns an empty string if it fails.
     */
    public static String getCountry(final Context context) {
        // The lookup runs in an AsyncTask, and getCountry waits for its result through get().
        AsyncTask<Void, Void , String> task = new AsyncTask<Void, Void, String>() {

            @Override protected String doInBackground(Void... voids) {
                String country = "";
                try {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                    // The passive provider only returns a fix another app has already obtained; if
                    // none exists, location is null, the next call throws inside the try, and
                    // control falls to the locale fallback.
                    Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                    Geocoder gcd = new Geocoder(context);
                    // Asks for at most one address, so only the first match's country code is
                    // used.
                    List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // An empty address list makes get(0) throw, which is caught, and a null
                    // country code is also handled by the check below.
                    country = addresses.get(0).getCountryCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty or missing value means the location lookup failed; the default locale's
                // country is used instead.
                if(country == null || country.equals("")) {
                    // The default locale may itself have no country, in which case an empty string
                    // is returned.
                    country = Locale.getDefault().getCountry();
                }
                return country;
            }
        };
        // execute() starts the task; get() below then waits on the calling thread until
        // doInBackground returns.
        task.execute();
        String result = "";
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays empty when get() throws, for example if the waiting thread is interrupted or the
        // task fails.
        return result;
    }

    /**
     *
     * @param context
     * @param kingGame widget name
     */
    public static void kingLaunches(Context context, String kingGame) {
        send(context, CCS_CATEGORY_KING, "Launches", kingGame);
    }

    /**
     * Builds a screen-view hit with one product and a click action from the "Click" list, rather
     * than an event hit; it uses the same lazy tracker lookup as the send overloads.
     */
    public static void sendProductAction(Context context, String id, String name, String screenName) {
        Product product = new Product().setId(id).setName(name);
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK).setProductActionList("Click");
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product)
                .setProductAction(productAction);
        if(mTracker == null) {
            mTracker = ((LauncherApplication) context.getApplicationContext()).getTracker();
        }
        if (mTracker != null) {
            // Tracker.setScreenName stores the name on the shared tracker, so it also applies to
            // hits sent afterwards until another screen name is set.
            mTracker.setScreenName(screenName);
            mTracker.send(builder.build());
        }
    }

    public static void sendProductTransactions(Context context , String id , String name , String screenName) {
        Product product = new Product().setId(id).setName(name);
        // A purchase action with only the product id and name; no transaction id or revenue is set
        // on the action.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product)
                .setProductAction(productAction);
        if(mTracker == null) {
            mTracker = ((LauncherApplication) context.getApplicationContext()).getTracker();
        }
        if (mTracker != null) {
            mTracker.setScreenName(screenName);
            mTracker.send(builder.build());
        }
    }
}
