/*
 * Base for the Robolectric tests. Each test starts from a reset engine record and no signed-in
 * account. start builds MainActivity through setup and idles the main looper so sign-in and cloud
 * callbacks finish, and frame plays the GL thread by queuing an instruction and drawing one frame.
 * The remaining helpers seed and read the player's cloud snapshot through the Games client, and
 * create local saves with chosen modified times, which is the value the sync compares.
 */
package com.evbevan.necrodancer;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Starts the game as its host does, and plays the GL thread and the services' earlier state. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
    /**
     * The application shares its files directory with the activity, so files made here are the
     * ones the app syncs.
     */
    protected final Context app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void clearEngine()
    {
        // MainActivity's statics and the engine record outlive a test; without these resets, one
        // test's sign-in or calls would leak into the next.
        ShadowMainLib.reset();
        MainActivity.signedInAccount = null;
    }

    /** Starts the game with the given Google account on the device, or none. */
    protected void start(String account)
    {
        // The account must be added before the activity is built, because setup runs onResume and
        // with it the silent sign-in.
        if (account != null)
            shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Sign-in and its pull finish through posted tasks that run only when the looper is idled.
        idle();
    }

    protected static void idle()
    {
        // Runs every task queued on the main looper, including tasks posted by those tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine returns the instruction from the next frame, which the GL thread draws. */
    protected static void frame(int... instruction)
    {
        // The instruction is queued before drawing, so this frame's draw is what hands it back;
        // GLSurfaceView keeps its renderer in a private field, which is read by reflection.
        ShadowMainLib.instructions.add(instruction);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(MainActivity.view, "mRenderer");
        renderer.onDrawFrame(null);
        idle();
    }

    protected static boolean received(String call)
    {
        // This is an exact string match against the recorded calls, such as
        // "completedCloudSync()".
        return ShadowMainLib.calls.contains(call);
    }

    /** The player as another device signs in. */
    protected static GoogleSignInAccount player(String name)
    {
        // getResult throws if the task failed, so a bad sign-in stops the test here.
        return GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name)).getResult();
    }

    protected static SnapshotsClient cloud(String player)
    {
        return Games.getSnapshotsClient(RuntimeEnvironment.getApplication(), player(player));
    }

    protected static Snapshot open(SnapshotsClient client)
    {
        // Opens or creates the snapshot named "save", and the most recently modified copy wins any
        // conflict.
        return client.open("save", true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).getResult().getData();
    }

    /** What the player's cloud holds: the timestamp, then the text. */
    protected static String cloudText(String player)
    {
        Snapshot held = open(cloud(player));
        // The description holds the save's timestamp, so a commit of 5000 and "cloud" reads "5000
        // cloud".
        return held.getMetadata().getDescription() + " " + new String(held.getSnapshotContents().readFully(), StandardCharsets.UTF_8);
    }

    /** What another device committed to the player's saved game. */
    protected static void commit(SnapshotsClient client, Snapshot snapshot, String timestamp, String text)
    {
        snapshot.getSnapshotContents().writeBytes(text.getBytes(StandardCharsets.UTF_8));
        // The builder copies the existing metadata and replaces only the description.
        client.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().fromMetadata(snapshot.getMetadata()).setDescription(timestamp).build());
    }

    /** A save already in the player's cloud. */
    protected static void cloudSave(String player, String timestamp, String text)
    {
        commit(cloud(player), open(cloud(player)), timestamp, text);
    }

    /** Another device's copy, opened before that device's last commit, conflicts with the cloud's. */
    protected static void conflict(String player, String timestamp, String text)
    {
        SnapshotsClient device = cloud(player);
        Snapshot first = open(device);
        Snapshot second = open(device);
        // first is recommitted unchanged so the cloud has moved on since second was opened;
        // second's commit then conflicts.
        commit(device, first, first.getMetadata().getDescription(), new String(first.getSnapshotContents().readFully(), StandardCharsets.UTF_8));
        commit(device, second, timestamp, text);
    }

    protected File file(String name, long timestamp, String text) throws IOException
    {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // This modified time is what the sync compares against the cloud's timestamp.
        file.setLastModified(timestamp);
        return file;
    }

    protected static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
