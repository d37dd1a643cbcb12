package com.talbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app under Robolectric the way Android would and shows it: by default the launcher
 * activity; with -Dstart=CLASS another activity, a service or a widget provider. Writes a PNG of
 * the screen to target/screens/ and prints the visible texts. Not part of the normal test run:
 * mvn test -Dtest=StartApp [-Dstart=CLASS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WidgetManagerShadow.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            name = found.get(0).activityInfo.name;
        }
        Class<?> cls = Class.forName(name);
        View screen;
        boolean full = false;
        if (Activity.class.isAssignableFrom(cls)) {
            // Not made visible: the welcome screen re-sizes its text on every layout pass, which
            // Robolectric's frame clock would run without end. The window is laid out below.
            Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class)).create().start().postCreate(null).resume().get();
            ShadowLooper.idleMainLooper();
            screen = activity.findViewById(android.R.id.content);
            full = true;
        } else if (Service.class.isAssignableFrom(cls)) {
            Service service = Robolectric.buildService(cls.asSubclass(Service.class)).create().startCommand(0, 1).get();
            ShadowLooper.idleMainLooper();
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews();
            screen = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        } else if (AppWidgetProvider.class.isAssignableFrom(cls)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            int widgetId = shadowOf(manager).createWidget(cls.asSubclass(AppWidgetProvider.class), layoutOf(cls));
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, cls));
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
            ((AppWidgetProvider) cls.getDeclaredConstructor().newInstance()).onReceive(app, update);
            runStartedServices(app);
            screen = shadowOf(manager).getViewFor(widgetId);
        } else {
            throw new IllegalArgumentException(name + " is no activity, service or widget provider");
        }
        if (screen == null) {
            System.out.println("START " + name + ": nothing on screen");
            return;
        }
        show(name, screen, full);
    }

    /** The widget's initial layout, from its provider meta-data in the manifest. */
    private static int layoutOf(Class<?> provider) {
        for (android.appwidget.AppWidgetProviderInfo info : AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()).getInstalledProviders()) {
            if (info.provider.getClassName().equals(provider.getName())) {
                return info.initialLayout;
            }
        }
        return android.R.layout.simple_list_item_1;
    }

    /** Runs the services that the start asked for, as Android would, until none is left. */
    private static void runStartedServices(Application app) throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(next.getComponent().getClassName());
            Robolectric.buildService(cls.asSubclass(Service.class), next).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void show(String name, View view, boolean full) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int mode = full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            int w = View.MeasureSpec.makeMeasureSpec(720, mode);
            int h = View.MeasureSpec.makeMeasureSpec(1280, mode);
            view.measure(w, h);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name.substring(name.lastIndexOf('.') + 1) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START " + name + " -> " + png.getAbsolutePath());
        printTexts(view);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
