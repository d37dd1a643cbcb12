/*
 * Checks the tutorial overlay service while the HOME chooser is in front. The test registers the
 * "android" process as the only foreground process. Creating TutorialViewService1 must then add
 * one view to the window manager that shows two numbered steps. A TUTORIAL_ACTION_HIDE broadcast
 * must make the view invisible and stop the service, and destroying the service must remove the
 * view. texts collects the view's text depth first, in child order, for comparison with the
 * expected list.
 */
package com.talbevio.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutorialViewService1Test {

    private static void texts(View view, List<String> out) {
        // TextView subclasses such as buttons are collected too; views that are neither TextViews
        // nor groups are skipped.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showsTheTwoStepsOverTheChooserAndGoesOnHide() {
        Application app = RuntimeEnvironment.getApplication();
        // the HOME chooser (package "android") is in front
        ActivityManager.RunningAppProcessInfo chooser = new ActivityManager.RunningAppProcessInfo("system", 1, new String[] {"android"});
        chooser.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The only running process is the foreground chooser, so that is the process the service
        // finds in front.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(chooser));

        ServiceController<TutorialViewService1> controller = Robolectric.buildService(TutorialViewService1.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // The first view in the window manager is the one the service added during create.
        View overlay = windows.getViews().get(0);
        List<String> shown = new ArrayList<>();
        texts(overlay, shown);
        assertEquals(List.of("1", "Choose Candy Theme", "2", "Tap \"Always\""), shown);

        app.sendBroadcast(new Intent(TutorialViewService1.TUTORIAL_ACTION_HIDE));
        // Idling lets the receiver handle the hide broadcast before the visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // Shadow records stopService calls, so the next stopped service shows that the service
        // asked to stop itself.
        assertEquals(TutorialViewService1.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertTrue(windows.getViews().isEmpty());
    }
}
