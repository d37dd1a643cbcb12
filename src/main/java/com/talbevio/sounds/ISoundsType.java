/*
 * Maps a sub-sound id to a sound id and tells whether the sound loops.
 */
package com.talbevio.sounds;

import android.content.Context;

public interface ISoundsType {

    int getSoundId(Context context, int subsoundId);

    boolean isLoop(Context context);
}
