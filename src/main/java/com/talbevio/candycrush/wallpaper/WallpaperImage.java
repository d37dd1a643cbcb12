/*
 * Holds one positioned picture of a parallax wallpaper layer, drawn from a multi-part texture or,
 * once frames are added, from a looping list of frame textures shown at that texture's size.
 * Before each draw, calcPoses derives the position from the start offsets, the shift range stored
 * by onOrientationChanged, the alignment codes and an optional image attached to the right, while
 * width and height follow the fit mode. draw runs the optional before-render callback, draws
 * inside its own batch begin/end (repeating rightwards when tiled), then runs the post-render
 * callbacks. update advances the frame index by elapsed time against rate.
 */
package com.talbevio.candycrush.wallpaper;

import android.util.Log;

import com.talbevio.graphics.components.CompositeTexture;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

public class WallpaperImage
{
    /**
     * getWidth and getHeight return 0 while this is null, and its size drives every drawn size,
     * including that of animation frames.
     */
    CompositeTexture mTexture;

    String mResID;
    /**
     * The x offset is a fraction of mMaxShiftX; the y offset is a fraction of screen height used
     * by y alignments 0 and 1.
     */
    float mStart_xoffset;
    float mStart_yoffset;
    float mScale;
    /**
     * Only the value 1 turns on horizontal repetition in draw.
     */
    int mTiled;
    FitType mFitToScreen;
    /**
     * 0 puts the left edge at posX, 1 the right edge, 2 the centre; any other value acts like 0.
     */
    int mAlignX;
    int mAlignY;
    private String mResLandID;

    float posX;
    float posY;

    /**
     * Called in insertion order after batch.end on every draw.
     */
    private ArrayList<WallpaperDraw> runnablePostRender;
    private WallpaperDraw runnableBeforeRender;

    /**
     * Only the value "right" has an effect, and only when attached is also set.
     */
    private String attachedType;
    private WallpaperImage attached;
    /**
     * Stays 0 until onOrientationChanged, so until then posX comes from alignment alone.
     */
    private float mMaxShiftX;

    ArrayList<Texture> mTextures = new ArrayList<Texture>();
    private int mCurrentFrame=0;
    /**
     * Seconds since the last frame change; with the default rate of 0 the frame advances on every
     * update.
     */
    private float mCurrentDelay=0;
    private float rate;

    /**
     * Tint set on the batch before drawing; the defaults give opaque white, leaving the texture
     * unchanged.
     */
    float colorR = 1.0f;
    float colorG = 1.0f;
    float colorB = 1.0f;
    float colorA = 1.0f;

    /**
     * fit_to_screen indexes FitType.values(), so it must lie in 0..5 or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public WallpaperImage(String fileName, int partCount, float start_xoffset, float start_yoffset, int tiled, int fit_to_screen, int align_x, int align_y)
    {
        runnablePostRender = new ArrayList<WallpaperDraw>();
        mScale = 1.0f;
        mResID = fileName;
        mStart_xoffset = start_xoffset;
        mStart_yoffset = start_yoffset;
        mTiled = tiled;
        mFitToScreen = FitType.values()[fit_to_screen];
        mAlignX = align_x;
        mAlignY = align_y;

        Log.i("WallpaperImage", "WallpaperImage resID=" + fileName);

        // Built at once with linear filtering; load later hands it the AssetManager.
        mTexture = new CompositeTexture(fileName, partCount, Texture.TextureFilter.Linear);
    }

    public void addFrame(String resID)
    {
        // A frame entry with no res adds nothing, leaving the frame count unchanged.
        if(resID==null || resID.isEmpty()) return;
        // Frame textures are created straight from the resolved file, outside the AssetManager, as
        // RGBA8888 without mipmaps.
        mTextures.add(new Texture(ResolutionFileResolver.getInstance().resolve(resID), Pixmap.Format.RGBA8888, false));
    }

    /**
     * posX only changes in calcPoses, so this reflects the last draw, or 0 plus width before any
     * draw.
     */
    public float getRightX()
    {
        return posX + getWidth();
    }

    public float getX()
    {
        return posX;
    }

    public float getY()
    {
        return posY;
    }


    /**
     * Example: x offset 0.5, mMaxShiftX 1000, width 200, align 2 gives 500 - 100 = 400. An image
     * attached "right" then adds the attached image's getRightX, which is current only if that
     * image was drawn earlier this frame. Example for y align 1: screen height 1920, image height
     * 300, y offset 0.1 gives 1920 - 300 - 192 = 1428.
     */
    private void calcPoses()
    {
        posX =  mStart_xoffset * mMaxShiftX;
        posY = 0;

        switch (mAlignX)
        {
            case 0:
                break;
            case 1:
                posX -= getWidth();
                break;
            case 2:
                posX -= getWidth() / 2;
                break;
        }

        if(attachedType != null)
        {
            if(attachedType.equals("right"))
            {
                if(attached != null)
                {
                    posX += attached.getRightX();
                }

            }
        }

        switch (mAlignY)
        {
            case 0:
                posY = mStart_yoffset * Gdx.graphics.getHeight();
                break;
            case 1:
                posY = Gdx.graphics.getHeight() - getHeight() - mStart_yoffset * Gdx.graphics.getHeight();
                break;
            // Centred vertical alignment leaves posY at 0.
            case 2:

                break;
        }
    }

    /**
     * With frames, the current frame is drawn in place of the texture, at the texture's size.
     */
    private void drawImage(SpriteBatch batch, float x, float y)
    {
        if (mTextures.size() > 0)
            batch.draw(mTextures.get(mCurrentFrame), x, y, getWidth(), getHeight());
        else
            mTexture.draw(batch, x, y, getWidth(), getHeight());
    }

