/*
 * Tests a swipe-unlock adapter that setUp builds by hand on top of the faked libGDX globals. Touch
 * events are fed in screen coordinates, and update() is stepped so the animations run. The tests
 * cover the slide threshold, the recoil when the candy is released early, the phone and camera
 * shortcuts that start another app's activity, and the missed call and unread SMS counts read from
 * a fake content provider. Shortcut tests register fake activities and a running-task list through
 * Robolectric shadows, so each test sets which app is on top.
 */
package com.talbevio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.MediaStore;

import com.talbevio.graphics.animations.AnimationManager;
import com.talbevio.graphics.components.Button;
import com.talbevio.launcher.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Collections;

/**
 * Swipe unlock through the adapter's touch handlers, laid out by its own updateScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenAdapterSwipeTest {

    private Application app;
    private ActivityController<Launcher> launcher;
    private LockScreenManager manager;
    private LockScreenAdapterSwipe a;
    /**
     * Touch y of the candy's centre: its layout y, counted from the bottom, flipped against the
     * display height.
     */
    private float dotY;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Headless.start(app);
        launcher = Robolectric.buildActivity(Launcher.class).setup();
        a = new LockScreenAdapterSwipe();
        a.mUIType = LockScreenAdapter.UIType.SWIPE;
        a.animationManager = new AnimationManager();
        Headless.load(a);
        // The same steps init() takes: swipe data, then the layout, then the completion animation,
        // with mInited set last.
        a.initSwipeData();
        a.updateScreen();
        a.initCompleteAnim(true);
        a.mInited = true;
        dotY = Headless.height - a.mSwipe.dotBlock.getmCenterY();
        manager = LockScreenManager.getInstance(app);
        manager.onScreenOff();
        // Drops activities started during setup, so getNextStartedActivity in a test returns only
        // what that test caused.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        launcher.destroy();
        Headless.stop();
    }

    private float dotX() {
        // The candy's position is read from the sprites of its first state.
        return a.mSwipe.dotBlock.getState1Sprites().getX();
    }

    private void run(float seconds) {
        for (float t = 0; t < seconds; t += 1 / 30f) {
            a.update(1 / 30f);
        }
    }

    @Test
    public void dragPastTheThresholdUnlocks() {
        float x = a.mSwipe.getDotStartPosX();
        a.touchDown(x, dotY, 0);
        // One pixel short of the touch threshold: no unlock yet.
        a.touchMove(x + a.mSwipe.getTouchSlideDistance() - 1, dotY, 0);
        assertFalse(a.mSwipeSuccseful);

        // One pixel past it: the swipe succeeds and the candy jumps to the full slide distance,
        // not to where the finger is.
        a.touchMove(x + a.mSwipe.getTouchSlideDistance() + 1, dotY, 0);
        assertTrue(a.mSwipeSuccseful);
        assertEquals(x + a.mSwipe.getSlideDistance(), dotX(), 0.01);
        // The lock is released only after a second of update frames.
        assertTrue(manager.getLockOn());
        run(1);
        assertFalse(manager.getLockOn());
    }

    @Test
    public void screenOnBeforeInitWaitsForInit() {
        LockScreenAdapterSwipe fresh = new LockScreenAdapterSwipe();
        // A screen-on broadcast reaching an adapter that was never initialised, followed by
        // render(), must leave mInited false.
        fresh.new TurnOffReceiver(fresh).onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        fresh.render();
        assertFalse(fresh.mInited);
    }

    @Test
    public void releasingEarlySlidesTheCandyBack() {
        float x = a.mSwipe.getDotStartPosX();
        float half = a.mSwipe.getSlideDistance() / 2;
        a.touchDown(x, dotY, 0);
        a.touchMove(x + half, dotY, 0);
        // Below the threshold the candy follows the finger exactly.
        assertEquals(x + half, dotX(), 0.01);

        a.touchUp(x + half, dotY, 0);
        // After 0.1 s, about three frames, the candy is between the release point and its start,
        // so it slides back over time instead of snapping.
        run(0.1f);
        assertTrue(dotX() < x + half && dotX() > x);
        run(1);
        assertEquals(x, dotX(), 0.01);
        // Once back at the start, mCandyRecoil is off and the lock is still on.
        assertFalse(a.mCandyRecoil);
        assertTrue(manager.getLockOn());
    }

    /**
     * Registers one activity, pkg.Main, that resolves the given intent.
     */
    private void installApp(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Makes pkg.Main the only running task, which is what the manager sees as the top activity.
     */
    private void onTop(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private Intent swipeFrom(Button icon, float dx) {
        // The touch starts at the icon's centre and moves dx in a single step with no touchUp;
        // returns the activity that move started, or null if none.
        float y = Headless.height - icon.getCenterY();
        a.touchDown(icon.getCenterX(), y, 0);
        a.touchMove(icon.getCenterX() + dx, y, 0);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void phoneAndCameraShortcutsOpenTheirAppOverTheLockAndUnlock() {
        installApp(new Intent(Intent.ACTION_DIAL), "org.example.dialer");
        installApp(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), "org.example.camera");
        // The span between the arrows is used as the distance; each swipe goes one pixel past it,
        // rightwards for the phone and leftwards for the camera.
        float distance = a.mRightArrowPosX - a.mLeftArrowPosX;
        onTop("org.example.dialer");
        // With the dialer as the top task, the manager does not count its own activity as on top.
        assertFalse(manager.isMyActivityOnTop());

        assertEquals(Intent.ACTION_DIAL, swipeFrom(a.mPhoneIcon, distance + 1).getAction());
        assertFalse(manager.getLockOn());
        // After the phone shortcut the manager counts its activity as on top, even though the task
        // list still names the dialer.
        assertTrue(manager.isMyActivityOnTop());

        // Locks again and clears started activities before trying the camera.
        manager.onScreenOff();
        shadowOf(app).clearNextStartedActivities();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, swipeFrom(a.mCameraIcon, -distance - 1).getAction());
        assertFalse(manager.getLockOn());
    }

    /** Call log and SMS rows (type, new, read); a query keeps those its "col=? AND col=?" matches. */
    public static class Rows extends ContentProvider {
        static final String[] COLS = {"type", "new", "read"};
        /**
         * Four fixed rows; which of them a query keeps depends only on its selection and args.
         */
        static final int[][] ROWS = {{3, 1, 1}, {3, 1, 0}, {3, 0, 0}, {1, 1, 0}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(COLS);
            // Each term is a column name followed by =?, paired by position with args, and a row
            // is kept only if every term's column, printed as text, equals its arg. For example,
            // "type=? AND new=?" with args "3" and "1" keeps the first two rows.
            String[] terms = selection.split(" AND ");
            for (int[] row : ROWS) {
                boolean keep = true;
                for (int t = 0; t < terms.length; t++) {
                    keep &= String.valueOf(row[Arrays.asList(COLS).indexOf(terms[t].replace("=?", "").trim())]).equals(args[t]);
                }
                if (keep) {
                    cursor.addRow(new Object[]{row[0], row[1], row[2]});
                }
            }
            return cursor;
        }

        /**
         * The other provider methods return null, zero or true and change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void thePlateShowsMissedCallsAndUnreadSms() {
        assertFalse(a.showNotifications);
        // One provider class serves both the call log authority and the sms authority, so both
        // counts are filtered from the same four rows.
        Robolectric.buildContentProvider(Rows.class).create(CallLog.AUTHORITY);
        Robolectric.buildContentProvider(Rows.class).create("sms");
        // Run again so the counts are read now that the providers exist.
        a.updateScreen();
        assertTrue(a.showNotifications);
        // setmString answers whether the text changes: the plate already shows these counts
        assertFalse(a.sprTextNotificationCalls.setmString("2"));
        assertFalse(a.sprTextNotificationSMS.setmString("3"));
    }
}
