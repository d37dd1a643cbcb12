/*
 * Robolectric checks for the live wallpaper renderer and its broadcast receiver without a GL
 * context. Setup installs a proxy for Gdx.graphics and builds the renderer; create() then repeats
 * what the renderer does at startup and registers the receiver. Tests drive the renderer directly
 * through offsetChange and update, and through page scroll, snap, animated-state and theme
 * broadcasts. They assert page alignment, snap targets, the walk of the Tiffi character back to
 * its start X, and the swap to a newly loaded wallpaper. Two tests start the Launcher activity to
 * check the broadcasts its workspace pager sends and the request it makes to the wallpaper picker.
 */
package com.talbevio.candycrush.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.talbevio.candycrush.R;
import com.talbevio.graphics.components.Character;
import com.talbevio.launcher.Launcher;
import com.talbevio.tmanager.ThemeManager;
import com.talbevio.wallpaper.WallpaperSetter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/**
 * The renderer's jobs without GL: the Spine character (which loads its atlas texture) is shadowed
 * and only records the clip it is asked to play; the screen is 720x1280.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.ShadowCharacter.class, instrumentedPackages = "com.talbevio.graphics.components")
public class WallpaperTest {

    /**
     * Applies because the config lists this shadow and instruments the components package; every
     * method below replaces the real Character method of the same signature.
     */
    @Implements(Character.class)
    public static class ShadowCharacter {
        String played;

        /**
         * An empty constructor keeps the real one from loading any resources, so the skeleton and
         * renderer fields stay unset unless a test injects them by reflection.
         */
        @Implementation
        protected void __constructor__(String res, float expectedSize) {
        }

        @Implementation
        public float getWidth() {
            // A fixed zero width takes the atlas size out of every position the tests assert, such
            // as the start X of 0.3 * 720 = 216.
            return 0;
        }

        @Implementation
        protected void calcShiftY() {
        }

        @Implementation
        public boolean startAnimation(String name, boolean cycled) {
            // Only the last clip name is kept, and it stays null until a clip is first requested,
            // which lets tests tell whether any clip was played at all.
            played = name;
            return false;
        }
    }

    private Application app;
    private HillsWallpaperRendererLibGdx renderer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The proxy answers only getWidth with 720 and getHeight with 1280; every other Graphics
        // method returns null, so any of them with a primitive return type would throw
        // NullPointerException when called.
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
                (p, m, a) -> m.getName().equals("getWidth") ? 720 : m.getName().equals("getHeight") ? 1280 : null);
        // The renderer is built after the proxy is installed, so any screen size it reads is
        // 720x1280.
        renderer = new HillsWallpaperRendererLibGdx(app);
    }

    /** What create() does once GL is up, then the frame that finishes loading; the service's receiver. */
    private void create() {
        // The parsed wallpapers are handed to the renderer before reInit so that it can pick the
        // current one by id; onWallpaperLoad then completes the load the way the first frame
        // would.
        renderer.mProperties = WallpaperParser.loadResources(app);
        renderer.reInit(WallpaperSetter.getCurrentWallpaperID(app));
        renderer.onWallpaperLoad();
        IntentFilter filter = new IntentFilter(WallpaperSetter.ACTION_PAGE_SCROLL);
        filter.addAction(WallpaperSetter.ACTION_PAGE_SNAP);
        filter.addAction(WallpaperSetter.ACTION_WALLPAPER_TYPE);
        filter.addAction(WallpaperSetter.ACTION_WALLPAPER_CHAR_ANIMATED);
        // Only broadcasts with the four actions in the filter reach the renderer, so tests that
        // skip create() get no receiver at all.
        app.registerReceiver(new WallpaperBroadcastReceiver(renderer), filter);
    }

    private void send(String action, int index, int count) {
        app.sendBroadcast(new Intent(action).putExtra(WallpaperSetter.EXTRA_PAGE_INDEX, index)
                .putExtra(WallpaperSetter.EXTRA_PAGE_COUNT, count));
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private void setAnimated(boolean on) {
        app.sendBroadcast(new Intent(WallpaperSetter.ACTION_WALLPAPER_CHAR_ANIMATED).putExtra(WallpaperSetter.EXTRA_WALLPAPER_CHAR_STATE, on));
        ShadowLooper.idleMainLooper();
    }

    private void scrollTo(float offset, int page) {
        // Only the horizontal offset is set; the other five arguments stay zero.
        renderer.offsetChange(offset, 0, 0, 0, 0, 0);
        // Every scroll reports five pages, so page offsets sit at 0, 0.25, 0.5, 0.75 and 1.
        send(WallpaperSetter.ACTION_PAGE_SCROLL, page, 5);
    }

    private WallpaperCharacter tiffi() {
        return renderer.wallpaper.getCharacter("Tiffi");
    }

    private String played() {
        // Shadow.extract returns the shadow behind the current wallpaper's character, so this
        // reads the clip last requested on it, or null.
        return ((ShadowCharacter) Shadow.extract(tiffi().getCharacter())).played;
    }

    @Test
    public void layersParseIntoOneWallpaperPerThemeWithItsArtAndTiffi() throws Exception {
        // The theme title list sets both the number of wallpapers and their ids in order.
        String[] titles = ThemeManager.getInstance(app).getThemeStringArray("theme_ages_titles");
        List<Wallpaper> wallpapers = WallpaperParser.loadResources(app);
        assertEquals(titles.length, wallpapers.size());
        for (int i = 0; i < titles.length; i++) {
            Wallpaper w = wallpapers.get(i);
            assertEquals(titles[i], w.getId());
            assertNotNull(w.getSizeSource());
            Set<Float> scales = new HashSet<Float>();
            for (WallpaperLayer layer : w.getLayers()) {
                scales.add(layer.mScrollScale);
                for (WallpaperImage image : layer.mImages) {
                    // Opening and closing each asset throws IOException when the file is missing,
                    // which fails the test with no extra assertion.
                    app.getAssets().open(image.getID()).close();
                }
            }
            // More than one distinct scroll scale among the layers means they move at different
            // speeds as the pages scroll.
            assertTrue(scales.size() > 1);
            String res = w.getCharacter("Tiffi").getRes();
            app.getAssets().open(res + ".atlas").close();
            // The skeleton JSON is read from the source tree by a path relative to the working
            // directory, so this check depends on the test running from the module folder.
            assertNotNull(new SkeletonJson(null).readSkeletonData(new FileHandle("src/main/assets/" + res + ".json")).findAnimation("animation"));
        }
    }

    @Test
    public void showsTheCurrentWallpaperOrTheFirst() {
        create();
        assertEquals("Candy Town", renderer.wallpaper.getId());
        // An id that matches no wallpaper falls back to the first one.
        assertEquals("Candy Town", renderer.getWallpaper("unknown").getId());

        WallpaperSetter.setCurrentWallpaperID(app, "Chocolate Hills");
        // The current id is only read when reInit runs, so a new renderer and a fresh create() are
        // needed to pick up the stored id.
        renderer = new HillsWallpaperRendererLibGdx(app);
        create();
        assertEquals("Chocolate Hills", renderer.wallpaper.getId());
        // Once onWallpaperLoad has run, no load is left pending.
        assertNull(renderer.loadingWallpaper);
    }

    @Test
    public void pageOffsetsFollowThePageCount() {
        create();
        scrollTo(0.3f, 1);
        assertFalse(renderer.isOffsetPageAlign());
        // With five pages, 0.3 lies between page offsets 0.25 and 0.5: the left gap is 0.3 - 0.25
        // = 0.05, the right gap is 0.5 - 0.3 = 0.2, and at 1, the last page, the right gap is 0.
        assertEquals(0.05f, renderer.offsetBeforeLeftPage(0.3f), 0.0001f);
        assertEquals(0.2f, renderer.offsetBeforeRightPage(0.3f), 0.0001f);
        assertEquals(0f, renderer.offsetBeforeRightPage(1f), 0f);
        scrollTo(0.75f, 3);
        // 0.75 is page 3 of five, so the offset sits on a page.
        assertTrue(renderer.isOffsetPageAlign());
        send(WallpaperSetter.ACTION_PAGE_SCROLL, 1, 3); // three pages: 0, 0.5, 1
        assertFalse(renderer.isOffsetPageAlign());
        // The same 0.75 now lies between 0.5 and 1, so the left gap becomes 0.75 - 0.5 = 0.25.
        assertEquals(0.25f, renderer.offsetBeforeLeftPage(0.75f), 0.0001f);
    }

    @Test
    public void scrollWalksTiffiBackToItsStartAndPlaysItsClipAfterTheFirstChange() {
        create();
        setAnimated(true);
        Character ch = tiffi().getCharacter();
        float start = tiffi().getStartX();
        // The start X is 0.3 of the 720-pixel screen width, which is 216.
        assertEquals(0.3f * 720, start, 0.001f);

        // Placing the character 200 pixels right of its start gives the walk something to cover.
        ch.setX(start + 200);
        scrollTo(0.25f, 1);
        assertTrue(tiffi().mAttach);
        renderer.update(0.55f);
        // Each 0.55 s update covers 100 of the 200 pixels, so the second update ends exactly at
        // the start.
        assertEquals(start + 100, ch.getX(), 0.001f);
        renderer.update(0.55f);
        assertEquals(start, ch.getX(), 0.001f);
        assertFalse(tiffi().mAttach);
        // Reaching the start releases the character, but no clip is requested on this first
        // change.
        assertNull(played());

        // the walk ends between pages: the character is released once the offset sits on a page
        scrollTo(0.6f, 2);
        // The second scroll change asks for the clip named "animation".
        assertEquals("animation", played());
        renderer.update(1.1f);
        assertTrue(renderer.mMovingNow);
        // 0.75 sits on page 3 of five, which ends the movement and leaves the character released.
        renderer.offsetChange(0.75f, 0, 0, 0, 0, 0);
        assertFalse(renderer.mMovingNow);
        assertFalse(tiffi().mAttach);
    }

    @Test
    public void snapEasesTowardThePageOffset() {
        create();
        scrollTo(0.3f, 1);
        // Snapping to page 2 of five sets the target to 0.5 and starts from the current offset of
        // 0.3.
        send(WallpaperSetter.ACTION_PAGE_SNAP, 2, 5);
        assertTrue(renderer.mSnapping);
        assertEquals(0.3f, renderer.mOffsetStart, 0f);
        assertEquals(0.5f, renderer.mOffsetTo, 0f);
        renderer.offsetChange(0.9f, 0, 0, 0, 0, 0); // the launcher's offset waits for the snap
        assertEquals(0.3f, renderer.getOffsetX(), 0f);

        // Index 5 lies outside pages 0 to 4, and the target stays at 0.5.
        send(WallpaperSetter.ACTION_PAGE_SNAP, 5, 5);
        assertEquals(0.5f, renderer.mOffsetTo, 0f);
    }

    @Test
    public void draggingTheHomeToItsSecondPageScrollsThenSnapsTheWallpaperThere() {
        create();
        // The Launcher's workspace is a ViewPager, so a fake drag produces the same page callbacks
        // a finger would.
        ViewPager pages = (ViewPager) Robolectric.buildActivity(Launcher.class).setup().get().findViewById(R.id.workspace);
        pages.beginFakeDrag();
        // A negative drag of 60% of the width moves toward the next page, page 1.
        pages.fakeDragBy(-pages.getWidth() * 0.6f);
        pages.endFakeDrag();
        // Sixty 16 ms steps of the looper, each followed by computeScroll, give the pager's
        // scroller time to settle on the page.
        for (int frame = 0; frame < 60; frame++) { // the frames that draw the settling pages
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            pages.computeScroll();
        }

        // Only intents whose actions start with the wallpaper prefix are kept, so other broadcasts
        // the launcher sends do not shift the first and last positions.
        List<Intent> sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().startsWith("com.talbevio.wallpaper.")).collect(Collectors.toList());
        assertEquals(WallpaperSetter.ACTION_PAGE_SCROLL, sent.get(0).getAction());
        Intent snap = sent.get(sent.size() - 1);
        assertEquals(WallpaperSetter.ACTION_PAGE_SNAP, snap.getAction());
        assertEquals(1, snap.getIntExtra(WallpaperSetter.EXTRA_PAGE_INDEX, -1));
        assertEquals(5, snap.getIntExtra(WallpaperSetter.EXTRA_PAGE_COUNT, -1));
        assertTrue(renderer.mSnapping);
        // The receiver registered by create() got the snap, and page 1 of five gives a target of
        // 1/4 = 0.25.
        assertEquals(0.25f, renderer.mOffsetTo, 0f);
    }

    @Test
    public void themeChangeLoadsAndSwapsInThatWallpaper() {
        create();
        WallpaperSetter.switchTheme(app, 2);
        ShadowLooper.idleMainLooper();
        // The theme change starts loading the wallpaper for theme 2 rather than showing it at
        // once.
        assertEquals("Jelly Beach", renderer.loadingWallpaper.getId());
        WallpaperSetter.switchTheme(app, 1); // dropped while loading
        ShadowLooper.idleMainLooper();
        assertEquals("Jelly Beach", renderer.loadingWallpaper.getId());
        renderer.onWallpaperLoad();
        // onWallpaperLoad swaps the loaded wallpaper in and clears the pending one.
        assertEquals("Jelly Beach", renderer.wallpaper.getId());
        assertNull(renderer.loadingWallpaper);

        setAnimated(true);
        scrollTo(0.25f, 1);
        // tiffi() reads the renderer's current wallpaper, so this checks the character of the
        // newly swapped-in wallpaper.
        assertTrue(tiffi().mAttach); // the new wallpaper's Tiffi walks
    }

    @Test
    public void animationSwitchStopsTheWalkAndTurnsItBackOn() {
        create();
        setAnimated(true);
        Character ch = tiffi().getCharacter();
        float start = tiffi().getStartX();
        ch.setX(start + 200);
        scrollTo(0.25f, 1);
        // Half the walk is done, so the character stands at start + 100 when animation is switched
        // off.
        renderer.update(0.55f);

        setAnimated(false);
        // Switching animation off puts the character straight back at its start X, keeps it
        // attached and stops the movement.
        assertEquals(start, ch.getX(), 0.001f);
        assertTrue(tiffi().mAttach);
        assertFalse(renderer.mMovingNow);
        ch.setX(start + 200);
        renderer.update(0.55f);
        // While animation is off, update leaves a displaced character where it is.
        assertEquals(start + 200, ch.getX(), 0.001f);
        scrollTo(0.5f, 2);
        assertFalse(renderer.mMovingNow);

        setAnimated(true);
        // Switching animation back on releases the character before any scroll.
        assertFalse(tiffi().mAttach);
        scrollTo(0.75f, 3);
        // With animation on again, a scroll to the aligned offset 0.75 starts the movement and
        // requests the clip.
        assertTrue(renderer.mMovingNow);
        assertEquals("animation", played());
    }

    @Test
    public void offsetRenderLeavesTheCharacterWhereItStands() {
        create();
        Character ch = tiffi().getCharacter();
        // The shadowed constructor leaves the skeleton unset, so a real skeleton built from the
        // character's JSON and a renderer are set by reflection to let render run its own code.
        ReflectionHelpers.setField(ch, "skeleton", new Skeleton(new SkeletonJson(null)
                .readSkeletonData(new FileHandle("src/main/assets/" + tiffi().getRes() + ".json"))));
        ReflectionHelpers.setField(ch, "skeletonRenderer", new SkeletonRenderer());
        ch.setX(100);
        ch.setY(50);
        // render is called twice with the same offsets, and x and y must stay at 100 and 50, so
        // the offsets never add up in the stored position.
        ch.render(null, 5, 3); // every frame
        ch.render(null, 5, 3);
        assertEquals(100, ch.getX(), 0f);
        assertEquals(50, ch.getY(), 0f);
    }

    @Test
    public void theLiveWallpaperPickerAnswersToTheLauncher() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        WallpaperSetter.checkLauncherWallpaper(launcher, false);
        // The picker must be started for a result with request code 20, which is the request code
        // the test expects.
        ShadowActivity.IntentForResult picker = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(20, picker.requestCode);
        // a new task would cancel the result at once
        assertEquals(0, picker.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
