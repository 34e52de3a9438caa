/*
 * Stand-in for Play Games Services' achievements client: unlocks for a signed-in player and gives
 * the intent of the achievements screen.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    private final Activity activity;

    AchievementsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Void> unlockImmediate(String achievementId) {
        if (!PlayGames.signedIn) {
            return PlayGames.answer(null, new IllegalStateException("Player is not signed in"));
        }
        return PlayGames.answer(null, null);
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.answer(new Intent(ACTION_SHOW_ACHIEVEMENTS)
                .setPackage(activity.getPackageName()), null);
    }
}
