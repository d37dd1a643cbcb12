/*
 * Builds, starts and tears down MediaPlayer instances for each SoundsType, and keeps the live ones
 * in two static maps: one from type to player and one from audio session id back to type.
 * createSound gets the raw resource from SoundsType.getSoundId, sets looping from
 * SoundsType.isLoop, registers the player in both maps and prepares it. playSound starts the
 * result, while pauseMP, resumeMP and stopSound look the player up by type. A non-looping player
 * unregisters itself through its completion listener, and stopMP is the only place that removes
 * entries and releases a player, so both maps change together. Neither map has any locking.
 */
package com.talbevio.sounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.talbevio.settings.Settings;

import java.util.HashMap;

public class MediaPlayerManager {
    /**
     * Newest player created for each type; put() replaces any earlier entry for the same type.
     */
    public static HashMap<SoundsType, MediaPlayer> activeMP = new HashMap<SoundsType, MediaPlayer>();
    /**
     * Maps a player's audio session id to its type, so stopMP can find the activeMP entry to drop
     * when all it has is the MediaPlayer passed to a completion callback.
     */
    public static HashMap<Integer, SoundsType> activeSessionIdMP = new HashMap<Integer, SoundsType>();

    /**
     * Creates and at once starts a player for the type, and does nothing when createSound returns
     * null because sounds are off.
     */
    public static void playSound(Context context, SoundsType type) {
        MediaPlayer mMediaPlayer = createSound(context, type);
        if (mMediaPlayer != null)
            mMediaPlayer.start();

    }

    /**
     * Builds and registers a player for the type without starting it; a later resumeMP call for
     * the same type starts it.
     */
    public static void prepareSound(Context context, SoundsType soundsType) {
        MediaPlayer mPlayer = createSound(context, soundsType);
        if (mPlayer != null)
            try {
                mPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Passes subtype -1, which getSoundId treats as a random pick when the type's sounds come from
     * an array.
     */
    public static MediaPlayer createSound(Context context, SoundsType soundsType) {
        return createSound(context, soundsType, -1);
    }

    /**
     * Alternative builder: MediaPlayer.create both loads and prepares the player, and this variant
     * routes sound to the DTMF stream where createSound uses the system stream.
     */
    public static MediaPlayer createSound1(Context context, SoundsType soundsType, int subtype_index) {
        MediaPlayer mMediaPlayer = null;
        if (Settings.soundsAvailable(context)) {
            int id = soundsType.getSoundId(context, subtype_index);
            // A non-positive id means no resource was found, so no player is built and null is
            // returned.
            if (id > 0)
                mMediaPlayer = MediaPlayer.create(context, id);
            if (mMediaPlayer != null) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_DTMF);
                boolean loop = soundsType.isLoop(context);
                mMediaPlayer.setLooping(loop);
                if (!loop)
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopMP(mp);
                        }
                    });
                if (loop)
                    stopSound(context, soundsType);
                activeSessionIdMP.put(mMediaPlayer.getAudioSessionId(), soundsType);
                activeMP.put(soundsType, mMediaPlayer);
            }

        }
        return mMediaPlayer;
    }

    /**
     * Returns null when sounds are off; no player is built then.
     */
    public static MediaPlayer createSound(Context context, SoundsType soundsType, int subtype_index) {
        // Forces the audio mode back to normal on every call, even when sounds are off.
        AudioManager audioManager = (AudioManager) (context.getSystemService(Context.AUDIO_SERVICE));
        audioManager.setMode(AudioManager.MODE_NORMAL);

        MediaPlayer mMediaPlayer = null;

        if (Settings.soundsAvailable(context)) {
            // Built with the constructor and setDataSource so the stream type can be set before
            // prepare(), as MediaPlayer requires.
            mMediaPlayer = new MediaPlayer();
            try {
                int id = soundsType.getSoundId(context, subtype_index);
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(id);
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // setDataSource leaves the descriptor to the caller, who may close it once that
                // call returns.
                afd.close();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);

                if (mMediaPlayer != null) {
                    boolean loop = soundsType.isLoop(context);
                    mMediaPlayer.setLooping(loop);
                    if (!loop)
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopMP(mp);
                            }
                        });
                    // A looping player of this type still registered is stopped first, or it
                    // would keep playing out of reach.
                    if (loop)
                        stopSound(context, soundsType);
                    // Both maps are filled before prepare(), so stopSound can still reach this
                    // player if prepare then throws.
                    activeSessionIdMP.put(mMediaPlayer.getAudioSessionId(), soundsType);
                    activeMP.put(soundsType, mMediaPlayer);
                }
                mMediaPlayer.prepare();
            } catch (Exception e) {
                // Failures are only printed, so the caller can get back a player that was never
                // prepared.
                e.printStackTrace();
            }

        }
        return mMediaPlayer;
    }

    /**
     * Drops the player from both maps, then stops, resets and releases it; a released player
     * cannot be used again, so it must not stay reachable through activeMP.
     */
    private static void stopMP(MediaPlayer mp) {
        SoundsType type = activeSessionIdMP.get(mp.getAudioSessionId());
        if (type != null) {
            activeSessionIdMP.remove(mp.getAudioSessionId());
            activeMP.remove(type);
        }
        if (mp != null) {
            mp.stop();
            mp.reset();
            mp.release();
        }
    }

    /**
     * Only a player that is playing gets paused; a registered player that was never started is
     * left as it is.
     */
    public static void pauseMP(Context context, SoundsType soundsType) {
        MediaPlayer mMediaPlayer = activeMP.get(soundsType);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    /**
     * Starts the player registered for the type, whether it was paused or never started.
     */
    public static void resumeMP(Context context, SoundsType soundsType) {
        MediaPlayer mMediaPlayer = activeMP.get(soundsType);
        if (mMediaPlayer != null)
            mMediaPlayer.start();
    }

    /**
     * Stops and releases the type's current player through stopMP, which also removes it from both
     * maps; does nothing when no player is registered.
     */
    public static void stopSound(Context context, SoundsType soundsType) {
        MediaPlayer mMediaPlayer = activeMP.get(soundsType);
        if (mMediaPlayer != null) {
            stopMP(mMediaPlayer);
        }
    }

    /**
     * Logs the current and maximum volume of seven audio streams and returns 0; the context only
     * supplies the AudioManager.
     */
    public static int getVolume(Context context) {
        AudioManager audioManager = (AudioManager) (context.getSystemService(Context.AUDIO_SERVICE));
        if (audioManager != null) {
            Log.i("sounds", "======================= ");
            Log.i("sounds", "STREAM_MUSIC volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " max v " + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            Log.i("sounds", "STREAM_RING volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_RING) + " max v " + audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
            Log.i("sounds", "STREAM_ALARM volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_ALARM) + " max v " + audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            Log.i("sounds", "STREAM_NOTIFICATION volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) + " max v " + audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
            Log.i("sounds", "STREAM_SYSTEM volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) + " max v " + audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
            Log.i("sounds", "STREAM_VOICE_CALL volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + " max v " + audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
            Log.i("sounds", "STREAM_DTMF volume_level " + audioManager.getStreamVolume(AudioManager.STREAM_DTMF) + " max v " + audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF));
            Log.i("sounds", "======================= ");
        }
        return 0;
    }
}
