package com.talbevio.graphics.components;

import com.talbevio.graphics.system.ScreenScaleHelper;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

/**
 * A texture that also tells its size at the screen scale Sprite draws with.
 */
public class MTexture extends Texture {

	public MTexture(FileHandle file) {
		super(file);
	}

	public MTexture(TextureData data) {
		super(data);
	}

	public int getScaledWidth() {
		return (int) (getWidth() * ScreenScaleHelper.getInstance().getCurrentScale());
	}

	public int getScaledHeight() {
		return (int) (getHeight() * ScreenScaleHelper.getInstance().getCurrentScale());
	}
}
