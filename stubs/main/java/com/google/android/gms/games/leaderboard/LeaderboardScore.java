// Stand-in for Play Games services (not served here): one player's score.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore
{
    private final String holder;
    private final long score;

    public LeaderboardScore(String holder, long score)
    {
        this.holder = holder;
        this.score = score;
    }

    public String getScoreHolderDisplayName()
    {
        return holder;
    }

    public String getDisplayScore()
    {
        return String.valueOf(score);
    }
}
