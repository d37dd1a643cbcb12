/*
 * Renders a libGDX live wallpaper: create loads the wallpaper list, picks the stored wallpaper by
 * id, and each render call clears the screen, advances any page-snap animation, updates the
 * current wallpaper and draws it at the horizontal offset. Launcher scrolling reaches
 * offsetChange, which sets the offset unless a snap is running; onPageSnap starts a 1.7-second
 * eased move toward a page offset taken from the table that updateScrollPosses builds. reInit
 * swaps wallpapers through loadingWallpaper and finishes either at once or in the onWallpaperLoad
 * callback, with the loading flag blocking further swaps meanwhile. The static instance is set by
 * create and cleared by dispose.
 */
package com.talbevio.candycrush.wallpaper;

import android.content.Context;
import android.util.Log;

import com.talbevio.settings.Settings;
import com.talbevio.wallpaper.WallpaperSetter;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.List;

public class WallpaperRendererLibGdx extends ApplicationAdapter implements AndroidWallpaperListener, Wallpaper.onWallpaperLoadInterface {
	public static final String TAG = "wallpaper_render";
	protected Context mContext;
	protected List<Wallpaper> mProperties;

	protected Wallpaper wallpaper;
	/**
	 * Holds the renderer between create and dispose, and null before create and after dispose, so
	 * getInstance callers must handle null.
	 */
	private static WallpaperRendererLibGdx instance = null;
	private Stage stage;

	/**
	 * Wallpaper still being loaded by reInit; while non-null, render draws it underneath the
	 * current wallpaper.
	 */
	protected Wallpaper loadingWallpaper;
	private float mOffsetX;
	private float mOffsetY;

	private OrthographicCamera mCamera;
	private SpriteBatch mBatch;

	private float mPageOffset;
	/**
	 * Normalized horizontal offset of each launcher page, evenly spaced from 0 to 1 and rebuilt by
	 * updateScrollPosses.
	 */
	private float[] mScreenOffsets;
	private int mScreenCount = 0;
	/**
	 * True from the start of an asynchronous reInit until onWallpaperLoad; while set, further
	 * reInit calls are ignored.
	 */
	private boolean loading = false;
	protected boolean animationState;
	/**
	 * Snap animation length in seconds; curDelay counts elapsed time up to it.
	 */
	float maxDelay = 1.7f;
	float curDelay = 0.0f;
	boolean mSnapping = false;
	// start and target offsets of the snap animation
	float mOffsetStart;
	float mOffsetTo;

	public WallpaperRendererLibGdx(Context context) {
		super();
		mContext = context;
	}

	@Override
	public void create() {
        Log.i(TAG, "create");
		stage = new Stage();
		instance = this;
		mBatch = new SpriteBatch();

		// init the camera
		mCamera = new OrthographicCamera();
		mCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// The list must be loaded before reInit, because getWallpaper searches it.
		mProperties = WallpaperParser.loadResources(mContext);
		String wallpaperID = WallpaperSetter.getCurrentWallpaperID(mContext);
		reInit(wallpaperID);

	    setAnimationState(Settings.getCharAnimation(mContext));

	}

	@Override
	public void dispose() {
		super.dispose();
		Log.i(TAG, "dispose");
		mBatch.dispose();
		stage.dispose();
		instance = null;
	}

    private float log10(float x)
    {
        return (float) Math.log10(x);
    }

	@Override
	public void render() {
		// clear the screen with black and set alpha to 1.0f
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(Gdx.graphics.getDeltaTime());
        if(mSnapping)
        {
            float delta =  Gdx.graphics.getDeltaTime();
            curDelay+=delta;
            // Clamping to maxDelay makes status exactly 1 on the last frame, so the offset lands
            // exactly on mOffsetTo and snapping stops.
            if(curDelay>=maxDelay)
            {
                curDelay=maxDelay;
                mSnapping = false;
            }
            float status = curDelay/maxDelay;
            // logarithmic ease-out from mOffsetStart to mOffsetTo
            float eased = (log10(10*status + 0.5f) - log10(0.5f))/(log10(0.5f +10)-log10(0.5f));
            float curPos = mOffsetStart + (mOffsetTo - mOffsetStart)*eased;

            setOffsetX(curPos);
        }

		// apply the camera matrix
		mCamera.update();
		mBatch.setProjectionMatrix(mCamera.combined);

		// Caps the step at 1/30 s so a long gap between frames cannot make the wallpaper jump
		// ahead; a zero step skips update entirely. The snap above uses the uncapped delta.
		float delta = Math.min(Gdx.graphics.getDeltaTime(), 1.0f / 30.0f);
		
		if(delta>0){
			update(delta);			
		}

		// The loading wallpaper is drawn first, so the current one is painted over it.
		if (loadingWallpaper!=null){
			loadingWallpaper.draw(mBatch, getOffsetX(), mOffsetY);	
		}
		if (wallpaper!=null){
			wallpaper.draw(mBatch, getOffsetX(), mOffsetY);	
		}
		
	}

	public void update(float dt) {
		if(wallpaper!=null){
			wallpaper.update(dt);
		}
	}

