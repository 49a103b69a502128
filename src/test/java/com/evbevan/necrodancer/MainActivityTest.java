/*
 * Checks MainActivity's wiring to the engine: the statics and views after start, and the
 * renderer's surface and frame calls. It also checks lifecycle forwarding, touches, keys, gamepad,
 * joystick, mouse and typed text, and the device language and platform feature sent at start.
 * Finally it covers the sign-in paths that set the player and pull the save.
 */
package com.evbevan.necrodancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class MainActivityTest extends GameTest
{
    @Test
    public void startShowsTheGameAndRunsOneInstructionAFrame()
    {
        start(null);
        assertSame(main, MainActivity.self);
        assertSame(main, MainActivity.mContext);
        assertSame(main.getAssets(), MainActivity.mAssetManager);
        assertNotNull(main.findViewById(R.id.edt));
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(MainActivity.view, "mRenderer");
        assertTrue(renderer instanceof BlitRenderer);

        renderer.onSurfaceChanged(null, 800, 480);
        // The last call's final arguments are the files directory, the asset manager and the new
        // 800 by 480 size.
        assertTrue(ShadowMainLib.calls.get(ShadowMainLib.calls.size() - 1).endsWith(main.getFilesDir().getAbsolutePath() + ", " + main.getAssets() + ", 800, 480)"));
        // Two instructions are queued but only one frame is drawn, so only the first, {16, 0}, is
        // taken; its 0 leaves the preference false while {16, 1} still waits.
        ShadowMainLib.instructions.add(new int[] {16, 0});
        frame(16, 1);
        // true is the default when the key is unset, so reading false proves the value was
        // written.
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).getBoolean(unnamed.StringDecoder.decode(1333), true));
        assertEquals(1, ShadowMainLib.instructions.size());
    }

    @Test
    public void lifecycleReachesTheEngine()
    {
        start(null);
        controller.pause().stop().restart().start().resume();
        assertTrue(ShadowMainLib.calls.containsAll(Arrays.asList("onPause()", "onStop()", "onRestart()", "onResume()")));
        // The comparison uses the last onResume, because start's own resume recorded one earlier.
        assertTrue(ShadowMainLib.calls.indexOf("onRestart()") < ShadowMainLib.calls.lastIndexOf("onResume()"));
    }

    private static MotionEvent touch(int action, int... pointerIds)
    {
        // One event is built with a pointer per id, each at x = 10 × id and y = 20, so id 4 sits
        // at (40, 20).
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerIds.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerIds.length];
        for (int i = 0; i < pointerIds.length; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = pointerIds[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 * pointerIds[i];
            coords[i].y = 20;
        }
        return MotionEvent.obtain(0, 0, action, pointerIds.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void touchesReachTheEngineWithTheirCodes()
    {
        start(null);
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 4));
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 4));
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 4));
        // The engine's codes differ from MotionEvent's: down (0) arrives as 1, move (2) as 3 and
        // up (1) as 2.
        assertEquals(Arrays.asList("onDispatchTouchEvent(1, 4, 40.0, 20.0, false)", "onDispatchTouchEvent(3, 4, 40.0, 20.0, false)", "onDispatchTouchEvent(2, 4, 40.0, 20.0, false)"),
                ShadowMainLib.calls.subList(ShadowMainLib.calls.size() - 3, ShadowMainLib.calls.size()));
    }

    @Test
    public void secondFingerReportsItsOwnIdAndCancelIsConsumed()
    {
        start(null);
        ShadowMainLib.calls.clear();
        BlitView view = MainActivity.view;
        // Pointer index 1 is packed into the action's index bits, so the report names pointer id 9
        // at x 90, not the first finger.
        assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 4, 9)));
        assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 4, 9)));
        // Cancel is consumed (true) but sends nothing, so the list holds only the two pointer
        // calls.
        assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 4)));
        assertEquals(Arrays.asList("onDispatchTouchEvent(1, 9, 90.0, 20.0, false)", "onDispatchTouchEvent(2, 9, 90.0, 20.0, false)"), ShadowMainLib.calls);
    }

    @Test
    public void keysGamepadJoystickMouseAndControllersReachTheEngine()
    {
        start(null);
        // The test device has no controllers at start, so the first list is empty.
        assertTrue(received("setControllersIdList([])"));
        InputDevice pad = new InputDevice.Builder().setId(7).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
        shadowOf((InputManager) app.getSystemService(Context.INPUT_SERVICE)).addInputDevice(pad);
        main.onInputDeviceAdded(7);
        // Once the device exists, the rebuilt list holds its id.
        assertTrue(received("setControllersIdList([7])"));

        main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        // KEYCODE_BUTTON_A is 96, and the gamepad path turns ACTION_DOWN into 1; SPACE is 62, and
        // the plain path keeps ACTION_UP's raw value 1.
        assertTrue(received("onDispatchGamepadEvent(1, 96, 7)"));
        assertTrue(received("onDispatchKeyEvent(1, 62)"));
        // The gamepad key must not also reach the plain key path, where its down would be sent as
        // 0.
        assertFalse(received("onDispatchKeyEvent(0, 96)"));

        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        // Device 7 declares a joystick range for AXIS_X, whose axis number is 0, so the engine
        // sees axis 0 at 0.5.
        main.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0));
        assertTrue(received("onDispatchGenericMotionEvent(0, 0.5, 7)"));
        MotionEvent mouse = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 3, 4, 0);
        // Without the mouse source the event would miss the mouse branch.
        mouse.setSource(InputDevice.SOURCE_MOUSE);
        main.dispatchGenericMotionEvent(mouse);
        assertTrue(received("updateMousePosition(3.0, 4.0)"));

        ((EditText) main.findViewById(R.id.edt)).append("hi");
        assertTrue(received("updateText(hi)"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void deviceFactsReachTheEngine()
    {
        start(null);
        // The "fr" qualifier makes French the first locale, and its enum number is 3.
        assertTrue(received("setDeviceLanguage(3)"));
        assertTrue(received("setIsChromebook(false)"));
        assertTrue(received("updateScreenSafeZones(0, 0)"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void traditionalChineseAndChromebook()
    {
        // The feature is declared before start because onCreate reads it.
        shadowOf(app.getPackageManager()).setSystemFeature("org.chromium.arc.device_management", true);
        start(null);
        // zh-rTW has no Hant script but a listed region, so it is traditional Chinese, number 6.
        assertTrue(received("setDeviceLanguage(6)"));
        assertTrue(received("setIsChromebook(true)"));
    }

    @Test
    public void silentSignInSetsThePlayerAndPullsTheSave()
    {
        start("ann@example.com");
        assertEquals("ann@example.com", MainActivity.signedInAccountId);
        int player = ShadowMainLib.calls.indexOf("setPlayerID(ann@example.com)");
        // The player is set before the pull completes.
        assertTrue(player >= 0 && player < ShadowMainLib.calls.indexOf("completedCloudSync()"));
        // The pull leaves a save at save_data + account name + str98 even though the cloud started
        // empty.
        assertTrue(main.getFileStreamPath("save_dataann@example.comstr98").exists());
    }

    @Test
    public void failedSignInShowsTheSignInScreenUntilAPlayerIsChosen()
    {
        start(null);
        // With no account on the device, silent sign-in fails and the sign-in screen is started.
        ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.RC_SIGN_IN, screen.requestCode);
        shadowOf(main).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancel doesn't end sign-in; another sign-in screen follows.
        screen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.RC_SIGN_IN, screen.requestCode);
        // Answering with an account name extra signs that player in.
        shadowOf(main).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bo@example.com"));
        idle();
        assertTrue(received("setPlayerID(bo@example.com)"));
        assertTrue(received("completedCloudSync()"));
    }
}
