/*
 * Finishes a Google sign-in attempt. On success it keeps the account in
 * MainActivity.signedInAccount, anchors Play Games popups to MainActivity.view, and starts an
 * asynchronous player id lookup that PlayerIdSuccessListener completes. On failure it asks the
 * activity to show the sign-in screen.
 */
package com.evbevan.necrodancer;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import unnamed.StringDecoder;

class SignInCompleteListener implements OnCompleteListener<GoogleSignInAccount>
{
    final MainActivity mainActivity;
    final MainActivity referenceMain;

    SignInCompleteListener(MainActivity mainActivity, MainActivity referenceMain)
    {
        this.mainActivity = mainActivity;
        this.referenceMain = referenceMain;
    }
    @Override
    public void onComplete(Task<GoogleSignInAccount> task)
    {
        if (task.isSuccessful())
        {
            // The signed in account is stored in the task's result.
            MainActivity.signedInAccount = task.getResult();

            Games.getGamesClient(referenceMain, MainActivity.signedInAccount).setViewForPopups(MainActivity.view);
            // The id arrives later through the listener, so signedInAccountId keeps its previous
            // value until then.
            Games.getPlayersClient(referenceMain, MainActivity.signedInAccount)
                    .getCurrentPlayerId()
                    .addOnSuccessListener(new PlayerIdSuccessListener(this));
            Log.i(StringDecoder.decode(1329), "yep");
        }
        else
        {
            Log.i(StringDecoder.decode(1329), "Nop");
            mainActivity.showSignInScreen();
        }
    }
}
