/*
 * Connects the game to Google Play Games sign-in and achievements through static calls, and sends
 * unlock outcomes back through a native method. init reads the configured game id, initializes the
 * SDK and starts a silent authentication check. When the player is authenticated, showAchievements
 * and unlockAchievement act at once; otherwise they record the request and start interactive
 * sign-in. All state is static and shared: the clients, the status flags, the pending-screen flag
 * and the queued unlock ids. A successful authentication submits queued unlocks and opens any
 * pending screen, while a failed interactive sign-in reports every queued unlock as failed.
 */
package org.cocos2dx.cpp.Tools;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.Task;

import game.piano.music.tiles.challenge.R;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleAchievementService {
    private static final String TAG = "GoogleAchievement";

    /**
     * Keeps queued ids in request order and drops duplicates, so an id requested twice before
     * sign-in is submitted once and reported once.
     */
    private static final Set<String> mPendingUnlocks = new LinkedHashSet<>();

    private static Activity mActivity;
    private static GamesSignInClient mSignInClient;
    private static AchievementsClient mAchievementsClient;

    private static boolean mConfigured;
    private static boolean mAuthenticated;
    /**
     * Shared by the silent check and interactive sign-in, so only one of them runs at a time; each
     * completion listener clears it.
     */
    private static boolean mSignInInProgress;
    private static boolean mShowAchievementsPending;

    private GoogleAchievementService() {}

    public static void init(Activity activity) {
        mActivity = activity;
        String gameId = activity.getString(R.string.google_game_id).trim();
        // A blank or "0" id leaves the service unconfigured, so isReady stays false and later
        // calls return early or report failure.
        mConfigured = !TextUtils.isEmpty(gameId) && !"0".equals(gameId);
        if (!mConfigured) {
            Log.i(TAG, "Google Play Games is disabled: google_game_id is not configured");
            return;
        }

        PlayGamesSdk.initialize(activity);
        mSignInClient = PlayGames.getGamesSignInClient(activity);
        Log.i(TAG, "Games SDK v2 initialized, gameId=" + gameId);
        checkAuthentication();
    }

    private static boolean isReady() {
        return mConfigured && mActivity != null && mSignInClient != null;
    }

    private static void checkAuthentication() {
        if (!isReady() || mSignInInProgress) {
            return;
        }

        mSignInInProgress = true;
        Log.i(TAG, "Automatic authentication check started");
        // The listener is bound to the activity, so it runs on the UI thread, the same thread that
        // changes the pending set in the public methods.
        mSignInClient.isAuthenticated().addOnCompleteListener(mActivity, task -> {
            mSignInInProgress = false;
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                Log.i(TAG, "Automatic authentication succeeded");
                onAuthenticated();
            } else {
                Log.i(TAG, "Automatic authentication unavailable", task.getException());
                // A failed silent check starts interactive sign-in only if an unlock or the
                // achievements screen is waiting; otherwise nothing happens until the next
                // request.
                if (!mPendingUnlocks.isEmpty() || mShowAchievementsPending) {
                    startInteractiveSignIn();
                }
            }
        });
    }

    private static void onAuthenticated() {
        mAuthenticated = true;
        // The achievements client must be assigned before flushing, because flushPendingUnlocks
        // returns early while it is null.
        mAchievementsClient = PlayGames.getAchievementsClient(mActivity);
        Log.i(TAG, "Play Games authentication ready");
        flushPendingUnlocks();

        if (mShowAchievementsPending) {
            mShowAchievementsPending = false;
            showAchievementsNow();
        }
    }

    public static void showAchievements() {
        if (!isReady()) {
            return;
        }

        // The state check and any queueing happen on the UI thread, matching the listeners, so the
        // flags and the set are not changed from two threads.
        mActivity.runOnUiThread(() -> {
            if (mAuthenticated && mAchievementsClient != null) {
                showAchievementsNow();
            } else {
                mShowAchievementsPending = true;
                // If a sign-in is already running, this call returns early, but the flag still
                // makes onAuthenticated open the screen when that sign-in succeeds.
                startInteractiveSignIn();
            }
        });
    }

    private static void showAchievementsNow() {
        Task<Intent> intentTask = mAchievementsClient.getAchievementsIntent();
        // The achievements screen opens only once the intent task succeeds; a failure is only
        // logged.
        intentTask.addOnSuccessListener(mActivity, mActivity::startActivity)
                .addOnFailureListener(error -> Log.w(TAG, "Unable to open achievements", error));
    }

    private static void startInteractiveSignIn() {
        if (!isReady() || mSignInInProgress) {
            return;
        }

        mSignInInProgress = true;
        Log.i(TAG, "Interactive sign-in started");
        mSignInClient.signIn().addOnCompleteListener(mActivity, task -> {
            mSignInInProgress = false;
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                Log.i(TAG, "Interactive sign-in succeeded");
                onAuthenticated();
            } else {
                Log.w(TAG, "Interactive sign-in failed", task.getException());
                // Clearing the flag means a later authentication will not open a screen whose
                // sign-in attempt already failed.
                mShowAchievementsPending = false;
                failPendingUnlocks("interactive sign-in failed");
            }
        });
    }

    public static void unlockAchievement(String achievementId) {
        if (TextUtils.isEmpty(achievementId)) {
            Log.w(TAG, "Unlock skipped: empty achievement id");
            return;
        }

        if (!isReady()) {
            Log.w(TAG, "Unlock failed: service is not ready, id=" + achievementId);
            // This failure is reported at once on the caller's thread, before any UI-thread work.
            onAchievementUnlockResult(achievementId, false);
            return;
        }

        Log.i(TAG, "Unlock requested, id=" + achievementId);
        mActivity.runOnUiThread(() -> {
            if (mAuthenticated && mAchievementsClient != null) {
                unlockNow(achievementId);
            } else {
                // For example, two calls for "a" before sign-in leave one entry, and the second
                // call logs added=false, pending=1.
                boolean added = mPendingUnlocks.add(achievementId);
                Log.i(TAG, "Unlock queued until sign-in, id=" + achievementId
                        + ", added=" + added + ", pending=" + mPendingUnlocks.size());
                startInteractiveSignIn();
            }
        });
    }

    private static void flushPendingUnlocks() {
        if (mAchievementsClient == null || mPendingUnlocks.isEmpty()) {
            return;
        }

        // Copying and clearing first means the loop works on a snapshot, and the queue is empty
        // before any submission starts.
        Set<String> pending = new LinkedHashSet<>(mPendingUnlocks);
        mPendingUnlocks.clear();
        Log.i(TAG, "Submitting queued unlocks, count=" + pending.size());
        for (String achievementId : pending) {
            unlockNow(achievementId);
        }
    }

    private static void unlockNow(String achievementId) {
        Log.i(TAG, "Unlock submitting, id=" + achievementId);
        try {
            Task<Void> task = mAchievementsClient.unlockImmediate(achievementId);
            // Each outcome is reported exactly once per submission, either from this listener or
            // from the catch below.
            task.addOnCompleteListener(mActivity, result -> {
                if (result.isSuccessful()) {
                    Log.i(TAG, "Unlock succeeded, id=" + achievementId);
                    onAchievementUnlockResult(achievementId, true);
                } else {
                    Exception error = result.getException();
                    Log.w(TAG, "Unlock failed, id=" + achievementId, error);
                    onAchievementUnlockResult(achievementId, false);
                }
            });
        } catch (RuntimeException error) {
            Log.w(TAG, "Unlock threw an exception, id=" + achievementId, error);
            onAchievementUnlockResult(achievementId, false);
        }
    }

    private static void failPendingUnlocks(String reason) {
        if (mPendingUnlocks.isEmpty()) {
            return;
        }

        // Uses the same snapshot-and-clear step as flushPendingUnlocks, so each queued id gets one
        // failure callback.
        Set<String> pending = new LinkedHashSet<>(mPendingUnlocks);
        mPendingUnlocks.clear();
        for (String achievementId : pending) {
            Log.w(TAG, "Queued unlock failed: " + reason + ", id=" + achievementId);
            onAchievementUnlockResult(achievementId, false);
        }
    }

    /**
     * Implemented in native code; it receives the id and whether the unlock succeeded.
     */
    private static native void onAchievementUnlockResult(String achievementId, boolean success);
}
