/*
 * Applies a player id from a successful lookup. It stores the id statically, passes it to the
 * native library, and then pulls the matching per-account cloud save.
 */
package com.evbevan.necrodancer;

import com.google.android.gms.tasks.OnSuccessListener;

import unnamed.StringDecoder;

class SavedAccountIdListener implements OnSuccessListener<String>
{
    final MainActivity mainActivity;

    SavedAccountIdListener(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }
    @Override
    public void onSuccess(String playerId)
    {
        MainActivity.signedInAccountId = playerId;
        MainLib.setPlayerID(MainActivity.signedInAccountId);
        // Same file name that ResponseInstruction uploads: files dir plus "/save_data", the id and
        // a decoded suffix.
        Utilities.cloudPullFile(MainActivity.mContext, MainActivity.mContext.getFilesDir().getAbsolutePath()+"/save_data"+MainActivity.signedInAccountId+StringDecoder.decode(98));
    }
}
