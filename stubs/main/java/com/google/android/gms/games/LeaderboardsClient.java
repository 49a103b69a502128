// Stand-in for Play Games services (not served here): each leaderboard keeps every player's best
// submitted score in memory; top scores list them best first.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Scores live in a static map keyed by leaderboard id, then account email, instead of on the Play
 * Games server, and merge with Math::max always keeps a player's larger score, even though a real
 * leaderboard can be set to rank smaller scores higher.
 */
public class LeaderboardsClient
{
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    private static final Map<String, Map<String, Long>> boards = new HashMap<>();
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account)
    {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score)
    {
        if (account != null)
            boards.computeIfAbsent(leaderboardId, k -> new HashMap<>()).merge(account.getEmail(), score, Math::max);
    }

    public Task<Intent> getAllLeaderboardsIntent()
    {
        return Games.answer(account, () -> new Intent(ACTION_SHOW_LEADERBOARD));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan)
    {
        return Games.answer(account, () -> new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboard", leaderboardId).putExtra("timeSpan", timeSpan));
    }

    /** Time span and collection are not kept apart here: every submitted score counts. */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults)
    {
        return Games.answer(account, () -> new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(
                boards.getOrDefault(leaderboardId, new HashMap<>()).entrySet().stream()
                        .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                        .limit(maxResults)
                        .map(e -> new LeaderboardScore(e.getKey(), e.getValue()))
                        .collect(Collectors.toList())))));
    }

    public static class LeaderboardScores
    {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores)
        {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores()
        {
            return scores;
        }

        public void release()
        {
            scores.release();
        }
    }
}
