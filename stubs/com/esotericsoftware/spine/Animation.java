/*
 * Stand-in for the Spine runtime (spine-libgdx fails on libGDX 1.5.5): an animation is a name
 * and a duration read from the skeleton JSON; it moves no bones.
 */
package com.esotericsoftware.spine;

public class Animation {

    final String name;
    final float duration;

    Animation(String name, float duration) {
        this.name = name;
        this.duration = duration;
    }
}
