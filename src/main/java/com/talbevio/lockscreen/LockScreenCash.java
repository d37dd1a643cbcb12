/*
 * Preloads lock-screen images on the libGDX rendering thread and caches texture and font data for
 * reuse. The static cashLockScreenTexture(Context) starts this activity, onCreate initialises
 * libGDX with FakeAdapter, and its create() loads every PNG listed under two asset folders before
 * finishing the activity. The cached TextureData in mCache and the font data in mCacheBitmapFont
 * are static, so they outlive this activity. Later getTexture and getBitmapFont calls build new
 * texture objects from that data instead of decoding the files again.
 */
package com.talbevio.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talbevio.graphics.components.MTexture;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.io.IOException;
import java.util.HashMap;

public class LockScreenCash extends AndroidApplication {
    /**
     * Maps an asset id such as "lockscreen/x.png" to the TextureData of its first load; getTexture
     * fills it on a miss.
     */
    static HashMap<String, TextureData> mCache = new HashMap<String, TextureData>();
    /**
     * Maps a font key (file name, characters, size, border width and colour) to its generated
     * glyph data and per-page texture data.
     */
    static HashMap<String, BitmapFontCache> mCacheBitmapFont = new HashMap<String, BitmapFontCache>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // libGDX calls the adapter's create() once its GL context exists, which texture creation
        // needs.
        initialize(new FakeAdapter(this));
    }

    class FakeAdapter extends ApplicationAdapter {
        private final Activity activity;

        FakeAdapter(Activity act) {
            activity = act;
        }

        @Override
        public void create() {
            cashLockScreenTexture("lockscreen", getContext());
            cashLockScreenTexture("lockscreen/own", getContext());

            // The activity exists only to give the loading a GL context, so it closes once both
            // folders are done.
            activity.finish();
        }
    }

    public static void cashLockScreenTexture(Context context) {
        Intent intent1 = new Intent(context, LockScreenCash.class);
        // NEW_TASK lets a non-activity context start this activity; SINGLE_TOP avoids stacking a
        // second copy if one is already on top.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent1);
    }

    public static void cashLockScreenTexture(String folder, Context context) {
        // The density folder is used only to list files; ids passed to getTexture are folder plus
        // bare file name, so the resolver maps them to a density variant.
        String postfix = ResolutionFileResolver.getInstance().getCurrentDPI().folder;
        String[] list = listAssetFiles(folder + "/" + postfix, context);
        for (int i = 0; i < list.length; i++) {
            Log.e("list3", list[i]);
            String fileName = list[i];
            // Any name containing ".png" anywhere passes, for example "a.png" and "a.png.old".
            if (fileName.indexOf(".png") != -1) {
                getTexture(folder + "/" + fileName);
            }
        }
    }

    private static String[] listAssetFiles(String path, Context context) {
        String[] list;
        try {
            list = context.getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    static MTexture getTexture(String id) {
        MTexture cl;
        // On a hit a fresh MTexture is built from the stored TextureData, so each caller gets its
        // own texture object.
        if (mCache.containsKey(id)) {
            TextureData td = mCache.get(id);
            cl = new MTexture(td);
            cl.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } else {
            // On a miss the id goes through the resolution resolver, and the resulting texture's
            // data is stored under the unresolved id.
            cl = new MTexture(ResolutionFileResolver.getInstance().resolve(id));

            TextureData td = cl.getTextureData();
            mCache.put(id, td);

            cl.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        return cl;
    }

    static BitmapFont getBitmapFont(FileHandle fileHandle, int fontSize, String characters) {
        return getBitmapFont(fileHandle, fontSize, characters, 0, null);
    }

    static BitmapFont getBitmapFont(FileHandle fileHandle, int fontSize, String characters, int borderSize, Color borderColor) {
        // Key example: "a.ttf" + "0123" + 24 + 0 + null gives "a.ttf0123240null"; a border colour
        // adds its hex value, such as "ff0175ff".
        String id = fileHandle.name() + characters + fontSize + borderSize + borderColor;

        BitmapFont font;
        if (!mCacheBitmapFont.containsKey(id)) {

            // The generator is needed only on a cache miss and is disposed once the glyph data
            // exists.
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(fileHandle);

            FreeTypeFontGenerator.FreeTypeFontParameter pp = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // Border settings apply only for a positive width; with a border, kerning is turned
            // off and corners are straight.
            if (borderSize > 0) {
                pp.borderWidth = borderSize;
                pp.borderColor = borderColor;

                pp.kerning = false;
                pp.borderStraight = true;
            }
            pp.minFilter = Texture.TextureFilter.Linear;
            pp.magFilter = Texture.TextureFilter.Linear;
            pp.size = fontSize;
            // A null or empty character string keeps the generator's default character set.
            if (characters != null && characters.length() > 0) {
                pp.characters = characters;
            }

            FreeTypeFontGenerator.FreeTypeBitmapFontData data = generator.generateData(pp);

            font = new BitmapFont(data, data.getTextureRegions(), false);

            generator.dispose();

            BitmapFontCache cache = new BitmapFontCache();
            cache.fData = data;

            // Each glyph page's TextureData is kept alongside the font data so a later hit can
            // create new textures for the same pages.
            cache.textureData = new TextureData[data.getTextureRegions().length];
            for (int i = 0; i < data.getTextureRegions().length; i++) {
                cache.textureData[i] = data.getTextureRegions()[i].getTexture().getTextureData();
            }

            mCacheBitmapFont.put(id, cache);
        } else {
            BitmapFontCache cache = mCacheBitmapFont.get(id);
            FreeTypeFontGenerator.FreeTypeBitmapFontData data = cache.fData;
            TextureRegion[] texReg = new TextureRegion[data.getTextureRegions().length];
            // Each region is copied and rebound to a new Texture from the cached page data,
            // keeping the cached regions' own textures untouched.
            for (int i = 0, length = data.getTextureRegions().length; i < length; i++) {
                texReg[i] = new TextureRegion(data.getTextureRegions()[i]);
                texReg[i].setTexture(new Texture(cache.textureData[i]));
            }
            font = new BitmapFont(data, texReg, false);
        }
        return font;
    }
}
