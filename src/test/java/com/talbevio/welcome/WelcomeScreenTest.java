/*
 * Robolectric tests for the welcome activity: its text, its looping background music, what tapping
 * the Enjoy button and the agreement link start, and that the first-launch event is tracked once.
 * Each test brings the activity to resumed through open() and then drives it through the
 * controller or through clicks. setUp gives every media data source shadow media info so
 * MediaPlayer can prepare and play without a real file. The music state is read from
 * MediaPlayerManager.activeMP, a static map keyed by sound type that the activity fills and
 * empties.
 */
package com.talbevio.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.talbevio.candycrush.R;
import com.talbevio.settings.Settings;
import com.talbevio.sounds.MediaPlayerManager;
import com.talbevio.sounds.SoundsType;
import com.talbevio.tutorial.TutorialViewService1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    @Before
    public void setUp() {
        // Every data source reports a duration of 1000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Not made visible: its text listener re-lays out on every pass. */
    private ActivityController<WelcomeScreen> open() {
        return Robolectric.buildActivity(WelcomeScreen.class).create().start().resume();
    }

    @Test
    public void showsItsTextAndPlaysMusicWhileShown() {
        ActivityController<WelcomeScreen> controller = open();
        TextView text = controller.get().findViewById(R.id.ccs_welcome_scr_welcome_textview);
        assertEquals("Welcome to your sweet new home screen!", text.getText().toString());
        // The player the activity registered for background music in the shared static map.
        MediaPlayer music = MediaPlayerManager.activeMP.get(SoundsType.BACKGOUND_MUSIC);
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        // Pausing the activity stops the music.
        controller.pause();
        assertTrue(!music.isPlaying());
        controller.stop().destroy();
        // Destroying the activity removes the music entry from the map.
        assertTrue(!MediaPlayerManager.activeMP.containsKey(SoundsType.BACKGOUND_MUSIC));
    }

    @Test
    public void enjoyArmsTheSetupAndOpensTheHomeChooser() {
        WelcomeScreen screen = open().get();
        screen.findViewById(R.id.button).performClick();

        // Enjoy sets the wallpaper flag in the launcher's private preferences and sets the lock
        // screen setting to 0.
        assertTrue(screen.getSharedPreferences("LauncherCustomPrefs", Context.MODE_PRIVATE).getBoolean("ShouldSetWallpaper", false));
        assertEquals(0, Settings.getLockSreen(screen));
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(TutorialViewService1.class.getName(), service.getComponent().getClassName());
        // the tutorial was armed and then started, which clears its flag
        assertTrue(!Settings.getTutorialShowStatus(screen));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // After starting the tutorial service and the home chooser, the screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void agreementOpensItsUrlWithTheSchemeAdded() {
        WelcomeScreen screen = open().get();
        screen.findViewById(R.id.ccs_welcome_scr_agr_text_view).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Compared as the full data string, so both the scheme and the path must match.
        assertEquals("http://www.talbevio.com/terms", browser.getDataString());
    }

    @Test
    public void firstLaunchIsTrackedOnce() {
        // A first instance runs through its whole lifecycle before a second opens, and the second
        // must not send the event again.
        open().pause().stop().destroy();
        open();
        // Counts the lines logged under the tag Tracker that name the first-welcome event.
        long shown = ShadowLog.getLogs().stream().filter(l -> "Tracker".equals(l.tag) && l.msg.contains("css.first.welcome.shown")).count();
        assertEquals(1, shown);
    }
}
