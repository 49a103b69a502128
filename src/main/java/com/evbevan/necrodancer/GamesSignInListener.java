/*
 * Reacts when a sign-in task completes. On success it stores the account statically, sends Games
 * popups to the shared view, and asks for the player id, which PlayerIdListener then uses to load
 * the save. On failure it asks the parent activity to try silent sign-in again.
 */
package com.evbevan.necrodancer;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

//Determine if user signed in
class GamesSignInListener implements OnCompleteListener<GoogleSignInAccount>
{

    final MainActivity activity;
    final MainActivity referenceActivity;

    GamesSignInListener(MainActivity parent, MainActivity refAct)
    {
        activity = parent;
        referenceActivity = refAct;
    }

    @Override
    public void onComplete(final Task<GoogleSignInAccount> task)
    {
        if (task.isSuccessful())
        {
            // The signed in account is stored in the task's result.
            MainActivity.signedInAccount = task.getResult();
            // The clients are built with referenceActivity, while the retry on failure goes
            // through activity.
            Games.getGamesClient(referenceActivity, MainActivity.signedInAccount).setViewForPopups(MainActivity.view);
            Games.getPlayersClient(referenceActivity, MainActivity.signedInAccount).getCurrentPlayerId().addOnSuccessListener(new PlayerIdListener(this));
            Log.i("BlitNecro", "yep");
        }
        else
        {
            Log.i("BlitNecro", "Nop");
            // A failed task starts a new silent sign-in instead of showing an interactive prompt.
            activity.signInSilently();
        }
    }
}
