/*
 * Each test stores a pass or a new-pattern flag in Settings, builds a pattern adapter by hand,
 * drags through grid cells, then steps the adapter's update loop until its animations finish. It
 * then checks the plate state, the stored pass and whether the lock manager still holds the lock.
 * setUp keeps its order: the fake libGDX globals come before the Launcher is built, and
 * onScreenOff switches the manager to locked, so a finished unlock shows as getLockOn turning
 * false.
 */
package com.talbevio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talbevio.Utils;
import com.talbevio.graphics.animations.AnimationManager;
import com.talbevio.graphics.animations.Event;
import com.talbevio.graphics.components.MTexture;
import com.talbevio.launcher.Launcher;
import com.talbevio.lockscreen.LockScreenAdapterPattern.GridTexture;
import com.talbevio.lockscreen.LockScreenAdapterPattern.PlateState;
import com.talbevio.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Pattern unlock and the new-pattern setup through the adapter's touch handlers, laid out by its
 * own updateScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenAdapterPatternTest {

    private Application app;
    private ActivityController<Launcher> launcher;
    private LockScreenManager manager;
    private LockScreenAdapterPattern a;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every media file reports a 100 ms duration and no preparation delay, so any sound the
        // adapter plays prepares without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Headless.start(app);
        launcher = Robolectric.buildActivity(Launcher.class).setup();
        manager = LockScreenManager.getInstance(app);
        // Puts the manager into its locked state, which the tests' last assertions expect to end.
        manager.onScreenOff();
    }

    @After
    public void tearDown() {
        launcher.destroy();
        Headless.stop();
    }

    /** What init() loads, then the layout of updateScreen; the grid slides in. */
    private void show(LockScreenAdapter.UIType type, PlateState state) {
        // Fields are filled piece by piece before updateScreen() lays them out, since the adapter
        // is never given init().
        a = new LockScreenAdapterPattern(app);
        a.mUIType = type;
        a.plateState = state;
        a.animationManager = new AnimationManager();
        Headless.load(a);
        a.patternGridTextures = new GridTexture[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Cell names run from fr_gamegrid_00 to fr_gamegrid_22; the two flags are true for
                // the middle j and for the middle i, so the centre cell gets both.
                a.patternGridTextures[i][j] = a.new GridTexture("lockscreen/fr_gamegrid_" + i + j + ".png", j == 1, i == 1);
            }
        }
        MTexture t = LockScreenCash.getTexture("lockscreen/candy.png");
        a.gridceilState1 = new MTexture[]{t, t};
        a.gridceilState2 = new MTexture[]{t, t};
        a.gridceilState3 = new MTexture[]{t, t, t};
        a.mConnectLine = a.mCeilSeparatorHor = a.mCeilSeparatorVert = a.mCharTexture1 = a.mCharTexture2 = a.mPlaterTexture
                = a.exitButtonTxtr1 = a.exitButtonTxtr2 = t;
        // The minimum comes from resources; the new-pattern test below finds three dots too few
        // and four enough.
        a.count_min_dot = Utils.getResInt("lock_screen_pattern_min_dot");
        a.updateScreen();
        // init() builds the close event after the SpriteBatch, which needs natives; this one ends
        // the same way
        a.close_event = new Event(() -> {
            a.finishLockScreen();
            return null;
        });
        // Set last, once every field the update loop reads is in place.
        a.mInited = true;
        // Half a second of frames lets the grid finish sliding in before any touch.
        run(0.5f);
    }

    private void run(float seconds) {
        // Fixed steps of 1/30 s; run(0.5f) does about 15 frames and run(2) about 60.
        for (float t = 0; t < seconds; t += 1 / 30f) {
            a.update(1 / 30f);
        }
    }

    /** Drags through the cells given as row (0 at the bottom) and column. */
    private void draw(int... rowCol) {
        // Cells are square, so one width serves both axes.
        float cell = a.mGrid.getCeilWidth();
        float lastX = 0, lastY = 0;
        for (int k = 0; k < rowCol.length; k += 2) {
            // Column c is centred (c + 0.5) cells right of the grid's left edge and row r (r +
            // 0.5) cells above its bottom, then y is flipped into touch space. With the grid at
            // (100, 400), cells 200 wide and a height of 1920, row 1 column 2 is touched at x =
            // 600, y = 1920 - 700 = 1220.
            float x = a.mGrid.getX() + (rowCol[k + 1] + 0.5f) * cell;
            float y = Headless.height - (a.mGrid.getY() + (rowCol[k] + 0.5f) * cell);
            // Only the first cell gets a touchDown; later cells are reached by moving, so all of
            // them belong to one stroke.
            if (k == 0) {
                a.touchDown(x, y, 0);
            }
            // Eight equal steps from the previous centre, so the finger moves in small steps
            // instead of jumping; for the first cell all eight repeat its own point.
            for (int s = 1; s <= 8; s++) {
                a.touchMove(k == 0 ? x : lastX + (x - lastX) * s / 8, k == 0 ? y : lastY + (y - lastY) * s / 8, 0);
            }
            lastX = x;
            lastY = y;
        }
        // The stroke ends at the last centre reached.
        a.touchUp(lastX, lastY, 0);
    }

    @Test
    public void theDrawnDigitsUnlockWhenTheyAreTheStoredPattern() {
        Settings.setNewPass(app, "6425");
        show(LockScreenAdapter.UIType.PATTERN, PlateState.DRAW_PATTERN);
        // Cells are numbered row * 3 + column, so (2,0) is 6, (0,2) is 2 and (1,2) is 5. The
        // diagonal from 6 to 2 crosses the centre cell 4, which ends up selected too, giving 6425.
        draw(2, 0, 0, 2, 1, 2);
        assertEquals("6425", a.mGrid.getSelectedCeilSequenceString());
        // Still locked right after touchUp: the unlock takes effect only once frames run.
        assertTrue(manager.getLockOn());
        run(2);
        assertFalse(manager.getLockOn());
    }

    @Test
    public void aWrongPatternShowsTheWrongStateThenAllowsARetry() {
        Settings.setNewPass(app, "6425");
        show(LockScreenAdapter.UIType.PATTERN, PlateState.DRAW_PATTERN);
        // Cells 0, 1, 2 and 5, which is not 6425.
        draw(0, 0, 0, 1, 0, 2, 1, 2);
        assertEquals(PlateState.WRONG_PATTERN2, a.plateState);
        // A wrong attempt clears the selection.
        assertEquals("", a.mGrid.getSelectedCeilSequenceString());
        // Four seconds of frames carry the wrong state back to DRAW_PATTERN without unlocking.
        run(4);
        assertEquals(PlateState.DRAW_PATTERN, a.plateState);
        assertTrue(manager.getLockOn());

        draw(2, 0, 0, 2, 1, 2);
        run(2);
        assertFalse(manager.getLockOn());
    }

    @Test
    public void aNewPatternNeedsTheMinimumDotsAndAMatchingRepeat() {
        Settings.setFlagForNewPattern(app);
        show(LockScreenAdapter.UIType.SETTINGS, PlateState.NEW_PATTERN);
        // Three dots, 0, 1 and 2, fall short of the minimum, so the plate shows WRONG_DOT and no
        // pass is stored.
        draw(0, 0, 0, 1, 0, 2);
        assertEquals(PlateState.WRONG_DOT, a.plateState);
        assertEquals("", Settings.getPass(app));
        run(0.5f);

        // Four dots are accepted and stored at once as 0125, before any repeat.
        draw(0, 0, 0, 1, 0, 2, 1, 2);
        assertEquals(PlateState.REPEAT_PATTERN, a.plateState);
        assertEquals("0125", Settings.getPass(app));
        run(0.5f);

        // The repeat ends on cell 4 instead of 5, so it does not match, and the new-pattern flag
        // stays set.
        draw(0, 0, 0, 1, 0, 2, 1, 1);
        assertEquals(PlateState.WRONG_PATTERN1, a.plateState);
        assertTrue(Settings.isNeedNewPattern(app));
        run(0.5f);

        // A matching repeat clears the flag and returns to DRAW_PATTERN, after which the frames
        // unlock.
        draw(0, 0, 0, 1, 0, 2, 1, 2);
        assertEquals(PlateState.DRAW_PATTERN, a.plateState);
        assertFalse(Settings.isNeedNewPattern(app));
        run(2);
        assertFalse(manager.getLockOn());
    }

    @Test
    public void cancellingTheNewPatternRestoresTheLastLockType() {
        Settings.setFlagForNewPattern(app);
        // Last type 0 and current type 1; backing out must restore 0.
        Settings.setLastLockSreen(app, 0);
        Settings.setLockSreen(app, 1);
        show(LockScreenAdapter.UIType.SETTINGS, PlateState.NEW_PATTERN);
        a.onBackPressed();
        assertEquals(0, Settings.getLockSreen(app));
        assertFalse(Settings.isNeedNewPattern(app));
        assertFalse(manager.getLockOn());
    }
}
