// Stand-in for Play Games services (not served here): a player's id is the name of the account
// that signed in.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient
{
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account)
    {
        this.account = account;
    }

    public Task<String> getCurrentPlayerId()
    {
        return Games.answer(account, () -> account.getEmail());
    }
}
