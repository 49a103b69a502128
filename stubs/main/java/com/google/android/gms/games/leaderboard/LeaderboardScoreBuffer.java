// Stand-in for Play Games services (not served here): loaded scores, empty once released.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer
{
    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores)
    {
        this.scores = scores;
    }

    public int getCount()
    {
        return scores.size();
    }

    public LeaderboardScore get(int i)
    {
        return scores.get(i);
    }

    public void release()
    {
        scores.clear();
    }
}
