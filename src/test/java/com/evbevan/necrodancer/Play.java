/*
 * Replays a script against the game. Each nonblank, non-# line is split into words, checked
 * against its action's minimum word count and run by run; then the looper is idled and afterStep
 * records any screens started for result. Those screens wait newest-first in a stack that answer
 * and open take from. The open video screen's controller lives in video until the screen finishes
 * and its result is delivered to MainActivity. An unreadable line is skipped with a message, and
 * an exception from the app is printed before the script moves on to its next line.
 */
package com.evbevan.necrodancer;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.game.necrodancer.VideoIntent;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command: runs the game under Robolectric, its host here, from the input file named by
 * -Dinput, one action a line (see the README), and plays the rest of the host: the GL thread, the
 * user and the device, the services' earlier state, and the apps that answer startActivityForResult.
 * It prints the app's log, what the engine stand-in receives and what the app starts.
 */
public class Play extends GameTest
{
    /**
     * Taken from the view at "start"; frame draws through it, so frame must come after start.
     */
    private GLSurfaceView.Renderer renderer;
    /**
     * This deque is used as a stack, so its head is the screen started most recently.
     */
    private final Deque<ShadowActivity.IntentForResult> screens = new ArrayDeque<>();
    /**
     * Non-null only while a video screen is open; end and afterStep read it.
     */
    private ActivityController<VideoIntent> video;
    /**
     * The intent the video screen was started with, needed later to deliver its result to the main
     * activity.
     */
    private Intent videoRequest;

    /** A line that cannot be read. */
    private static class Unreadable extends RuntimeException
    {
        Unreadable(String why)
        {
            super(why);
        }
    }

    @Test
    public void play() throws Exception
    {
        // Sends the app's log to standard output alongside the printed steps.
        ShadowLog.stream = System.out;
        // -Dinput overrides the bundled example script.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("input", "src/test/java/com/evbevan/necrodancer/play-example.txt")));
        // n counts from 1 so the messages name the file's own line numbers.
        for (int n = 1; n <= lines.size(); n++)
        {
            String line = lines.get(n - 1).trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            try
            {
                // Splitting on runs of whitespace allows any spacing between words, and the
                // untouched line goes along so free text can keep its spacing.
                run(line.split("\\s+"), line);
                // Lets callbacks posted by the step, such as sign-in results, finish before the
                // next line.
                idle();
                afterStep();
            }
            catch (Unreadable e)
            {
                System.out.println("line " + n + " cannot be read (" + e.getMessage() + "), skipped: " + line);
            }
            catch (Exception e)
            {
                System.out.println("line " + n + ": the app threw " + e);
            }
        }
    }

    private static long number(String s)
    {
        try
        {
            return Long.parseLong(s);
        }
        catch (NumberFormatException e)
        {
            // Turning a parse failure into Unreadable reports the line as unreadable rather than
            // as an app error.
            throw new Unreadable("not a number: " + s);
        }
    }

    private static float decimal(String s)
    {
        try
        {
            return Float.parseFloat(s);
        }
        catch (NumberFormatException e)
        {
            throw new Unreadable("not a number: " + s);
        }
    }

