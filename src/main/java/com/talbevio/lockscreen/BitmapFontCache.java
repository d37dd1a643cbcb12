/*
 * A plain holder with no logic: public texture data slots alongside FreeType bitmap font data.
 */
package com.talbevio.lockscreen;

import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

public class BitmapFontCache {
    
    public TextureData[] textureData;
    public FreeTypeFontGenerator.FreeTypeBitmapFontData fData;
    
    public BitmapFontCache() {
    }
    
    
}
