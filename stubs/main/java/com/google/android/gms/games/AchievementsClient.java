// Stand-in for Play Games services (not served here): unlocked achievements, per player, in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unlocks go into a static map keyed by the account's email and last only as long as the process,
 * where the real client records them on the Play Games server.
 */
public class AchievementsClient
{
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private static final Map<String, Set<String>> unlocked = new HashMap<>();
    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account)
    {
        this.account = account;
    }

    public void unlock(String id)
    {
        if (account != null)
            unlocked.computeIfAbsent(account.getEmail(), k -> new HashSet<>()).add(id);
    }

    /** The achievements screen, listing what this player has unlocked. */
    public Task<Intent> getAchievementsIntent()
    {
        return Games.answer(account, () -> new Intent(ACTION_SHOW_ACHIEVEMENTS)
                .putStringArrayListExtra("unlocked", new ArrayList<>(unlocked.getOrDefault(account.getEmail(), new HashSet<>()))));
    }
}
