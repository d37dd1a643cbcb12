/*
 * Spine skeleton widget. The constructor loads an atlas and a JSON skeleton, sizes the skeleton,
 * and builds the animation state and renderer. update then advances the animation and poses the
 * skeleton, and render draws it. Position changes reach the skeleton through the calcShiftX and
 * calcShiftY overrides, which copy the widget position into it.
 */
package com.talbevio.graphics.components;

import android.util.Log;

import com.talbevio.graphics.system.ResolutionFileResolver;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class Character extends Widget {
  
  SkeletonJson json;
  
  SkeletonRenderer skeletonRenderer;
  SkeletonData playerSkeletonData;
  AnimationStateData playerAnimationData;
  private TextureAtlas playerAtlas;
  private AnimationState animationState;
  Skeleton skeleton;
  
  public Character(String res){
    this(res, 0.0f);
  }
  
  public Character(String res, float expectedSize) {
    super();    
    // The atlas comes through the resolution-specific resolver, while the JSON is read from
    // internal files by its plain name.
    FileHandle handle = ResolutionFileResolver.getInstance().resolve(res + ".atlas");
    playerAtlas = new TextureAtlas(handle);
    
    json = new SkeletonJson(playerAtlas);
    
    ResolutionFileResolver.DPI dpi = ResolutionFileResolver.getInstance().getCurrentDPI();
    float mult = ResolutionFileResolver.getInstance().getDensityMult();
    
    Log.e("tiffy","char initialized res= " + res + "  expectedSize=" + expectedSize);
    
    // A positive expectedSize fits the skeleton to that height: the data is first read unscaled to
    // learn its height, so expectedSize 300 and height 600 give scale 0.5, and the data is read
    // again below with that scale. Otherwise the scale is the product of the DPI scale, the
    // widget's X scale and the density multiplier.
    if(expectedSize > 0.0f){
      SkeletonData tmpSkeletonData = json.readSkeletonData(Gdx.files.internal(res + ".json"));
      float height = tmpSkeletonData.getHeight();
      float scale = expectedSize / height;
      json.setScale(scale);
      Log.e("tiffy","char scale=" + scale + "  height=" + height);
    }else 
      json.setScale(dpi.scale * getScaleX() * mult);    
		

    playerSkeletonData = json.readSkeletonData(Gdx.files.internal(res + ".json"));

    playerAnimationData = new AnimationStateData(playerSkeletonData);
    // Sets a 0.2-second crossfade between any two animations that have no explicit mix.
    playerAnimationData.setDefaultMix(0.2f);
    
    animationState = new AnimationState(this.playerAnimationData);
    
    skeleton = new Skeleton(playerSkeletonData);
    
    skeletonRenderer = new SkeletonRenderer();
    
    skeleton.updateWorldTransform();
  }
  
  @Override
  protected void calcShiftX() {
    super.calcShiftX();
    if (skeleton != null) {
      skeleton.setX(getX());
    }
  }
  
  @Override
  protected void calcShiftY() {
  	super.calcShiftY();
  	skeleton.setY(getY());
  }


  /**
   * Plays the animation on track 0 and replaces whatever that track was playing; an unknown name
   * leaves the current animation running. The result is false in every case.
   */
  public boolean startAnimation(String aName, boolean cycled) {
    Animation anim =
        playerSkeletonData.findAnimation(aName);
    if (anim != null) {
      animationState.setAnimation(0, anim, cycled);
    }
    
    return false;
  }
  
  @Override
  public float getWidth() {
  	return playerSkeletonData.getWidth();    
  }

  public void stopAnimation() {
    // A fresh state built from the same mix data has no tracks, so later update calls no longer
    // advance the old animation.
    animationState = new AnimationState(playerAnimationData);
    animationState.apply(skeleton);
    skeleton.updateWorldTransform();
  }

  @Override
  public void render(SpriteBatch batch) {
    if (mVisible) {
      skeletonRenderer.draw(batch, skeleton);
    }
  }
  
  @Override
  public void render(SpriteBatch batch, float visScaleX, float visScaleY) {
    if(mVisible){
    	float curX = getRealX();
    	float curY = getRealY();
    	
      setX(curX + visScaleX);
      
      setY(curY + visScaleY);
      
      skeletonRenderer.draw(batch, skeleton);      
      // The offset moves only this draw.
      setX(curX);
      setY(curY);
    }
  }


  @Override
  public void update(float delta) {
    if (animationState != null) {
      // The order matters: advance time, apply the tracks to the bone pose, then update the world
      // transforms so the renderer draws the new pose.
      animationState.update(delta);
      if(skeleton != null && animationState != null ){
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();
      }
    }
  }

  public AnimationState getAnimationState() {
    return animationState;
  }

  public void setAnimationState(AnimationState animationState) {
    this.animationState = animationState;
  }

  public TextureAtlas getPlayerAtlas() {
    return playerAtlas;
  }

	public float getSceletonScale() {	  
	  return json.getScale();
  }

	public SkeletonData getPlayerSkeletonData() {
		return playerSkeletonData;
	}


  
}
