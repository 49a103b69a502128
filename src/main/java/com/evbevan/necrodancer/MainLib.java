/*
 * JNI bridge to the native game library, and every method here is implemented natively. Java calls
 * in with lifecycle, surface, input, account and media events. The native side answers in two
 * ways: through the instruction array that onDrawFrame returns, and through getters that
 * ResponseInstruction reads. Setters such as setRequestedLeaderboard and setRequestedFD deliver
 * asynchronous results back to the native side.
 */
package com.evbevan.necrodancer;

import android.content.Context;
import android.content.res.AssetManager;

public class MainLib
{
    /**
     * Runs once, on first use of the class, so the library is loaded before any native method is
     * invoked. If the library is missing, loadLibrary throws here.
     */
    static
    {
        System.loadLibrary("native-lib");
    }

    public static native void onSurfaceChanged(Context mContext, String internalPath, AssetManager assets, int width, int height);
    public static native void onSurfaceCreated(Context mContext, String internalPath, AssetManager assets, int width, int height);
    /**
     * The returned array is handed to ResponseInstruction.executeInstruction, where element 0
     * selects the action.
     */
    public static native int[] onDrawFrame(boolean setBackBuffer);
    public static native void onPause();
    public static native void onResume();
    public static native void onRestart();
    public static native void onStop();
    public static native void onDispatchTouchEvent(int action, int pointerId, float x, float y, boolean stylus);
    public static native void onDispatchKeyEvent(int action, int keyCode);
    public static native void onDispatchGenericMotionEvent(int action, float axis, int deviceId);
    public static native void onDispatchGamepadEvent(int press, int buttonCode, int deviceId);
    public static native void setPlayerID(String playerId);
    public static native void updateScreenSafeZones(int top, int bottom);
    public static native void setVideoPlayingState(boolean playing);
    public static native void setControllersIdList(int[] idList);
    public static native void updateMousePosition(float mouseX, float mouseY);
    public static native void setDeviceLanguage(int lang);
    public static native void setCustomSongName(String filename);
    public static native void updateText(String text);
    public static native void streamEssentiaData(boolean playing, boolean paused, float musicLength);
    public static native void setRequestedLeaderboard(String []names, String []scores, int total, int entryCount);
    public static native String getLeaderboardIdentifier();
    public static native String getLeaderboardSetIdentifier();
    public static native String getURIPath();
    /**
     * Receives -1 when the requested content could not be opened.
     */
    public static native void setRequestedFD(int fd);
    public static native String getVideoPath();
    public static native void setIsChromebook(boolean isChromebook);
    public static native void completedCloudSync();
}
