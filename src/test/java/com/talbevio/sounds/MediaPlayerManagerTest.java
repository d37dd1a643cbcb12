/*
 * Checks MediaPlayerManager's static player map activeMP and how the sound setting gates it. It
 * also checks resource lookups by name through SoundsType and ResourcesUtils. setUp gives every
 * data source fake media info so that ShadowMediaPlayer can prepare and play it. It also empties
 * activeMP, which is static and would otherwise keep players from an earlier test.
 */
package com.talbevio.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.ResourcesUtils;

import com.talbevio.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // MediaInfo(1000, 0) gives each source a duration of 1000 ms and a preparation delay of 0
        // ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayerManager.activeMP.clear();
    }

    @Test
    public void playsOnlyWhileTheSoundSettingIsOn() {
        // Sound is on by default here, so playSound registers a playing, non-looping player under
        // BUTTON_CLICK.
        MediaPlayerManager.playSound(context, SoundsType.BUTTON_CLICK);
        assertTrue(MediaPlayerManager.activeMP.get(SoundsType.BUTTON_CLICK).isPlaying());
        assertFalse(MediaPlayerManager.activeMP.get(SoundsType.BUTTON_CLICK).isLooping());

        // off: the welcome screen's music is made and resumed, but no player is built or registered
        Settings.setSoundsSwitcher(context, false);
        // With the switch off, createSound returns null and resumeMP leaves no BACKGOUND_MUSIC
        // entry in activeMP.
        assertNull(MediaPlayerManager.createSound(context, SoundsType.BACKGOUND_MUSIC));
        MediaPlayerManager.resumeMP(context, SoundsType.BACKGOUND_MUSIC);
        assertNull(MediaPlayerManager.activeMP.get(SoundsType.BACKGOUND_MUSIC));
    }

    @Test
    public void loopingMusicMadeAgainStopsTheEarlierPlayer() {
        MediaPlayer first = MediaPlayerManager.createSound(context, SoundsType.BACKGOUND_MUSIC);
        MediaPlayerManager.resumeMP(context, SoundsType.BACKGOUND_MUSIC);
        // Creating the looping music a second time must release the first player, which
        // ShadowMediaPlayer reports as state END.
        MediaPlayerManager.createSound(context, SoundsType.BACKGOUND_MUSIC);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void soundNamesResolveThroughTheirResources() {
        // Passing -1 still resolves BUTTON_TOUCK to the raw resource named button_touch.
        assertEquals(ResourcesUtils.getRawResId(context, "button_touch"), SoundsType.BUTTON_TOUCK.getSoundId(context, -1));
        assertTrue(SoundsType.BACKGOUND_MUSIC.isLoop(context));
        assertFalse(SoundsType.BUTTON_TOUCK.isLoop(context));
    }

    @Test
    public void missingNamesGiveEmptyAnswers() {
        // Unknown names give null, 0 or false rather than throwing.
        assertNull(ResourcesUtils.getResStringByStrId(context, "no_such_string"));
        assertNull(ResourcesUtils.getResStringArrayByStrId(context, "no_such_array"));
        assertEquals(0, ResourcesUtils.getRawResId(context, "no_such_sound"));
        assertEquals(0, ResourcesUtils.getLayoutResId(context, "no_such_layout"));
        assertFalse(ResourcesUtils.getBoolValue(context, "no_such_bool"));
    }
}
