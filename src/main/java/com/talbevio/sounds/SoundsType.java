/*
 * Lists the app's sound events and maps each one to a raw audio resource and a loop flag, through
 * resources whose keys are built from the constant's name. getSoundId reads a resource named after
 * the constant to learn whether its sound is a single name or an array of names, then turns the
 * chosen name into a raw resource id. isLoop reads a boolean keyed by the name plus a loop suffix.
 * MediaPlayerManager calls both when it builds a player.
 */
package com.talbevio.sounds;

import android.content.Context;
import android.util.Log;
import android.util.ResourcesUtils;

import java.util.Random;

public enum SoundsType implements ISoundsType {
    LOCKSCREEN_INPUT_CORRECT,
    LOCKSCREEN_INPUT_INCORRECT,
    LOCKSCREEN_TAP_ON_DOT,
    LOCKSCREEN_INPUT_SUCCESS,
    LOCKSCREEN_UNLOCK_COMPLETE,
    BUTTON_TOUCK,
    BUTTON_CLICK,
    BACKGOUND_MUSIC;

    /**
     * Returns 0 when any lookup fails. Example: if BUTTON_CLICK maps to "array", the names come
     * from BUTTON_CLICK_array, and subsoundId 2 picks the third entry.
     */
    @Override
    public int getSoundId(Context context, int subsoundId) {
        long start = System.currentTimeMillis();
        int soundResId = 0;
        String resType = ResourcesUtils.getResStringByStrId(context, name());
        if (resType != null) {
            // A single sound: its raw resource name is stored under the constant name plus "_str".
            if ("str".equals(resType)) {
                String soundName = ResourcesUtils.getResStringByStrId(context, name() + "_" + resType);
                if (soundName != null) {
                    soundResId = ResourcesUtils.getRawResId(context, soundName);
                }

            } else if ("array".equals(resType)) {
                String[] sound = ResourcesUtils.getResStringArrayByStrId(context, name() + "_" + resType);
                if (sound != null && sound.length > 0) {
                    int index = subsoundId;
                    // -1 picks a random sound from the array
                    if (index == -1) {
                        Random rnd = new Random();
                        // nextInt(length) yields 0 to length-1, e.g. 0, 1 or 2 for a three-entry
                        // array.
                        index = rnd.nextInt(sound.length);
                    }
                    soundResId = ResourcesUtils.getRawResId(context, sound[index]);
                }
            }
        }
        // Logs the resolved id and how many milliseconds the lookup took.
        Log.i("Player", "getSoundId " + name() + " " + soundResId + " time " + (System.currentTimeMillis() - start));
        return soundResId;
    }

    /**
     * Reads a boolean resource keyed by the constant name plus "_loop", e.g. BACKGOUND_MUSIC_loop.
     */
    @Override
    public boolean isLoop(Context context) {
        return ResourcesUtils.getBoolValue(context, name() + "_loop");
    }
}