    /**
     * Returns the text after the first words words with its inner spacing kept, so rest("type
     * hello  world", 1) gives "hello  world"; too few words give "".
     */
    private static String rest(String line, int words)
    {
        String[] parts = line.split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private MainActivity main()
    {
        // Actions that need a running activity are skipped with a clear reason before they touch
        // null state.
        if (main == null)
            throw new Unreadable("the game has not started");
        return main;
    }

    /** How many words each action takes at least. */
    private static final Map<String, Integer> WORDS = new HashMap<>();
    /**
     * The counts include the action word itself, and extra words are allowed; "touch down 4 1.5"
     * has 4 of touch's 5 and is rejected.
     */
    static
    {
        for (String action : new String[] {"start", "frame", "pause", "resume", "stop", "restart", "open", "end", "files"})
            WORDS.put(action, 1);
        for (String action : new String[] {"instruction", "leaderboard", "leaderboardset", "videopath", "uripath", "type", "answer", "controller", "account", "showcloud"})
            WORDS.put(action, 2);
        for (String action : new String[] {"key", "mouse", "joystick"})
            WORDS.put(action, 3);
        for (String action : new String[] {"gamepad", "cloud", "conflict", "file", "score"})
            WORDS.put(action, 4);
        WORDS.put("touch", 5);
    }

    private void run(String[] w, String line) throws Exception
    {
        if (!WORDS.containsKey(w[0]))
            throw new Unreadable("unknown action " + w[0]);
        if (w.length < WORDS.get(w[0]))
            throw new Unreadable("too few words");
        switch (w[0])
        {
            // The engine's side
            case "instruction":
                // Every word after the action is one number of the instruction, so "instruction 5
                // 3" queues {5, 3}; each long is cast to int.
                int[] instruction = new int[w.length - 1];
                for (int i = 1; i < w.length; i++)
                    instruction[i - 1] = (int) number(w[i]);
                ShadowMainLib.instructions.add(instruction);
                break;
            case "leaderboard": ShadowMainLib.leaderboardIdentifier = rest(line, 1); break;
            case "leaderboardset": ShadowMainLib.leaderboardSetIdentifier = rest(line, 1); break;
            case "videopath": ShadowMainLib.videoPath = rest(line, 1); break;
            // {files} lets a script name a file in the app's private directory without knowing its
            // path.
            case "uripath": ShadowMainLib.uriPath = rest(line, 1).replace("{files}", app.getFilesDir().getPath()); break;
            // The host's side: the activity's life and the GL thread
            case "start":
                // No account is added here; an "account" line before this one sets the player.
                start(null);
                renderer = ReflectionHelpers.getField(MainActivity.view, "mRenderer");
                // The surface callbacks run once here, as the GL thread would run them before its
                // first frame, using the view's current size.
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, MainActivity.view.getWidth(), MainActivity.view.getHeight());
                break;
            // main() throws for a script that hasn't started, so renderer is never read before it
            // is set.
            case "frame": main(); renderer.onDrawFrame(null); break;
            case "pause": main(); controller.pause(); break;
            case "resume": main(); controller.resume(); break;
            case "stop": main(); controller.stop(); break;
            // A restart runs onRestart and then onStart; resume needs its own line.
            case "restart": main(); controller.restart().start(); break;
            // The user's and the device's side
            case "touch": touch(w[1], (int) number(w[2]), decimal(w[3]), decimal(w[4])); break;
            case "key": main().dispatchKeyEvent(new KeyEvent(action(w[1]), keyCode(w[2]))); break;
            case "gamepad":
                // w[3] is the device id, and the gamepad source sends the event down
                // MainActivity's gamepad path.
                main().dispatchKeyEvent(new KeyEvent(0, 0, action(w[1]), keyCode(w[2]), 0, 0, (int) number(w[3]), 0, 0, InputDevice.SOURCE_GAMEPAD));
                break;
            // Every word after the id names an axis, as in "controller 7 X Y".
            case "controller": connectController((int) number(w[1]), Arrays.copyOfRange(w, 2, w.length)); break;
            case "joystick": joystick((int) number(w[1]), Arrays.copyOfRange(w, 2, w.length)); break;
            case "mouse":
                MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, decimal(w[1]), decimal(w[2]), 0);
                hover.setSource(InputDevice.SOURCE_MOUSE);
                main().dispatchGenericMotionEvent(hover);
                break;
            case "type": ((EditText) main().findViewById(R.id.edt)).append(rest(line, 1)); break;
            // The apps that answer startActivityForResult
            case "answer": answer(w[1], w.length > 2 ? w[2] : null); break;
            case "open": openVideo(); break;
            case "end":
                if (video == null)
                    throw new Unreadable("no video screen is open");
                VideoView playing = (VideoView) ((ViewGroup) video.get().findViewById(android.R.id.content)).getChildAt(0);
                // Acts as the video reaching its end; afterStep then closes the screen.
                shadowOf(playing).getOnCompletionListener().onCompletion(null);
                break;
            // The services' side, as it stood before
            case "account": shadowOf(AccountManager.get(app)).addAccount(new Account(w[1], "com.google")); break;
            // Passing the timestamp through number checks and normalises it, so "007" is stored as
            // "7".
            case "cloud": cloudSave(w[1], number(w[2]) + "", rest(line, 3)); break;
            case "conflict": conflict(w[1], number(w[2]) + "", rest(line, 3)); break;
            // The words are the leaderboard id, the player and the score, submitted as that player
            // from another device.
            case "score": Games.getLeaderboardsClient(app, player(w[2])).submitScore(w[1], number(w[3])); break;
            case "file": file(w[1], number(w[2]), rest(line, 3)); break;
            // What stands now
            case "files":
                for (File f : app.getFilesDir().listFiles())
                    if (f.isFile())
                        System.out.println("file " + f.getName() + " " + f.lastModified() + " " + read(f));
                break;
            case "showcloud":
                System.out.println("cloud " + w[1] + " " + cloudText(w[1]));
                break;
        }
    }

    /** Started screens waiting for an answer are collected; a closed video screen answers. */
    private void afterStep()
    {
        // Before start there is no activity whose started screens could be read.
        if (main == null)
            return;
        // Robolectric hands out the newest first; the newest stays first in screens.
        List<ShadowActivity.IntentForResult> step = new ArrayList<>();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; )
            step.add(0, started);
        for (ShadowActivity.IntentForResult started : step)
        {
            System.out.println("started for result " + started.requestCode + ": " + started.intent + (started.intent.getExtras() == null ? "" : " " + started.intent.getExtras()));
            // Pushing oldest-first leaves the newest at the head, so after A and B, answer or open
            // takes B first.
            screens.push(started);
        }
        // This check runs after every step, so the line that finished the video also closes it.
        if (video != null && video.get().isFinishing())
        {
            VideoIntent closing = video.get();
            // Driving the screen to destroy clears VideoIntent.self before the result arrives.
            video.pause().stop().destroy();
            video = null;
            // The video screen's own result code and intent are delivered, and MainActivity's
            // RC_VIDEO branch answers by lowering showingVideo.
            shadowOf(main).receiveResult(videoRequest, shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
            System.out.println("the video screen closed; showingVideo " + MainActivity.showingVideo);
        }
    }

    private void answer(String word, String value)
    {
        if (!word.equals("ok") && !word.equals("cancel"))
            throw new Unreadable("ok or cancel, not " + word);
        // The newest waiting screen is answered; an older one is reached only after all newer ones
        // are answered.
        ShadowActivity.IntentForResult screen = screens.poll();
        if (screen == null)
            throw new Unreadable("no screen waits for an answer");
        Intent data = null;
        // A sign-in answer carries the value as the account name; any other answer carries it as
        // the result's data URI, which is what the song picker branch reads.
        if (value != null && screen.requestCode == MainActivity.RC_SIGN_IN)
            data = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, value);
        else if (value != null)
            data = new Intent().setData(Uri.parse(value));
        shadowOf(main()).receiveResult(screen.intent, word.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    private void openVideo()
    {
        // Only the newest waiting screen can be opened; peek leaves it in place when it is some
        // other screen, so a failed line doesn't consume it.
        ShadowActivity.IntentForResult screen = screens.peek();
        if (screen == null || screen.intent.getComponent() == null || !screen.intent.getComponent().getClassName().equals(VideoIntent.class.getName()))
            throw new Unreadable("the last screen started is no video screen");
        screens.pop();
        videoRequest = screen.intent;
        video = Robolectric.buildActivity(VideoIntent.class, screen.intent).setup();
    }

    private void touch(String action, int pointer, float x, float y)
    {
        // MotionEvent's own action numbers, in order.
        int code = Arrays.asList("down", "up", "move", "cancel", "outside", "pointerdown", "pointerup").indexOf(action);
        if (code < 0)
            throw new Unreadable("unknown touch " + action);
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = pointer;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        // The script chooses the pointer's id rather than its index, as in "touch down 4 10 20".
        main().dispatchTouchEvent(MotionEvent.obtain(0, 0, code, 1, new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** A gamepad with a joystick that reports the given axes joins the device. */
    private void connectController(int id, String[] axes)
    {
        InputDevice.Builder device = new InputDevice.Builder().setId(id).setName("controller " + id).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        for (String axis : axes)
            device.addMotionRange(axis(axis), InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0);
        shadowOf((InputManager) app.getSystemService(Context.INPUT_SERVICE)).addInputDevice(device.build());
        // Calling the listener directly puts the new id in the engine's controller list.
        main().onInputDeviceAdded(id);
    }

    private void joystick(int id, String[] values)
    {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // Axes that aren't named stay at 0. MainActivity reports only the axes that the device
        // with this id declares, and an unknown id skips its joystick branch altogether.
        for (String value : values)
        {
            String[] pair = value.split("=");
            if (pair.length != 2)
                throw new Unreadable("AXIS=VALUE, not " + value);
            coords.setAxisValue(axis(pair[0]), decimal(pair[1]));
        }
        // The device id travels in the event, so "joystick 7 X=0.5" after "controller 7 X" reports
        // axis 0 at 0.5.
        main().dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, id, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    private static int axis(String name)
    {
        // axisFromString returns -1 for names it doesn't know; "X" becomes "AXIS_X", which is 0.
        int axis = MotionEvent.axisFromString("AXIS_" + name);
        if (axis < 0)
            throw new Unreadable("unknown axis " + name);
        return axis;
    }

    private static int action(String word)
    {
        if (!word.equals("down") && !word.equals("up"))
            throw new Unreadable("down or up, not " + word);
        return word.equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
    }

    private static int keyCode(String word)
    {
        // A bare name ("SPACE"), a full name ("KEYCODE_SPACE") or a number is accepted, and a
        // number passes through as a code: "62" is SPACE, while "5" is code 5, not KEYCODE_5.
        int code = KeyEvent.keyCodeFromString(word.startsWith("KEYCODE_") || word.matches("\\d+") ? word : "KEYCODE_" + word);
        // KEYCODE_UNKNOWN is 0, so the number 0 is rejected as well.
        if (code == KeyEvent.KEYCODE_UNKNOWN)
            throw new Unreadable("unknown key " + word);
        return code;
    }
}
