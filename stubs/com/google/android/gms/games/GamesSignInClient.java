/*
 * Stand-in for Play Games Services' sign-in client: signs in the player that PlayGames holds.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGames.answer(new AuthenticationResult(PlayGames.signedIn), null);
    }

    public Task<AuthenticationResult> signIn() {
        if (!PlayGames.signedIn) {
            return PlayGames.answer(null, new IllegalStateException("Sign-in was cancelled"));
        }
        return PlayGames.answer(new AuthenticationResult(true), null);
    }
}
