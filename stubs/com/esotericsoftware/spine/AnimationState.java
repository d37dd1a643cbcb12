/*
 * Stand-in for the Spine runtime (spine-libgdx fails on libGDX 1.5.5): one current animation and
 * its time, looping or stopping at its end; apply hands both to the skeleton.
 */
package com.esotericsoftware.spine;

public class AnimationState {

    final AnimationStateData data;
    Animation current;
    float time;
    boolean loop;

    public AnimationState(AnimationStateData data) {
        this.data = data;
    }

    /** Only one track is kept; the track index is ignored. */
    public void setAnimation(int trackIndex, Animation animation, boolean loop) {
        current = animation;
        this.loop = loop;
        time = 0;
    }

    public void update(float delta) {
        if (current == null) return;
        time += delta;
        if (time >= current.duration) {
            time = loop && current.duration > 0 ? time % current.duration : current.duration;
        }
    }

    public void apply(Skeleton skeleton) {
        skeleton.animation = current;
        skeleton.time = time;
    }
}
