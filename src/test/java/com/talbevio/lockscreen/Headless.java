/*
 * Puts fake libGDX globals in place before lock screen adapters are built, and takes them away
 * afterwards. start() must run before any adapter code reads Gdx, and stop() after it. The GL,
 * graphics and application objects are dynamic proxies that answer every call with a default,
 * except size and frame time, which come from the display size kept in the static width and
 * height. Textures and fonts come from overridden cache maps, so any asset name resolves without
 * reading an image.
 */
package com.talbevio.lockscreen;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeBitmapFontData;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talbevio.graphics.components.MTexture;
import com.talbevio.graphics.system.ResolutionFileResolver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * Runs the lock screen's libGDX code with no GL and no natives: a GL that does nothing, the
 * display's size, the app's assets as files (the owl's atlas without its image page, which native
 * code would decode), and in LockScreenCash's caches textures of a size and empty fonts instead of
 * decoded images and FreeType fonts. Then it loads what the adapters' init() loads before drawing.
 */
final class Headless {

    /**
     * Real display size in pixels, filled by start(); tests use height to flip a layout y, counted
     * from the bottom, into a touch y, counted from the top.
     */
    static int width, height;

    static void start(Context context) {
        // Set first, so nothing created after this tries to load native libraries.
        GdxNativesLoader.disableNativesLoading = true;
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        width = size.x;
        height = size.y;
        // Both GL fields share one proxy, so code that reads either one gets the same do-nothing
        // implementation.
        Gdx.gl = Gdx.gl20 = proxy(GL20.class);
        Gdx.graphics = proxy(Graphics.class);
        Gdx.app = proxy(Application.class);
        Gdx.files = new AndroidFiles(context.getAssets()) {
            @Override
            public FileHandle internal(String path) {
                // Only names ending in .atlas are replaced; they read as zero bytes, while every
                // other internal path still opens the packaged asset.
                return !path.endsWith(".atlas") ? super.internal(path) : new FileHandle(path) {
                    @Override
                    public InputStream read() {
                        return new ByteArrayInputStream(new byte[0]);
                    }
                };
            }
        };
        // Both get the context here, before load() and the tests ask for any texture.
        ResolutionFileResolver.getInstance().setContext(context);
        LockScreenNotifications.init(context);
        // containsKey answers true for any name, so a lookup that checks it first always takes
        // get's answer; get builds new data on each call and stores nothing.
        LockScreenCash.mCache = new HashMap<String, TextureData>() {
            @Override
            public boolean containsKey(Object id) {
                return true;
            }

            @Override
            public TextureData get(Object id) {
                String name = (String) id;
                // Sizes are picked by substring in this order: highlight_swipe 300x60,
                // fr_swipe_center 10x70, any other fr_swipe_ 20x70, fr_gamegrid 10x10,
                // fr_date_time 300x100, and 50x50 for anything else. The center test has to come
                // before the general fr_swipe_ test, or the center would come out 20 wide;
                // lockscreen/fr_gamegrid_11.png, for example, gives 10x10.
                return name.contains("highlight_swipe") ? data(300, 60) : name.contains("fr_swipe_center") ? data(10, 70)
                        : name.contains("fr_swipe_") ? data(20, 70) : name.contains("fr_gamegrid") ? data(10, 10)
                        : name.contains("fr_date_time") ? data(300, 100) : data(50, 50);
            }
        };
        // Same approach for fonts: every name is present, and each get returns a new font with a
        // single 8x8 page.
        LockScreenCash.mCacheBitmapFont = new HashMap<String, BitmapFontCache>() {
            @Override
            public boolean containsKey(Object id) {
                return true;
            }

            @Override
            public BitmapFontCache get(Object id) {
                // One region over an 8x8 texture, the only page the font data reports.
                final TextureRegion[] pages = {new TextureRegion(new MTexture(data(8, 8)))};
                BitmapFontCache font = new BitmapFontCache();
                font.fData = new FreeTypeBitmapFontData() {
                    @Override
                    public TextureRegion[] getTextureRegions() {
                        return pages;
                    }
                };
                font.textureData = new TextureData[]{data(8, 8)};
                return font;
            }
        };
    }

    /**
     * Clears the globals that start() set, so no later test draws with these fakes; the cache maps
     * and the static size stay as they are.
     */
    static void stop() {
        Gdx.gl = Gdx.gl20 = null;
        Gdx.graphics = null;
        Gdx.app = null;
        Gdx.files = null;
    }

    /** What LockScreenAdapter.init loads for the clock, the plate and the phone and camera. */
    static void load(LockScreenAdapter a) {
        a.mClockBg = LockScreenCash.getTexture("lockscreen/fr_date_time.png");
        a.mNotificationBg = LockScreenCash.getTexture("lockscreen/callout_notification.png");
        // Every icon field gets the same texture object, since ico.png falls to the 50x50 default
        // size.
        a.mtxtrNotificationCalls = a.mtxtrNotificationSMS = a.phoneTexture = a.phoneActiveTexture = a.cameraTexture
                = a.cameraActiveTexture = a.leftArrowTexture = a.rightArrowTexture = LockScreenCash.getTexture("lockscreen/ico.png");
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type) {
        // Each call is answered by method name first, and by return type only if the name is not
        // one of the three below.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            switch (m.getName()) {
                case "getWidth": return width;
                case "getHeight": return height;
                // A steady 30 frames per second, the same step the tests pass to update().
                case "getDeltaTime": return 1 / 30f;
            }
            // Any other boolean, float, long or int return gets false or zero; every other return
            // type, void included, gets null.
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            return r == int.class ? (Object) 0 : null;
        });
    }

    /**
     * Texture data that is already prepared and of custom type, reporting only a size and the
     * RGBA8888 format; it has no pixmap, so nothing is decoded.
     */
    static TextureData data(final int w, final int h) {
        return new TextureData() {
            public TextureDataType getType() { return TextureDataType.Custom; }
            public boolean isPrepared() { return true; }
            public void prepare() { }
            public Pixmap consumePixmap() { return null; }
            public boolean disposePixmap() { return false; }
            public void consumeCustomData(int target) { }
            public int getWidth() { return w; }
            public int getHeight() { return h; }
            public Pixmap.Format getFormat() { return Pixmap.Format.RGBA8888; }
            public boolean useMipMaps() { return false; }
            public boolean isManaged() { return false; }
        };
    }
}
