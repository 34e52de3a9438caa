/*
 * Stand-in for Play Games Services' sign-in client: signs in the player that PlayGames holds.
 */
package z4;

import com.google.android.gms.tasks.Task;

public class SignInClient {
    public Task<AuthenticationResult> signIn() {
        return PlayGames.answer(new AuthenticationResult(PlayGames.signedIn), null);
    }

    public Task<AuthenticationResult> signInInteractively() {
        if (!PlayGames.signedIn) {
            return PlayGames.answer(null, new IllegalStateException("Sign-in was cancelled"));
        }
        return PlayGames.answer(new AuthenticationResult(true), null);
    }
}
