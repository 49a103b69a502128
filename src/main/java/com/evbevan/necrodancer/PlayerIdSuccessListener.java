/*
 * Receives the player id that SignInCompleteListener requests after sign-in. It records the id in
 * MainActivity.signedInAccountId and in the native library, then pulls the cloud save file whose
 * name is built from that id.
 */
package com.evbevan.necrodancer;

import com.google.android.gms.tasks.OnSuccessListener;

import unnamed.StringDecoder;

class PlayerIdSuccessListener implements OnSuccessListener<String>
{
    final SignInCompleteListener outer;

    PlayerIdSuccessListener(SignInCompleteListener outer)
    {
        this.outer = outer;
    }
    @Override
    public void onSuccess(String playerId)
    {
        // Stored first because the save path on the last line reads this field.
        MainActivity.signedInAccountId = playerId;
        MainLib.setPlayerID(MainActivity.signedInAccountId);
        Utilities.cloudPullFile(MainActivity.mContext, MainActivity.mContext.getFilesDir().getAbsolutePath()+"/save_data"+MainActivity.signedInAccountId+StringDecoder.decode(98));
    }
}
