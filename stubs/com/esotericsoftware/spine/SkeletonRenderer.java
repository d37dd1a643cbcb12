/*
 * Stand-in for the Spine runtime (spine-libgdx fails on libGDX 1.5.5): draws the skeleton's atlas
 * region at the skeleton's position, at the skeleton's size times the scale it was read with.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.Batch;

public class SkeletonRenderer {

    public void draw(Batch batch, Skeleton skeleton) {
        SkeletonData data = skeleton.data;
        if (data.region == null) return;
        batch.draw(data.region, skeleton.x, skeleton.y, data.width * data.scale, data.height * data.scale);
    }
}
