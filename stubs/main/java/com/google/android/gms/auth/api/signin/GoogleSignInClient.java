// Stand-in for Google sign-in (a sign-in service, not served here). Silent sign-in signs in the
// first Google account on the device (AccountManager) and fails when there is none; the sign-in
// screen is whatever app answers the intent.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final Context context;

    GoogleSignInClient(Context context)
    {
        this.context = context;
    }

    public Task<GoogleSignInAccount> silentSignIn()
    {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        return Tasks.forResult(new GoogleSignInAccount(accounts[0].name));
    }

    public Intent getSignInIntent()
    {
        return new Intent(ACTION_SIGN_IN);
    }
}
