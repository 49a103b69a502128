/*
 * Handles the player id returned after sign-in: saves it as MainActivity.signedInAccountId, passes
 * it to MainLib, then pulls the cloud save.
 */
package com.evbevan.necrodancer;

import com.google.android.gms.tasks.OnSuccessListener;

class PlayerIdListener implements OnSuccessListener<String>
{

    final GamesSignInListener outer;

    PlayerIdListener(GamesSignInListener g)
    {
        outer = g;
    }

    @Override
    public void onSuccess(String s)
    {
        MainActivity.signedInAccountId = s;
        MainLib.setPlayerID(MainActivity.signedInAccountId);
        // The local target path joins the files directory, "/save_data", the id and ".xml".
        Utilities.cloudPullFile(MainActivity.mContext, MainActivity.mContext.getFilesDir().getAbsolutePath() + "/save_data" + MainActivity.signedInAccountId + ".xml");
    }
}