    public void draw(SpriteBatch batch, float offsetX, float offsetY)
    {
        if(getRunnableBeforeRender()!=null)
        {
            getRunnableBeforeRender().draw(offsetX,offsetY);
        }

        // Recomputed on every draw so screen size, scale and attachment changes take effect at
        // once.
        calcPoses();
        batch.begin();
        batch.setColor(colorR,colorG,colorB,colorA);
        // A full-screen image ignores the scroll offsets and is never tiled.
        if (mFitToScreen == FitType.Both)
        {
            drawImage(batch, 0, 0);
        }
        else
        {
            drawImage(batch, posX + offsetX, posY + offsetY);

            // Copies start at the right edge and repeat while a copy's left edge is below screen
            // width; width 300, screen 1080, start -100 gives copies at 200, 500 and 800.
            if (mTiled == 1) {
                float rightpos = posX + offsetX + getWidth();
                while (rightpos < Gdx.graphics.getWidth()) {
                    drawImage(batch, rightpos, posY + offsetY);
                    rightpos += getWidth();
                }
            }
        }
        batch.end();

        for (int i =0; i < runnablePostRender.size() ; i++)
        {
            runnablePostRender.get(i).draw(offsetX,offsetY);
        }
    }

    /**
     * The delay is reset to 0, not reduced by rate, so leftover time is dropped; with rate 0.1 and
     * dt 0.016 the frame changes on every seventh update (0.112).
     */
    public void update(float dt)
    {
        if(mTextures.size()>0)
        {
            mCurrentDelay += dt;

            if (mCurrentDelay >= rate)
            {
                mCurrentDelay = 0;
                mCurrentFrame++;
                if(mCurrentFrame>=mTextures.size())
                {
                    mCurrentFrame = 0;
                }
            }

        }
    }

    public void load(AssetManager assetManager)
    {
        mTexture.load(assetManager);
    }

    /**
     * The landscape flag is ignored; only the shift range is stored, and positions update at the
     * next draw.
     */
    public void onOrientationChanged(boolean landscape, float maxShiftX)
    {
        mMaxShiftX = maxShiftX;
        Log.e("wallpaperImage", "mMaxShiftX mMaxShiftX =" + mMaxShiftX);
    }

    /**
     * Order matters because the parsed integer indexes it: 0 None, 1 Both, 2 Width, 3 WidthProp, 4
     * Height, 5 HeightProp.
     */
    enum FitType
    {
        None,
        Both,
        Width,
        WidthProp,
        Height,
        HeightProp
    }

    public String getID()
    {
        return mResID;
    }

    public void setScale(float f)
    {
        mScale = f;
    }

    /**
     * HeightProp keeps the texture's aspect ratio: screen height 1920, scale 1, texture 512x1024
     * gives 1920 / 1024 * 512 = 960; the cast truncates.
     */
    private int getWidth()
    {
        if (mTexture == null) return 0;

        if (mFitToScreen == FitType.Both || mFitToScreen == FitType.Width || mFitToScreen == FitType.WidthProp)
        {
            return (int) (Gdx.graphics.getWidth() * mScale);
        } else if (mFitToScreen == FitType.HeightProp)
        {
            return (int) (Gdx.graphics.getHeight() * mScale / mTexture.getHeight() * mTexture.getWidth());
        }

        return (int) (mTexture.getWidth() * mScale);
    }

    /**
     * WidthProp keeps the aspect ratio: screen width 1080, scale 1, texture 1024x512 gives 1080 /
     * 1024 * 512 = 540.
     */
    private int getHeight()
    {
        if (mTexture == null) return 0;

        if (mFitToScreen == FitType.Both || mFitToScreen == FitType.Height || mFitToScreen == FitType.HeightProp)
        {
            return (int) (Gdx.graphics.getHeight() * mScale);
        } else if (mFitToScreen == FitType.WidthProp)
        {
            return (int) (Gdx.graphics.getWidth() * mScale / mTexture.getWidth() * mTexture.getHeight());
        }

        return (int) (mTexture.getHeight() * mScale);
    }

    public void setColor(float r, float g,float b, float a)
    {
        colorA = a;
        colorR = r;
        colorG = g;
        colorB = b;
    }

    public float getRate()
    {
        return rate;
    }

    public void setRate(float rate)
    {
        this.rate = rate;
    }

    public String getmResLandID()
    {
        return mResLandID;
    }

    public void setmResLandID(String mResLandID)
    {
        this.mResLandID = mResLandID;
    }

    public WallpaperImage getAttached()
    {
        return attached;
    }

    public void setAttached(WallpaperImage attached)
    {
        this.attached = attached;
    }

    public String getAttachedType()
    {
        return attachedType;
    }

    public void setAttachedType(String attachedType)
    {
        this.attachedType = attachedType;
    }

    public WallpaperDraw getRunnableBeforeRender()
    {
        return runnableBeforeRender;
    }

    public void setRunnableBeforeRender(WallpaperDraw runnableBeforeRender)
    {
        this.runnableBeforeRender = runnableBeforeRender;
    }

    public void addRunnablePostRender(WallpaperDraw runnablePostRender)
    {
        this.runnablePostRender.add(runnablePostRender);
    }

    /**
     * Callbacks receive the same offsets passed to draw, not the computed position.
     */
    public interface WallpaperDraw
    {
        void draw(float offsetX, float offsetY);
    }
}
