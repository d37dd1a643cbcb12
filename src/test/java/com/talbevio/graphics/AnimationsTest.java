/*
 * Robolectric checks for the animation classes, driven by explicit update(dt) calls on plain 40 by
 * 20 sprites. Sequences, streams, one-shot events, visibility switches, relative moves and the
 * AnimationManager queue are tested together with the log list, which records the order in which
 * events fire. The last test checks that the screen scales divide the short and long sides of the
 * real display size by the resolver's default width and height.
 */
package com.talbevio.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.talbevio.graphics.animations.AnimationManager;
import com.talbevio.graphics.animations.Delay;
import com.talbevio.graphics.animations.Event;
import com.talbevio.graphics.animations.FadeWidget;
import com.talbevio.graphics.animations.MoveByWidget;
import com.talbevio.graphics.animations.MoveToWidget;
import com.talbevio.graphics.animations.Sequence;
import com.talbevio.graphics.animations.SetVisible;
import com.talbevio.graphics.animations.Stream;
import com.talbevio.graphics.animations.WidgetAnimation;
import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Widget;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.graphics.system.ScreenScaleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationsTest {

    private final List<String> log = new ArrayList<String>();

    @Before
    public void setUp() {
        // Widgets read the screen scale, which needs the resolver's context.
        ResolutionFileResolver.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    private Sprite sprite(float x, float y) {
        return new Sprite(null, x, y, 40, 20, false);
    }

    private Event event(final String name) {
        // The Event body appends its name to the shared log and returns null.
        return new Event(() -> {
            log.add(name);
            return null;
        });
    }

    @Test
    public void sequenceRunsInOrderAndHandsOverInSameUpdate() {
        Sprite w = sprite(0, 0);
        // The timeline is a 1 s delay, event a, a 1 s move to x = 10, then event b.
        Sequence seq = new Sequence(null, new Delay(1f), event("a"), new MoveToWidget(1f, 10f, 0f, w), event("b"));
        w.setX(4); // read by MoveToWidget only when its turn comes

        seq.update(0.5f);
        assertTrue(log.isEmpty());
        // After 1 s the delay ends and the sequence moves on within the same update, firing a, but
        // the move has not advanced, so x is still 4.
        seq.update(0.5f);
        assertEquals("[a]", log.toString());
        assertEquals(4f, w.getX(), 0.001f);
        seq.update(0.5f);
        // Half of the move from its start of 4 to 10 gives 7.
        assertEquals(7f, w.getX(), 0.001f);
        assertFalse(seq.IsComplete());
        seq.update(0.5f);
        assertEquals(10f, w.getX(), 0.001f);
        // The move ends and b fires in the same update, completing the sequence.
        assertEquals("[a, b]", log.toString());
        assertTrue(seq.IsComplete());

        Sequence empty = new Sequence();
        empty.update(0f);
        // An empty sequence completes after a single update.
        assertTrue(empty.IsComplete());
    }

    @Test
    public void streamRunsSideBySideUntilAllComplete() {
        Sprite w = sprite(0, 0);
        Stream stream = new Stream(new Delay(1f), new MoveToWidget(2f, 20f, 0f, w));
        stream.addAnimation(event("e"));
        stream.update(1f);
        // The stream updates all its children every time: the 2 s move is half done at 10, the
        // event fired, and the delay has just ended.
        assertEquals(10f, w.getX(), 0.001f);
        assertEquals("[e]", log.toString());
        assertFalse(stream.IsComplete());
        stream.update(1f);
        // The stream completes only once its longest child, the move, is done.
        assertTrue(stream.IsComplete());

        Stream empty = new Stream();
        empty.update(0f);
        assertTrue(empty.IsComplete());
    }

    @Test
    public void eventFiresOnceAndSwallowsItsException() {
        Event e = event("e");
        e.update(0f);
        // A second update neither fires the event again nor adds to the log.
        e.update(1f);
        assertTrue(e.IsComplete());
        assertEquals(1, log.size());

        Event failing = new Event(() -> {
            throw new IllegalStateException("boom");
        });
        // The thrown exception does not escape update, and the event still counts as complete.
        failing.update(0f);
        assertTrue(failing.IsComplete());
    }

    @Test
    public void setVisibleShowsAndHidesWithoutTouchingAlpha() {
        Sprite a = sprite(0, 0), b = sprite(0, 0);
        a.setAlpha(0.25f);
        SetVisible hide = new SetVisible(SetVisible.VisibleMode.HIDE, a, b);
        // One update hides both widgets and completes the switch.
        hide.update(0f);
        assertTrue(hide.IsComplete());
        assertFalse(a.isVisible());
        assertFalse(b.isVisible());
        new SetVisible(SetVisible.VisibleMode.SHOW, a).update(0f);
        assertTrue(a.isVisible());
        // Showing the widget again leaves its earlier alpha of 0.25 untouched.
        assertEquals(0.25f, a.getAlpha(), 0f);
    }

    @Test
    public void moveByMovesFromWhereEachWidgetStartsEvenWhenAligned() {
        Sprite w = sprite(10, 20);
        w.setAlignH(Widget.AlignHorizontal.Middle); // drawn x is the anchor minus half the width
        Sprite v = sprite(100, 0);
        MoveByWidget move = new MoveByWidget(1f, 30f, -10f, w, v);
        v.setX(200); // start read on the first update
        // startX is the drawn x, the anchor minus half the width, and the move is checked relative
        // to it.
        float startX = w.getX();
        move.update(0.5f);
        // At half time the widget has covered half of the 30 pixels.
        assertEquals(startX + 15f, w.getX(), 0.001f);
        move.update(0.5f);
        assertTrue(move.IsComplete());
        assertEquals(startX + 30f, w.getX(), 0.001f);
        // y goes from 20 by -10 to 10.
        assertEquals(10f, w.getY(), 0.001f);
        // v's start is taken at the first update, when x was already 200, so it ends at 230, not
        // 130.
        assertEquals(230f, v.getX(), 0.001f);
    }

    @Test
    public void managerDropsFinishedAndUpdatesAddedOnlyOnNextUpdate() {
        final AnimationManager manager = new AnimationManager();
        Sprite w = sprite(0, 0);
        // A null animation is accepted without error.
        manager.addAnimation(null);
        manager.addAnimation(new FadeWidget(1f, 0f, w));
        manager.addAnimation(new Event(() -> {
            manager.addAnimation(event("added"));
            return null;
        }));
        manager.update(1f);
        assertEquals(0f, w.getAlpha(), 0f);
        // An animation added while the manager is updating does not run in that same update.
        assertTrue(log.isEmpty());
        manager.update(0.1f);
        // The next update runs the added event.
        assertEquals("[added]", log.toString());
        // the finished fade is gone: it no longer resets the alpha
        w.setAlpha(0.5f);
        manager.update(0.1f);
        // Once removed, the finished fade no longer sets the alpha.
        assertEquals(0.5f, w.getAlpha(), 0f);
        assertEquals(1, log.size());
    }

    @Test
    public void clearStopsRunningAndPendingAnimationsAlsoDuringUpdate() {
        final AnimationManager manager = new AnimationManager();
        Sprite w = sprite(0, 0);
        manager.addAnimation(new MoveToWidget(1f, 10f, 0f, w));
        manager.update(0.5f);
        manager.addAnimation(event("pending"));
        manager.clear();
        manager.update(0.5f);
        // clear dropped the half-done move, so x stays at 5, and the event added before clear
        // never fires.
        assertEquals(5f, w.getX(), 0.001f);
        assertTrue(log.isEmpty());

        Sprite v = sprite(0, 0);
        WidgetAnimation clearing = new Event(() -> {
            manager.clear();
            return null;
        });
        manager.addAnimation(clearing);
        manager.addAnimation(new MoveToWidget(1f, 10f, 0f, v));
        manager.update(0.5f);
        manager.update(0.5f);
        // An event calling clear during update also stops the move queued after it, so v never
        // moves.
        assertEquals(0f, v.getX(), 0.001f);
    }

    @Test
    public void scalesDivideEachSideOfTheScreenByItsDefault() {
        Point size = new Point();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        ResolutionFileResolver.DPI dpi = ResolutionFileResolver.getInstance().getCurrentDPI();
        ScreenScaleHelper helper = ScreenScaleHelper.getInstance();
        // The x scale divides the shorter side of the display by the default width, and the y
        // scale divides the longer side by the default height, so the result does not depend on
        // orientation.
        assertEquals((float) Math.min(size.x, size.y) / dpi.defaultScreenWidth, helper.getCurrentXScale(), 0.0001f);
        assertEquals((float) Math.max(size.x, size.y) / dpi.defaultScreenHeight, helper.getCurrentYScale(), 0.0001f);
    }
}
