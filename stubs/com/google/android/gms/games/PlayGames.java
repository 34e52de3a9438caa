/*
 * Stand-in for Play Games Services' entry point: hands out the sign-in and achievements clients.
 * The player is signed in; only a test's own call to setSignedInForTest(false) makes sign-in fail.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class PlayGames {
    static boolean signedIn = true;

    /** Called by tests only: whether the player can sign in. */
    public static void setSignedInForTest(boolean value) {
        signedIn = value;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity);
    }

    /** Completes a task on the main looper, never inside the call that asked. */
    static <T> Task<T> answer(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                source.setException(error);
            } else {
                source.setResult(result);
            }
        });
        return source.getTask();
    }
}