	float prevOffset;
	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        // While a snap is running, launcher offsets do not move the picture, so the animation is
        // not overwritten; prevOffset and mOffsetY are still recorded.
        if(!mSnapping)
		setOffsetX(xOffset);
		prevOffset = xOffset;
		mOffsetY = yOffset;
	}

	@Override
	public void previewStateChange(boolean isPreview) {
	}

	// this is called when the screen size changes
	@Override
	public void resize(int width, int height) {
		mCamera.viewportWidth = width;
		mCamera.viewportHeight = height;
		mCamera.setToOrtho(false, width, height);

		// Restores the horizontal offset to the last value the launcher reported.
		mOffsetX = prevOffset;
        if(wallpaper!=null)wallpaper.updateWallpaperOrientation();


	}

	/**
	 * Returns how far xOffset is past the page boundary before it, using the first boundary at or
	 * above xOffset. With three pages (0, 0.5, 1), 0.7 gives 0.7-0.5 = 0.2, and 0.5 gives 0.5. It
	 * returns 0 with fewer than two pages or when xOffset is past the last page.
	 */
	public float offsetBeforeLeftPage(float xOffset){
		int i =1;
		while(i<mScreenCount){
			if(xOffset<=mScreenOffsets[i]){
				return (xOffset-mScreenOffsets[i-1]);
			}
			i++;
		}
		return 0f;
	}

	/**
	 * Returns the distance to the first page boundary strictly above xOffset. With pages 0, 0.5
	 * and 1, 0.7 gives 0.3 and 0.5 gives 0.5. It returns 0 at or beyond the last page.
	 */
	public float offsetBeforeRightPage(float xOffset){
		int i =0;
		while(i<mScreenCount){
			if(xOffset<mScreenOffsets[i]){
				return (mScreenOffsets[i]-xOffset);
			}
			i++;
		}
		return 0f;
	}

	protected boolean isOffsetPageAlign(){

		for (int i = 0; i < mScreenCount; i++) {
			// Uses a tolerance of 0.001 so float rounding from the snap easing still counts as
			// aligned.
			if(Math.abs(getOffsetX()-mScreenOffsets[i])<0.001f){
				return true;
			}
		}
		return false;

	}

	void updateScrollPosses(int totalPages) {
		// Rebuilds only when the page count changes. For five pages, the step is 0.25 and the
		// offsets are 0, 0.25, 0.5, 0.75 and 1. One page leaves a single default entry of 0.
		if (mScreenCount!=totalPages) {
			mScreenCount = totalPages;
			mScreenOffsets = new float[mScreenCount];
			if (mScreenCount > 1) {
				mPageOffset = 1.0f / (mScreenCount - 1);
				for (int i = 0; i < mScreenCount; ++i) {
					mScreenOffsets[i] = mPageOffset * i;
                    Log.i(TAG, "xOffset mScreenOffsets[" + i + "]=" + mScreenOffsets[i]);
				}
			}
		}
	}

	public void setAnimationState(boolean currentState) {
        Log.d(TAG, "setAnimationState="+currentState);
        animationState = currentState;
	}

	public void reInit(String id) {
		if (!loading) {
			loading = true;

            Log.i(TAG, "reInit wallpaperID="+id);
			loadingWallpaper = getWallpaper(id);
			
			// An already loaded wallpaper is swapped in at once; otherwise this renderer becomes
			// its listener, and onWallpaperLoad does the swap.
			if (!loadingWallpaper.isLoaded()){
				loadingWallpaper.setListener(this);
				loadingWallpaper.startLoading();
			} else{
				wallpaper = loadingWallpaper;
				loadingWallpaper = null;
				loading = false;
			}
		}
	}

    public void onPageChanged(int index, int offset){
        // The second argument is used as the page count.
        updateScrollPosses(offset);
    }
    public void onPageSnap(int index, int offset) {
            updateScrollPosses(offset);
            Log.i(WallpaperRendererLibGdx.TAG, "Snap to page=" + index + " count =" + offset);

            // Snaps only to an index inside the offset table. A running snap is restarted from the
            // current position, so an interrupted snap continues without a jump.
            if((mScreenOffsets!=null) && (index >= 0)&&(index < mScreenOffsets.length)) {
                if(mSnapping) {
                    stage.clear();
                }
                mSnapping=true;
                curDelay = 0;
                mOffsetStart = getOffsetX();
                mOffsetTo = mScreenOffsets[index];
            }

    }
    public static WallpaperRendererLibGdx getInstance() {
		return instance;
	}
    public float getOffsetX() {
		return mOffsetX;
	}
    public void setOffsetX(float mOffsetX) {
		this.mOffsetX = mOffsetX;
	}

	/**
	 * Returns the first entry whose id equals id. If none matches, including when id is null, it
	 * returns the first entry, and an empty list makes get(0) throw.
	 */
	public Wallpaper getWallpaper(String id) {
			Wallpaper tmp = null;
			for (int i = 0; i < mProperties.size(); i++) {
				if (mProperties.get(i)!=null&&mProperties.get(i).getId()!=null&&mProperties.get(i).getId().equals(id)){
                    Log.i(TAG, "reInit find wallpaper!!!");
					tmp = mProperties.get(i);
					break;
				}	
			}
			if (tmp==null){
                Log.i(TAG, "reInit used default wallpaper");
				tmp= mProperties.get(0);
			}
			return tmp;
	}

	@Override
	public void onWallpaperLoad() {
		   // Orientation is updated before the wallpaper becomes current, so its first drawn frame
		   // already matches the screen.
		   loadingWallpaper.updateWallpaperOrientation();
		wallpaper = loadingWallpaper;
		
		loadingWallpaper = null;
		loading = false;
	}
}
