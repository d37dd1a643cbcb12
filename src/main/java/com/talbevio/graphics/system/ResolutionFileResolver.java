/*
 * Picks one resolution descriptor from the real display size and uses its folder name to look up
 * assets in a per-density subfolder, falling back to the plain path when that file does not exist.
 * A shared instance is made lazily by getInstance, and setContext must run before the first
 * descriptor lookup because chooseDPI reads the window manager from the context. Choosing the
 * descriptor also stores the portrait-ordered screen size, which ScreenScaleHelper divides by the
 * descriptor's default size to get scale factors. Density from the display metrics is compared
 * with the descriptor density in getDensityMult.
 */
package com.talbevio.graphics.system;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class ResolutionFileResolver implements FileHandleResolver {

    public static final String TAG = "ResFileResolver";

    private static ResolutionFileResolver mInstance;

    /**
     * Ordered by rising defaultScreenHeight, which chooseDPI depends on because it scans from the
     * end and takes the first height the screen reaches.
     */
    public static DPI[] DEFAULT_DPI_GROUP = new DPI[]{
            new DPI(160, 1f, "mdpi",0.85f, 1f, 360, 640),
            new DPI(240, 1.5f, "hdpi",0.85f,0.6f, 540, 960),
            new DPI(320, 2f, "xhdpi",0.85f,1f, 720, 1280),
            new DPI(435, 3f, "xxhdpi",1.2750001f,1f, 1080, 1920),
    };
    protected final FileHandleResolver baseResolver;
    protected final DPI[] mDescriptors;
    protected DPI currentDPI = null;
    protected Context context;


    /**
     * An empty list is rejected because chooseDPI falls back to index 0.
     */
    public ResolutionFileResolver(FileHandleResolver baseResolver, DPI... descriptors) {
        if (descriptors.length == 0)
            throw new IllegalArgumentException("At least one Resolution needs to be supplied.");
        this.baseResolver = baseResolver;
        this.mDescriptors = descriptors;
    }

    public static ResolutionFileResolver getInstance(){
        if (mInstance == null){
            mInstance = new ResolutionFileResolver();
        }
        return mInstance;
    }

    public ResolutionFileResolver() {
        this(new InternalFileHandleResolver(), DEFAULT_DPI_GROUP);
    }

    /**
     * Tries the descriptor folder first, e.g. "ui/button.png" with xhdpi chosen becomes
     * "ui/xhdpi/button.png", then the original name if that handle does not exist.
     */
    @Override
    public FileHandle resolve(String fileName) {
        DPI bestResolution = getCurrentDPI();

        Log.i(TAG, "resolve bestResolution =" + bestResolution.defaultScreenWidth + " " + bestResolution.defaultScreenHeight);

        FileHandle originalHandle = new FileHandle(fileName);
        FileHandle handle = baseResolver.resolve(resolve(originalHandle, bestResolution.folder));
        if (!handle.exists()) {
            handle = baseResolver.resolve(fileName);
        }
        return handle;
    }

    /**
     * Inserts the suffix as a folder between the parent path and the file name; with no parent or
     * an empty parent name the result is just the suffix, a slash and the name.
     */
    protected String resolve(FileHandle originalHandle, String suffix) {
        String parentString = "";
        FileHandle parent = originalHandle.parent();
        if (parent != null && !parent.name().equals(""))
            parentString = parent + "/";

        return parentString + suffix + "/"  +  originalHandle.name();
    }


    /**
     * Caches the first choice, so later display changes do not pick another descriptor.
     */
    public DPI getCurrentDPI(){
        if (currentDPI == null) {
            currentDPI = chooseDPI();
        }
        return currentDPI;
    }

    /**
     * Keeps only the first context and passes it on to ScreenScaleHelper, which also ignores later
     * ones.
     */
    public void setContext(Context ctx) {
        if (context == null) {
            context = ctx;
            ScreenScaleHelper.getInstance().setContext(ctx);
        }
    }

    protected float currentDensity = 0;
    /**
     * Returns 1 until a context is available; once read, the density is cached for later calls.
     */
    public float getCurrentDenstity(){

        float res =1f;
        if (currentDensity == 0) {
            if (context != null) {
                currentDensity = context.getResources().getDisplayMetrics().density;
                res = currentDensity;
            }
        } else {
            res = currentDensity;
        }
        return res;
    }

    protected DPI chooseDPI() {

        Log.i(TAG, "ResolutionFileResolver chooseDPI");

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        // Store dimensions in portrait orientation
        screenWidht = size.x;
        screenHeight = size.y;
        if (size.x > size.y){
            screenWidht = size.y;
            screenHeight = size.x;
        }
        Log.i(TAG, "chooseDPI display w h=" + screenWidht+ " " + screenHeight);

        // Stops before index 0, which serves as the default: a height of 2560 picks xxhdpi, 1000
        // picks hdpi (960), and 800 falls through to mdpi.
        for (int i = mDescriptors.length - 1; i > 0; i--) {
            if (screenHeight >= mDescriptors[i].defaultScreenHeight) {
                Log.i(TAG, "setContext currentDPI=" + mDescriptors[i].defaultScreenHeight);
                return mDescriptors[i];
            }
        }
        return mDescriptors[0];
    }


    /**
     * Gives the ratio of display density to descriptor density, inverted when above 1 so it never
     * exceeds 1. Density 2.625 on xxhdpi (3) gives 0.875; density 3.5 takes the rounding branch,
     * (3.5 + 0.5) / 3 = 1.33, inverted to 0.75.
     */
    public float getDensityMult() {
        float mult = getCurrentDenstity();
        mult /= getCurrentDPI().density;
        if (getCurrentDenstity() > getCurrentDPI().density){
            mult = (getCurrentDenstity() + 0.5f) / getCurrentDPI().density;
        }

        Log.i(TAG, "getDensityMult  getCurrentDPI().density = " + getCurrentDPI().density);
        Log.i(TAG, "getDensityMult  metrics.density = " + getCurrentDenstity());
        Log.i(TAG, "getDensityMult = " + mult);

        if (mult > 1){
            mult = 1f/mult;
        }
        Log.i(TAG, "getDensityMult  resul = " + mult);
        return mult;
    }

    /**
     * These stay 0 until chooseDPI runs, so getScreenWidht and getScreenHeight need getCurrentDPI
     * to have been called first.
     */
    protected float screenWidht;
    protected float screenHeight;

    /**
     * Unlike getCurrentDenstity this reads the metrics on every call, returning 1 when no context
     * is set.
     */
    public float getScreenDensity(){
        float res =1f;

        if (context != null) {
            res = context.getResources().getDisplayMetrics().density;
        }
        return res;
    }

    public float getScreenWidht() {
        return screenWidht;
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    /**
     * Describes one resolution bucket; the constructor's screenWidth and screenHeight become
     * defaultScreenWidth and defaultScreenHeight.
     */
    public static class DPI {
        public final int minDpi, defaultScreenWidth, defaultScreenHeight;
        public final float density;
        public final String folder;
        public final float scale;

        public final float resScale;

        public DPI(int minDpi, float density, String folder, float scale, float resScale, int screenWidth, int screenHeight) {
            this.minDpi = minDpi;
            this.density = density;
            this.folder = folder;
            this.scale = scale;
            this.resScale = resScale;
            defaultScreenWidth = screenWidth;
            defaultScreenHeight = screenHeight;
        }

    }
}
