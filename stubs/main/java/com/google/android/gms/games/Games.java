// Stand-in for Play Games services (a game's server, not served here). Its clients keep what they
// are given in memory, per signed-in player, for as long as the process runs; without a signed-in
// account their calls fail as the real service's do.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.function.Supplier;

public class Games
{
    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account)
    {
        return new GamesClient(account);
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account)
    {
        return new PlayersClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account)
    {
        return new LeaderboardsClient(account);
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account)
    {
        return new AchievementsClient(account);
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account)
    {
        return new SnapshotsClient(account);
    }

    /** A finished task: the result, or a sign-in failure when no account is signed in. */
    static <T> Task<T> answer(GoogleSignInAccount account, Supplier<T> result)
    {
        if (account == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        return Tasks.forResult(result.get());
    }
}
