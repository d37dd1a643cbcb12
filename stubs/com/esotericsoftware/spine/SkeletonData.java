/*
 * Stand-in for the Spine runtime (spine-libgdx fails on libGDX 1.5.5): the skeleton's size, its
 * animations and the region drawn for it at the scale it was read with.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class SkeletonData {

    float width, height;
    final Array<Animation> animations = new Array<Animation>();
    final TextureRegion region;
    final float scale;

    SkeletonData(TextureRegion region, float scale) {
        this.region = region;
        this.scale = scale;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Null when there is no animation of that name. */
    public Animation findAnimation(String animationName) {
        for (Animation animation : animations) {
            if (animation.name.equals(animationName)) return animation;
        }
        return null;
    }
}
