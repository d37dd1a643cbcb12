/*
 * Groups images and characters that scroll together at one parallax rate. draw scales the shared
 * scroll offset by mScrollScale, draws every image, and when tiledX is set repeats the whole image
 * set shifted by mMaxWidth until the screen width is covered, then draws characters once.
 * onOrientationChanged should run before drawing, since it hands images their shift range and
 * computes mMaxWidth.
 */
package com.talbevio.candycrush.wallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

public class WallpaperLayer
{
	float mScrollScale=1;
	ArrayList<WallpaperImage> mImages = new ArrayList<WallpaperImage>();
	private boolean mTiledX = false;
	private float mMaxWidth = 0;
	private ArrayList<WallpaperCharacter> characters;

	public WallpaperLayer()
	{
		characters = new ArrayList<WallpaperCharacter>();
	}

	void draw(SpriteBatch mBatch, float xoffset, float yoffset)
	{
		// Truncated to whole pixels, so images of one layer move in integer steps.
		int offset = (int) (xoffset * mScrollScale);
		int tile = 0;
		boolean needNExtTile;
		do
		{
			float shiftTile = tile*mMaxWidth;
			for(WallpaperImage img : mImages)
			{
				img.draw(mBatch, -offset + shiftTile, -yoffset) ;
			}


			// Another copy is needed while this copy's right end is left of the screen edge:
			// offset 100, mMaxWidth 600, screen 1080 draws copies at -100, 500 and 1100.
			if (mTiledX && -offset + shiftTile + mMaxWidth < Gdx.graphics.getWidth())
			{
				needNExtTile = true;
			}
			else
			{
				needNExtTile = false;
			}
			tile++;
		}while (needNExtTile);

		for(WallpaperCharacter chr : characters)
		{
			chr.draw(mBatch, -offset, -yoffset);
		}

	}

	public void update(float dt)
	{
		for(WallpaperCharacter chr : characters)
		{
			chr.update(dt);
		}
	}

	public void startLoading(AssetManager assetManager)
	{
		for(WallpaperImage img : mImages)
		{
			img.load(assetManager);
		}
	}

	public void onOrientationChanged(boolean landscape, float maxShiftX)
	{
		mMaxWidth = 0;
		// Each image's x offset is a fraction of this span: shift 500, scale 0.5, screen 1080
		// gives 1330.
		float rightShift =maxShiftX * mScrollScale + Gdx.graphics.getWidth();
		for(WallpaperImage img : mImages)
		{
			img.onOrientationChanged(landscape, rightShift);

			// Images recompute posX only in draw, so this reads the position from their last draw
			// (0 before any) plus current width.
			float rightX = img.getRightX();
			if (rightX > mMaxWidth) mMaxWidth = rightX;
		}

		for(WallpaperCharacter chr : characters)
		{
			// Characters receive the unscaled shift, unlike images.
			chr.onOrientationChanged(landscape, maxShiftX);
		}
	}

	public void addImage(WallpaperImage image)
	{
		mImages.add(image);
	}

	public void addCharacter(WallpaperCharacter wallpaperCharacter)
	{
		characters.add(wallpaperCharacter);
	}

	public void setScrollScale(float scale)
	{
		mScrollScale = scale;
	}

	public void setTiledX(int tiled)
	{
		mTiledX = tiled != 0;
	}

	public ArrayList<WallpaperCharacter> getCharacters(){
		return characters;
	}
}
