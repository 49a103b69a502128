/*
 * Checks what the app does for engine instructions drawn through frame. That covers screens
 * started for result with their request codes, achievement unlocks, and the video screen's play,
 * pause, stop and end. It also covers the song picker's answer and the file descriptor reported
 * for a URI that can't be opened.
 */
package com.evbevan.necrodancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.game.necrodancer.VideoIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

public class InstructionsTest extends GameTest
{
    /** The screen started last: Robolectric hands out the newest first. */
    private ShadowActivity.IntentForResult lastScreen()
    {
        // Each call takes the screen off Robolectric's list, so two calls never return the same
        // screen.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void leaderboardsAndAchievementsScreensOpen()
    {
        start("l1");
        frame(1);
        // Instruction 1 starts the screen with request code 9002, and instruction 4 starts the one
        // with 9003.
        assertEquals(9002, lastScreen().requestCode);
        frame(4);
        assertEquals(9003, lastScreen().requestCode);
    }

    @Test
    public void unlockTakesTheAchievementByNumberAndIgnoresUnknownOnes()
    {
        start("a1");
        frame(5, 3);
        // 99 matches no achievement, so it adds nothing and throws nothing; the list holds only
        // the one unlocked by 3.
        frame(5, 99);
        frame(4);
        // The achievements screen's intent carries the unlocked names in its "unlocked" extra.
        assertEquals(Arrays.asList(main.getString(R.string.ACH_KILL_SHOPKEEPER)), lastScreen().intent.getStringArrayListExtra("unlocked"));
    }

    @Test
    public void videoPlaysPausesAndClosesBackToTheGame()
    {
        start(null);
        // The path is set before the instruction so the video screen's intent carries it.
        ShadowMainLib.videoPath = "/videos/intro.mp4";
        frame(9, 1);
        ShadowActivity.IntentForResult screen = lastScreen();
        assertEquals(VideoIntent.class.getName(), screen.intent.getComponent().getClassName());
        assertTrue(MainActivity.showingVideo);
        // The video screen is built from the started intent; its content view's first child is the
        // VideoView being checked.
        ActivityController<VideoIntent> video = Robolectric.buildActivity(VideoIntent.class, screen.intent).setup();
        ShadowVideoView player = shadowOf((VideoView) ((ViewGroup) video.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("/videos/intro.mp4", player.getVideoPath());
        assertTrue(received("setVideoPlayingState(true)"));

        // Pause and stop reach the screen through VideoIntent.self and are posted to its UI
        // thread; frame idles the looper, so that work has run before the asserts.
        frame(10);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertTrue(received("setVideoPlayingState(false)"));
        frame(11);
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertTrue(video.get().isFinishing());
        // Destroying the screen clears self, so a later pause or stop can't reach a closed screen.
        video.pause().stop().destroy();
        assertNull(VideoIntent.self);
        // The main activity lowers showingVideo only once the result arrives, here a cancel.
        shadowOf(main).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertFalse(MainActivity.showingVideo);
    }

    @Test
    public void videoClosesAtItsEnd()
    {
        start(null);
        frame(9, 0);
        ActivityController<VideoIntent> video = Robolectric.buildActivity(VideoIntent.class, lastScreen().intent).setup();
        assertSame(video.get(), VideoIntent.self);
        // Clearing here lets the assertion demand that completion makes exactly one engine call.
        ShadowMainLib.calls.clear();
        shadowOf((VideoView) ((ViewGroup) video.get().findViewById(android.R.id.content)).getChildAt(0)).getOnCompletionListener().onCompletion(null);
        assertTrue(video.get().isFinishing());
        assertEquals(Arrays.asList("setVideoPlayingState(false)"), ShadowMainLib.calls);
    }

    @Test
    public void pickedSongIsKeptAndHandedToTheEngine()
    {
        start(null);
        frame(14);
        ShadowActivity.IntentForResult picker = lastScreen();
        assertEquals(MainActivity.RC_PICK_FILE, picker.requestCode);
        Uri song = Uri.parse("content://songs/1");
        // A cancel is ignored: no name reaches the engine and no permission is kept.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertFalse(received("setCustomSongName(content://songs/1)"));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(song));
        assertTrue(received("setCustomSongName(content://songs/1)"));
        assertEquals(song, main.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void requestedFdIsMinusOneWhenTheUriCannotBeOpened()
    {
        start(null);
        ShadowMainLib.uriPath = "content://songs/missing";
        frame(15);
        // Going by the test's name, -1 is what the engine gets when the URI can't be opened.
        assertTrue(received("setRequestedFD(-1)"));
    }
}
