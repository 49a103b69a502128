/*
 * Checks the save sync between the private files directory and the player's cloud snapshot. Pulls
 * on sign-in choose between the local file's modified time and the cloud's timestamp description,
 * and saves under older names are either moved or deleted. Uploads follow a save instruction, and
 * every pull, even a failed one, ends with completedCloudSync. Local saves live at save_data +
 * account name + str98.
 */
package com.evbevan.necrodancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class CloudTest extends GameTest
{
    @Test
    public void pullTakesTheCloudCopyWhenTheLocalSaveIsNotNewer() throws Exception
    {
        cloudSave("c1", "5000", "cloud");
        // This has the same modified time as the cloud's 5000, so the local copy is not newer and
        // is overwritten.
        File save = file("save_datac1str98", 5000, "local");
        start("c1");
        assertEquals("cloud", read(save));
        assertTrue(received("completedCloudSync()"));
    }

    @Test
    public void pullKeepsANewerLocalSave() throws Exception
    {
        cloudSave("c2", "5000", "cloud");
        // Being one millisecond newer than the cloud is enough to keep the local text.
        File save = file("save_datac2str98", 5001, "local");
        start("c2");
        assertEquals("local", read(save));
        assertTrue(received("completedCloudSync()"));
    }

    @Test
    public void newerDeprecatedSaveMovesToTheNewPathAndTheOthersGo() throws Exception
    {
        cloudSave("c3", "5000", "cloud");
        File older = file("save_data.xml", 3000, "older");
        // Of the two older-named saves, the 9000 one beats the cloud's 5000 and moves to the
        // current path; the 3000 one is deleted.
        File newest = file("save_datanoCloudID.xml", 9000, "newest");
        start("c3");
        assertEquals("newest", read(main.getFileStreamPath("save_datac3str98")));
        assertFalse(older.exists() || newest.exists());
        assertTrue(received("completedCloudSync()"));
    }

    @Test
    public void olderDeprecatedSaveIsDeletedForTheCloudCopy() throws Exception
    {
        cloudSave("c4", "5000", "cloud");
        // A tie at 5000 counts as not newer, as in the first test, so the old file is dropped and
        // the cloud text is written.
        File older = file("save_data934759485616.xml", 5000, "older");
        start("c4");
        assertEquals("cloud", read(main.getFileStreamPath("save_datac4str98")));
        assertFalse(older.exists());
    }

    @Test
    public void failedOpenStillCompletesTheSync()
    {
        start(null);
        // start has already signed in; clearing the account makes the direct pull fail to open the
        // snapshot, and the test checks it still reports completion without writing a file.
        MainActivity.signedInAccount = null;
        Utilities.cloudPullFile(main, main.getFilesDir() + "/save_datanobodystr98");
        idle();
        assertTrue(received("completedCloudSync()"));
        assertFalse(main.getFileStreamPath("save_datanobodystr98").exists());
    }

    @Test
    public void uploadCommitsTheSaveThatALaterPullGetsBack() throws Exception
    {
        start("c5");
        File save = file("save_datac5str98", 8000, "progress");
        // The upload stores the file's modified time as the description, so the cloud reads "8000
        // progress".
        frame(6);
        assertEquals("8000 progress", cloudText("c5"));

        save.delete();
        // Pausing and resuming runs the silent sign-in again, and its pull restores the deleted
        // file from the cloud.
        controller.pause().resume();
        idle();
        assertEquals("progress", read(save));
    }

    @Test
    public void pullMeetingAConflictCompletesAndTheUploadResolvesItWithTheLocalSave() throws Exception
    {
        conflict("c9", "2000", "two");
        start("c9");
        assertTrue(received("completedCloudSync()"));
        // The file is written after the pull so the conflicting cloud copy can't overwrite it; the
        // upload then settles the conflict with this text.
        file("save_datac9str98", 8000, "mine");
        frame(6);
        assertEquals("8000 mine", cloudText("c9"));
    }

    @Test
    public void failedMoveKeepsTheNewerDeprecatedSave() throws Exception
    {
        cloudSave("c10", "5000", "cloud");
        start("c10");
        File newest = file("save_data.xml", 9000, "newest");
        // A regular file used as a folder means the new save path under it cannot be created, so
        // moving the newer deprecated save fails and that file stays.
        File notAFolder = file("notAFolder", 9000, "");
        // Clearing here makes sure the completion checked below comes from this pull, not the one
        // start ran.
        ShadowMainLib.calls.clear();
        Utilities.cloudPullFile(main, notAFolder + "/save_datac10str98");
        idle();
        assertEquals("newest", read(newest));
        assertTrue(received("completedCloudSync()"));
    }

    @Test
    public void saveDuringAPullIsDropped() throws Exception
    {
        start("c7");
        file("save_datac7str98", 8000, "mine");
        Utilities.cloudPullFile(main, main.getFilesDir() + "/save_datac7str98");
        // The save instruction is drawn before idle lets the pending pull finish, so it arrives
        // mid-pull and nothing reaches the cloud.
        ShadowMainLib.instructions.add(new int[] {6});
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(MainActivity.view, "mRenderer");
        renderer.onDrawFrame(null);
        idle();
        // A slot that was never committed reads as just the separating space: no description and
        // no contents.
        assertEquals(" ", cloudText("c7"));
    }

    @Test
    public void cloudSyncOffStopsPullAndUpload() throws Exception
    {
        start("c8");
        // Going by the test's name, instruction 16 with 0 turns cloud sync off, and with 1
        // (further down) turns it back on.
        frame(16, 0);
        File save = file("save_datac8str98", 8000, "mine");
        frame(6);
        assertEquals(" ", cloudText("c8"));

        save.delete();
        ShadowMainLib.calls.clear();
        controller.pause().resume();
        idle();
        assertTrue(received("completedCloudSync()"));
        // With sync off, the resume's pull still reports completion but brings nothing back.
        assertFalse(save.exists());

        frame(16, 1);
        file("save_datac8str98", 8000, "mine");
        frame(6);
        assertEquals("8000 mine", cloudText("c8"));
    }
}
