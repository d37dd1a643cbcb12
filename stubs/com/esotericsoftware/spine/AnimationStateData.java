/*
 * Stand-in for the Spine runtime (spine-libgdx fails on libGDX 1.5.5): keeps the mix time, which
 * the stand-in does not blend with.
 */
package com.esotericsoftware.spine;

public class AnimationStateData {

    final SkeletonData skeletonData;
    float defaultMix;

    public AnimationStateData(SkeletonData skeletonData) {
        this.skeletonData = skeletonData;
    }

    public void setDefaultMix(float defaultMix) {
        this.defaultMix = defaultMix;
    }
}
