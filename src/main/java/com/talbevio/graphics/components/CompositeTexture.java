/*
 * Image split into several textures that are loaded through an AssetManager and drawn side by side
 * as one picture. load only queues the files. The textures are collected on the first call to
 * draw, getWidth or getHeight, which also fixes each part's share of the total width and height.
 * That first draw call only initializes and draws nothing.
 */
package com.talbevio.graphics.components;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

public class CompositeTexture {

  AssetManager assetManager;
  ArrayList<Texture> textures = new ArrayList<Texture>();
  ArrayList<Float> textureRatioHeight = new ArrayList<Float>();
  ArrayList<Float> textureRatioWidth = new ArrayList<Float>();
  ArrayList<String> textureNames = new ArrayList<String>();
  boolean loaded = false;
  boolean loadingTexture = false;

  int partCount;
  Texture.TextureFilter filter;
  float width;
  float height;

  String resBaseID;

  public CompositeTexture(String resBaseID, int partCount, Texture.TextureFilter filter) {
    super();

    this.partCount = partCount;
    this.filter = filter;

    width = 0;
    height = 0;

    this.resBaseID = resBaseID;

  }
  
  public void load(AssetManager assetManager) {
    this.assetManager = assetManager;
    
    TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
    // Only the min filter is set at load time; addTexture later overrides both filters with the
    // filter passed to the constructor.
    param.minFilter = Texture.TextureFilter.Linear;
    
    // With more than one part, resBaseID must contain a dot, or substring throws. For example,
    // "bg.png" with three parts queues bg_1.png, bg_2.png and bg_3.png.
    if (partCount <= 1){
    	assetManager.load(resBaseID, Texture.class, param);
      textureNames.add(resBaseID);
    }
    else {
    	int extensionIndex = resBaseID.lastIndexOf(".");    	
	    String nameWithoutExtension = resBaseID.substring(0, extensionIndex);
	    String extension = resBaseID.substring(extensionIndex);
	    
	    for (int i = 1; i <= partCount; ++i) {
	    	String resID = nameWithoutExtension + "_" + i + extension;
	    	assetManager.load(resID, Texture.class, param);
        textureNames.add(resID);
	    }
    }	    
  }
  
   
  
  public void draw(SpriteBatch spriteBatch, float x, float y, float width, float height){
    if (!loaded) {
      initTextures();
    } else {

      float lastRight = x;
      for (int i = 0; i < textures.size(); i++) {
        Texture texture = textures.get(i);
        
        // Each part keeps its proportion. Parts of 100x200 and 300x150 give a total of 400x200,
        // with ratios 0.25/1.0 and 0.75/0.75. A draw at 800x100 then puts a 200x100 part at x and
        // a 600x75 part at x+200.
        float resizeTextureHeight = height * textureRatioHeight.get(i);
        float resizeTextureWidth = width * textureRatioWidth.get(i);

        spriteBatch.draw(texture, lastRight, y, resizeTextureWidth, resizeTextureHeight);
        lastRight += resizeTextureWidth;
      }

    }
  }
  
  public float getHeight() {
    if (!loaded) {
      initTextures();
    }
    return height;
  }

  public float getWidth() {
    if (!loaded) {
      initTextures();
    }
    return width;
  }

  private void initTextures(){
    // guards against re-entrant initialization
    if (!loadingTexture) {
      loadingTexture = true;
      // Only names the asset manager reports as loaded are added, and loaded is set afterwards
      // either way, so a part still loading at this moment is never picked up.
      for (int i = 0; i < textureNames.size(); i++){
        addTexture(textureNames.get(i));
      }
      for (int i = 0; i < textures.size(); i++) {
        Texture texture = textures.get(i);
        float ratioWidth = texture.getWidth() / width;
        float ratioHeight = texture.getHeight() / height;
        textureRatioWidth.add(ratioWidth);
        textureRatioHeight.add(ratioHeight);
      }

      loaded = true;
      loadingTexture = false;
    }
  }

  private void addTexture(String fn) {
    Texture texture = null;
      if (assetManager.isLoaded(fn)) {
        texture = assetManager.get(fn, Texture.class);
      }

    if (texture != null) {
      textures.add(texture);
      texture.setFilter(filter, filter);

      // parts are laid side by side: widths add up, height is the tallest part
      width = width + texture.getWidth();
      if (height < texture.getHeight()) {
        height = texture.getHeight();
      }
    }
  }

}
