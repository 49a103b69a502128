// Stand-in for the native engine (native-lib), which is not part of these sources: a Robolectric
// shadow of MainLib, registered in robolectric.properties, so that loadLibrary is skipped. It prints
// each call it receives (and keeps it in calls), hands out from onDrawFrame the instructions that it
// is given, in order (then {0}), and returns from its getters what it is given.
package com.evbevan.necrodancer;

import android.content.Context;
import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/**
 * Each replaced engine method does no engine work: it only logs itself through call, and
 * onDrawFrame and the four getters hand back the queued arrays and static strings that a test has
 * set. call turns the argument list into text with Arrays.deepToString and swaps only the outer
 * brackets for parentheses, so a key event with 0 and 4 is logged as "onDispatchKeyEvent(0, 4)",
 * while an int array argument keeps its brackets inside. Robolectric runs the reset method between
 * tests, which empties the queue and the log and puts all four strings back to empty.
 */
@Implements(MainLib.class)
public class ShadowMainLib
{
    public static final Queue<int[]> instructions = new ArrayDeque<>();
    public static final List<String> calls = new ArrayList<>();
    public static String leaderboardIdentifier = "";
    public static String leaderboardSetIdentifier = "";
    public static String videoPath = "";
    public static String uriPath = "";

    @Resetter
    public static void reset()
    {
        instructions.clear();
        calls.clear();
        leaderboardIdentifier = leaderboardSetIdentifier = videoPath = uriPath = "";
    }

    private static void call(String name, Object... args)
    {
        String call = name + Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)");
        calls.add(call);
        System.out.println("engine: " + call);
    }

    @Implementation
    protected static void onSurfaceChanged(Context mContext, String internalPath, AssetManager assets, int width, int height)
    {
        call("onSurfaceChanged", mContext, internalPath, assets, width, height);
    }

    @Implementation
    protected static void onSurfaceCreated(Context mContext, String internalPath, AssetManager assets, int width, int height)
    {
        call("onSurfaceCreated", mContext, internalPath, assets, width, height);
    }

    @Implementation
    protected static int[] onDrawFrame(boolean setBackBuffer)
    {
        call("onDrawFrame", setBackBuffer);
        return instructions.isEmpty() ? new int[] {0} : instructions.poll();
    }

    @Implementation
    protected static void onPause()
    {
        call("onPause");
    }

    @Implementation
    protected static void onResume()
    {
        call("onResume");
    }

    @Implementation
    protected static void onRestart()
    {
        call("onRestart");
    }

    @Implementation
    protected static void onStop()
    {
        call("onStop");
    }

    @Implementation
    protected static void onDispatchTouchEvent(int action, int pointerId, float x, float y, boolean stylus)
    {
        call("onDispatchTouchEvent", action, pointerId, x, y, stylus);
    }

    @Implementation
    protected static void onDispatchKeyEvent(int action, int keyCode)
    {
        call("onDispatchKeyEvent", action, keyCode);
    }

    @Implementation
    protected static void onDispatchGenericMotionEvent(int action, float axis, int deviceId)
    {
        call("onDispatchGenericMotionEvent", action, axis, deviceId);
    }

    @Implementation
    protected static void onDispatchGamepadEvent(int press, int buttonCode, int deviceId)
    {
        call("onDispatchGamepadEvent", press, buttonCode, deviceId);
    }

    @Implementation
    protected static void setPlayerID(String playerId)
    {
        call("setPlayerID", playerId);
    }

    @Implementation
    protected static void updateScreenSafeZones(int top, int bottom)
    {
        call("updateScreenSafeZones", top, bottom);
    }

    @Implementation
    protected static void setVideoPlayingState(boolean playing)
    {
        call("setVideoPlayingState", playing);
    }

    @Implementation
    protected static void setControllersIdList(int[] idList)
    {
        call("setControllersIdList", idList);
    }

    @Implementation
    protected static void updateMousePosition(float mouseX, float mouseY)
    {
        call("updateMousePosition", mouseX, mouseY);
    }

    @Implementation
    protected static void setDeviceLanguage(int lang)
    {
        call("setDeviceLanguage", lang);
    }

    @Implementation
    protected static void setCustomSongName(String filename)
    {
        call("setCustomSongName", filename);
    }

    @Implementation
    protected static void updateText(String text)
    {
        call("updateText", text);
    }

    @Implementation
    protected static void streamEssentiaData(boolean playing, boolean paused, float musicLength)
    {
        call("streamEssentiaData", playing, paused, musicLength);
    }

    @Implementation
    protected static void setRequestedLeaderboard(String[] names, String[] scores, int total, int entryCount)
    {
        call("setRequestedLeaderboard", names, scores, total, entryCount);
    }

    @Implementation
    protected static String getLeaderboardIdentifier()
    {
        call("getLeaderboardIdentifier");
        return leaderboardIdentifier;
    }

    @Implementation
    protected static String getLeaderboardSetIdentifier()
    {
        call("getLeaderboardSetIdentifier");
        return leaderboardSetIdentifier;
    }

    @Implementation
    protected static String getURIPath()
    {
        call("getURIPath");
        return uriPath;
    }

    @Implementation
    protected static void setRequestedFD(int fd)
    {
        call("setRequestedFD", fd);
    }

    @Implementation
    protected static String getVideoPath()
    {
        call("getVideoPath");
        return videoPath;
    }

    @Implementation
    protected static void setIsChromebook(boolean isChromebook)
    {
        call("setIsChromebook", isChromebook);
    }

    @Implementation
    protected static void completedCloudSync()
    {
        call("completedCloudSync");
    }
}
