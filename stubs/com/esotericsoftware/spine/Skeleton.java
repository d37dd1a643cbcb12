/*
 * Stand-in for the Spine runtime (spine-libgdx fails on libGDX 1.5.5): a position plus the
 * animation and time last applied; it has no bones.
 */
package com.esotericsoftware.spine;

public class Skeleton {

    final SkeletonData data;
    float x, y;
    Animation animation;
    float time;

    public Skeleton(SkeletonData data) {
        this.data = data;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    /** No bones to transform. */
    public void updateWorldTransform() {
    }
}
