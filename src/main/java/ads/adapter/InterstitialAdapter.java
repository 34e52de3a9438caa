/*
 * Loads a full-screen interstitial for the configured ad unit id, shows it on request, and
 * forwards its lifecycle events to the caller. loadAd first builds a full-screen callback and then
 * starts the load. On success the loaded ad is stored and given that callback, and onSuccess
 * supplies the event callback that its hooks use. showAd does nothing until a load has succeeded,
 * and a close clears the stored ad.
 */
package ads.adapter;

import a3.q_2;
import a3.r_2;
import a3.s_2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import o2.b_2;
import o2.n_2;
import o2.o_2;

public class InterstitialAdapter implements q_2 {

    @NonNull
    private final s_2 adConfiguration;
    @NonNull
    private final a3.e_2<q_2, r_2> loadCallback;
    @Nullable
    private r_2 callback;
    private p2.c_2 interstitialAd;

    public InterstitialAdapter(@NonNull s_2 psdAdConfiguration,
                               @NonNull a3.e_2<q_2, r_2> loadCallback) {
        this.adConfiguration = psdAdConfiguration;
        this.loadCallback = loadCallback;
    }

    public void loadAd() {
        n_2 fullScreenCallback =
                new n_2() {

                    @Override
                    public void b() {
                        // Clearing the ad makes any later showAd a no-op until loadAd succeeds
                        // again.
                        interstitialAd = null;
                        callback.onAdClosed();
                    }

                    @Override
                    public void c(@NonNull b_2 adError) {
                        callback.b(adError);
                    }

                    @Override
                    public void e() {
                        callback.onAdOpened();
                        callback.e();
                    }

                    @Override
                    public void a() {
                        callback.f();
                    }
                };


        // The ad unit id is passed in the server parameters.
        String parameter = adConfiguration.e().getString("parameter");


        p2.a_2 adRequest = new p2.a_2.a_3().g();


        // Captured so that the inner load listener passes this adapter to onSuccess.
        final InterstitialAdapter self = this;
        p2.c_2.g(adConfiguration.b(), parameter,
                adRequest, new p2.d_2() {
                    @Override
                    public void a(@NonNull o_2 loadAdError) {

                        Log.e("===", "Inter Failed" + loadAdError.c());
                        loadCallback.b("No fill.");
                    }

                    @Override
                    public void b(@NonNull p2.c_2 ad) {
                        Log.e("===", "Inter Loaded");
                        interstitialAd = ad;
                        interstitialAd.c(fullScreenCallback);
                        callback = loadCallback.onSuccess(self);
                    }
                });


    }

    @Override
    public void showAd(@NonNull Context context) {
        z2.a_2 ad = interstitialAd;
        if (ad != null) {
            // The context must be an Activity, or the cast throws ClassCastException. The field is
            // read once into a local before the null check.
            ad.f((Activity) context);
        }
    }
}
