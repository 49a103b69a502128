/*
 * Records the account id from a successful lookup in shared static MainActivity state, passes it
 * to MainLib, then downloads that account's save file.
 */
package com.evbevan.necrodancer;

import com.google.android.gms.tasks.OnSuccessListener;

class AccountIdListener implements OnSuccessListener<String>
{

    final MainActivity activity;

    AccountIdListener(MainActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onSuccess(String s)
    {
        MainActivity.signedInAccountId = s;
        MainLib.setPlayerID(MainActivity.signedInAccountId);
        // Each account has its own file in the app's files directory, e.g. id "p1" gives
        // "<filesDir>/save_data" + "p1" + ".xml".
        Utilities.cloudPullFile(MainActivity.mContext, MainActivity.mContext.getFilesDir().getAbsolutePath() + "/save_data" + MainActivity.signedInAccountId + ".xml");
    }
}
