/*
 * Stand-in for the Spine runtime (spine-libgdx fails on libGDX 1.5.5): reads the skeleton size
 * and the animation names and durations from a skeleton JSON; the atlas's first region is what
 * gets drawn.
 */
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class SkeletonJson {

    private final TextureAtlas atlas;
    private float scale = 1;

    public SkeletonJson(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public SkeletonData readSkeletonData(FileHandle file) {
        JsonValue root = new JsonReader().parse(file);
        TextureRegion region = atlas != null && atlas.getRegions().size > 0 ? atlas.getRegions().first() : null;
        SkeletonData data = new SkeletonData(region, scale);
        JsonValue skeleton = root.get("skeleton");
        if (skeleton != null) {
            data.width = skeleton.getFloat("width", 0);
            data.height = skeleton.getFloat("height", 0);
        }
        JsonValue animations = root.get("animations");
        if (animations != null) {
            for (JsonValue anim = animations.child; anim != null; anim = anim.next) {
                data.animations.add(new Animation(anim.name, lastTime(anim)));
            }
        }
        return data;
    }

    /** The latest key "time" anywhere in the animation's timelines. */
    private static float lastTime(JsonValue value) {
        float max = 0;
        for (JsonValue child = value.child; child != null; child = child.next) {
            if ("time".equals(child.name) && child.isNumber()) {
                max = Math.max(max, child.asFloat());
            } else {
                max = Math.max(max, lastTime(child));
            }
        }
        return max;
    }
}
