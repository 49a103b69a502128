/*
 * Turns the int arrays returned by the native frame callback into Android and Google Play Games
 * actions. BlitRenderer calls executeInstruction on the GL thread for every frame; element 0
 * selects the action and later elements carry its arguments. Handlers read shared static state
 * from MainActivity (self, mContext, signedInAccount, signedInAccountId) and pull extra strings
 * from MainLib getters. Results the native code waits for, such as leaderboard pages and file
 * descriptors, go back through MainLib setters. Screens are opened with startActivityForResult,
 * and view work is posted to the UI thread.
 */
package com.game.necrodancer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evbevan.necrodancer.MainActivity;
import com.evbevan.necrodancer.MainLib;
import com.evbevan.necrodancer.R;
import com.evbevan.necrodancer.Utilities;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import unnamed.StringDecoder;

public class ResponseInstruction
{
    private static final String TAG = "BlitNecro";

    /**
     * Submits instruction[1] as a score. The leaderboard name comes from the native set
     * identifier: it is trimmed, upper-cased and passed through two replaceAll calls, whose first
     * arguments are regular expressions. The result is then appended to a fixed prefix and looked
     * up as an R.string resource name.
     */
    private static void setScoreInstruction(int[] instruction)
    {
        String activeLeaderboardIdentifier = MainLib.getLeaderboardSetIdentifier();
        activeLeaderboardIdentifier = activeLeaderboardIdentifier.trim().toUpperCase();
        activeLeaderboardIdentifier = activeLeaderboardIdentifier.replaceAll(StringDecoder.decode(193), StringDecoder.decode(260));
        activeLeaderboardIdentifier = activeLeaderboardIdentifier.replaceAll(StringDecoder.decode(195), StringDecoder.decode(260));
        int leaderboardResId = Utilities.getResId(StringDecoder.decode(1585)+activeLeaderboardIdentifier, R.string.class);
        Log.i(StringDecoder.decode(1329), StringDecoder.decode(1589)+activeLeaderboardIdentifier+StringDecoder.decode(195)+leaderboardResId);
        // A negative id means no string resource matched, so nothing is submitted.
        if(leaderboardResId < 0)
            return;

        String leaderboardId = MainActivity.self.getString(leaderboardResId);

        Log.i(StringDecoder.decode(1329), StringDecoder.decode(1589)+instruction[1]+StringDecoder.decode(992)+leaderboardId);
        // No listener is attached, so a rejected submission goes unreported.
        Games.getLeaderboardsClient(MainActivity.self, MainActivity.signedInAccount).submitScore(leaderboardId, instruction[1]);
    }

    /**
     * Opens the system screen for the single leaderboard named by the native identifier,
     * normalised the same way as for score submission. No instruction arguments are read.
     */
    private static void showOneLeaderboard(int[] instruction)
    {
        String activeLeaderboardIdentifier = MainLib.getLeaderboardIdentifier();
        activeLeaderboardIdentifier = activeLeaderboardIdentifier.trim().toUpperCase();
        activeLeaderboardIdentifier = activeLeaderboardIdentifier.replaceAll(StringDecoder.decode(193), StringDecoder.decode(260));
        activeLeaderboardIdentifier = activeLeaderboardIdentifier.replaceAll(StringDecoder.decode(195), StringDecoder.decode(260));
        int leaderboardResId = Utilities.getResId(StringDecoder.decode(1585)+activeLeaderboardIdentifier, R.string.class);
        Log.i(StringDecoder.decode(1329), StringDecoder.decode(1586)+activeLeaderboardIdentifier);
        if(leaderboardResId < 0)
            return;

        String leaderboardId = MainActivity.self.getString(leaderboardResId);

        Games.getLeaderboardsClient(MainActivity.self, MainActivity.signedInAccount).getLeaderboardIntent(leaderboardId, 0).addOnSuccessListener(new OnSuccessListener<Intent>()
        {
            @Override
            public void onSuccess(Intent intent)
            {
                // Request code 9002 is shared with the all-leaderboards screen opened from
                // executeInstruction.
                MainActivity.self.startActivityForResult(intent, 9002);
            }
        });
    }

    private static void saveToCloudInstruction()
    {
        // Uploads the per-account save file that the player id listeners pull. signedInAccountId
        // is concatenated as it is, so before an id arrives the text null becomes part of the
        // name.
        Utilities.saveToCloud(MainActivity.mContext.getFilesDir().getAbsolutePath()+"/save_data"+MainActivity.signedInAccountId+StringDecoder.decode(98));
    }

    /**
     * Scans the Achievements values for the one whose number equals instruction[1] and unlocks its
     * string id. The first match wins, and an unknown number does nothing.
     */
    private static void completeAchievementInstruction(int[] instruction)
    {
        for(Achievements a: Achievements.values())
        {
            if(a.getNumber() == instruction[1])
            {
                Games.getAchievementsClient(MainActivity.self, MainActivity.signedInAccount).unlock(MainActivity.self.getString(a.getStringId()));
                return;
            }
        }
    }

    /**
     * Fetches a page of up to 10 top scores for the native leaderboard and reports it through
     * setRequestedLeaderboard. instruction[1] is the start index into the loaded entries;
     * instruction[2] equal to 1 passes 3 as leaderboardType, and any other value passes 0.
     */
    private static void getScoreLeaderboard(int[] instruction)
    {
        String leaderboardIdentifier = MainLib.getLeaderboardIdentifier();
        String activeLeaderboardIdentifier = leaderboardIdentifier.trim().toUpperCase();
        activeLeaderboardIdentifier = activeLeaderboardIdentifier.replaceAll(StringDecoder.decode(193), StringDecoder.decode(260));
        activeLeaderboardIdentifier = activeLeaderboardIdentifier.replaceAll(StringDecoder.decode(195), StringDecoder.decode(260));
        int leaderboardResId = Utilities.getResId(StringDecoder.decode(1585)+activeLeaderboardIdentifier, R.string.class);
        Log.i(StringDecoder.decode(1329), StringDecoder.decode(1586)+activeLeaderboardIdentifier);
        if(leaderboardResId < 0)
            return;

        final String leaderboard = MainActivity.self.getString(leaderboardResId);
        // At most 25 entries are loaded, so only start indices below 25 can return rows.
        final int reqPage = instruction[1];
        final int leaderboardType = instruction[2]==1?3:0;
        // The collection is chosen from the raw identifier, before normalisation
        Games.getLeaderboardsClient(MainActivity.self, MainActivity.signedInAccount).loadTopScores(leaderboard, leaderboardIdentifier.startsWith(StringDecoder.decode(1587))?1:2, leaderboardType, 25).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>()
        {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScores)
            {
                LeaderboardsClient.LeaderboardScores resultScore = leaderboardScores.get();
                LeaderboardScoreBuffer leaderboardScoreBuffer = resultScore.getScores();

                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> scores = new ArrayList<>();
                // Copies indices from reqPage up to the smaller of reqPage+10 and the loaded
                // count. Example: reqPage 20 with 25 entries copies 20 to 24, giving a total of 5
                // and an entryCount of 25. With reqPage 30 nothing is copied, and the total
                // becomes 25-30 = -5.
                for(int i = reqPage; i < Math.min(reqPage+10, leaderboardScoreBuffer.getCount()); ++i)
                {
                    LeaderboardScore result = leaderboardScoreBuffer.get(i);
                    names.add(result.getScoreHolderDisplayName());
                    scores.add(result.getDisplayScore());
                    Log.w(StringDecoder.decode(1329), StringDecoder.decode(1563)+i+StringDecoder.decode(195)+result.getDisplayScore());
                }

                MainLib.setRequestedLeaderboard(names.toArray(new String[0]), scores.toArray(new String[0]), Math.min(reqPage+10, leaderboardScoreBuffer.getCount()) - reqPage, leaderboardScoreBuffer.getCount());
                // Names and scores are copied into strings before release frees the score buffer,
                // so no entry may be read after this.
                resultScore.release();
            }
        });
    }

    /**
     * Resolves the native URI string into a raw file descriptor for the native side, or reports -1
     * when it cannot.
     */
    private static void setFDFromURI(int[] instruction)
    {
        Uri uri = Uri.parse(MainLib.getURIPath());

        boolean success = false;
        String mode = StringDecoder.decode(637);
        if (uri != null)
        {
            // Check that the content can actually be opened before asking for a descriptor
            try
            {
                // Opening and closing a stream first confirms the content is readable. A null
                // stream also throws here and is caught as a failure.
                MainActivity.mContext.getContentResolver().openInputStream(uri).close();
                success = true;
            }
            catch (Exception e)
            {
                Log.w(StringDecoder.decode(1329), StringDecoder.decode(1588)+uri.toString());
            }
        }

        int fd = -1;
        if (success)
        {
            try
            {
                ParcelFileDescriptor filedesc = MainActivity.mContext.getContentResolver().openFileDescriptor(uri, mode);

                // detachFd hands the raw descriptor over, so the ParcelFileDescriptor will not
                // close it, and closing becomes the receiver's job.
                if (filedesc != null)
                    fd = filedesc.detachFd();

            }
            catch (FileNotFoundException ignore)
            {
            }
        }

        // Sent with -1 on failure, so a failed lookup still gets an answer.
        MainLib.setRequestedFD(fd);
    }

    /**
     * Compares instruction[0] with each ResponseInstructionType number in turn and runs the first
     * matching branch. Unmatched types and LOADVIDEO do nothing. The array needs at least one
     * element, and branches that take arguments read instruction[1] or [2].
     */
    public static void executeInstruction(int []instruction)
    {
        if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_SHOWLEADERBOARDS.getNumber())
        {
            // Opens the system list of all leaderboards once the intent is ready.
            Games.getLeaderboardsClient(MainActivity.self, MainActivity.signedInAccount).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
            {
                @Override
                public void onSuccess(Intent intent)
                {
                    MainActivity.self.startActivityForResult(intent, 9002);
                }
            });
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_SHOWONELEADERBOARD.getNumber())
        {
            showOneLeaderboard(instruction);
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_SETSCORELEADERBOARDS.getNumber())
        {
            setScoreInstruction(instruction);
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_SHOWACHIEVEMENT.getNumber())
        {
            // The achievements screen uses request code 9003.
            Games.getAchievementsClient(MainActivity.self, MainActivity.signedInAccount).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
            {
                @Override
                public void onSuccess(Intent intent)
                {
                    MainActivity.self.startActivityForResult(intent, 9003);
                }
            });
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_COMPLETEACHIEVEMENT.getNumber())
        {
            completeAchievementInstruction(instruction);
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_UPDATECLOUDSAVE.getNumber())
        {
            saveToCloudInstruction();
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_GETSCORESLEADERBOARD.getNumber())
        {
            getScoreLeaderboard(instruction);
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_LOADVIDEO.getNumber())
        {

        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_STARTVIDEO.getNumber())
        {

            // The video activity receives the native video path, a value of 1, and instruction[1]
            // as extras. showingVideo is set before launch, and the result returns under RC_VIDEO.
            Intent intent = new Intent(MainActivity.self, VideoIntent.class);
            intent.putExtra(StringDecoder.decode(644), MainLib.getVideoPath());
            intent.putExtra(StringDecoder.decode(1581), 1);
            intent.putExtra(StringDecoder.decode(1582), instruction[1]);
            MainActivity.showingVideo = true;
            MainActivity.self.startActivityForResult(intent, MainActivity.RC_VIDEO);
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_STOPVIDEO.getNumber())
        {
            // Both video controls act only when VideoIntent.self is set; otherwise the instruction
            // is ignored.
            if(VideoIntent.self != null)
                VideoIntent.self.pauseVideo();
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_UNLOADVIDEO.getNumber())
        {
            if(VideoIntent.self != null)
                VideoIntent.self.stopVideo();
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_OPENTEXTINPUT.getNumber())
        {
            // View and keyboard calls must run on the UI thread, while this method runs on the GL
            // thread.
            MainActivity.self.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    EditText edt = MainActivity.self.findViewById(R.id.edt);
                    // Clears earlier input before the keyboard is shown.
                    edt.setText("");
                    edt.requestFocus();
                    InputMethodManager imm = (InputMethodManager) MainActivity.self.getSystemService(StringDecoder.decode(113));
                    imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_CLOSETEXTINPUT.getNumber())
        {
            MainActivity.self.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    EditText edt = MainActivity.self.findViewById(R.id.edt);
                    edt.clearFocus();
                    InputMethodManager imm = (InputMethodManager) MainActivity.self.getSystemService(StringDecoder.decode(113));
                    // Hides the keyboard using the field's window token.
                    imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                }
            });
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_PICKFILE.getNumber())
        {
            // Opens the system file picker, limited to audio MIME types, with read and persistable
            // URI grants. The chosen file comes back under RC_PICK_FILE.
            Intent intent = new Intent(StringDecoder.decode(1583));
            intent.addCategory(StringDecoder.decode(1584));
            intent.setType("audio/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            MainActivity.self.startActivityForResult(intent, MainActivity.RC_PICK_FILE);
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_REQUESTFD.getNumber())
        {
            setFDFromURI(instruction);
        }
        else if(instruction[0] == ResponseInstructionType.RESINSTRUCTION_SET_CLOUD_SAVE_ENABLED.getNumber())
        {
            // Stores the cloud-save setting in the activity's private preferences. instruction[1]
            // above 0 enables it, and 0 or below disables it. commit writes synchronously,
            // blocking this thread until the write finishes.
            SharedPreferences preferences = MainActivity.self.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(StringDecoder.decode(1333), instruction[1] > 0);
            editor.commit();
        }
    }
}
