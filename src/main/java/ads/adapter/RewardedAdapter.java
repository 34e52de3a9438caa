/*
 * Loads a rewarded ad for the configured ad unit id, shows it on request, and forwards lifecycle
 * and reward events to the caller. loadAd builds the full-screen callback first and then starts
 * the load. On success the ad is stored and given that callback, and onSuccess supplies the event
 * callback that every hook uses. showAd passes its own listener, which forwards each reward item,
 * and an open also reports a video start.
 */
package ads.adapter;

import a3.x_2;
import a3.y_2;
import a3.z_2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import o2.h_2;
import o2.n_2;
import o2.o_2;
import o2.t_2;

public class RewardedAdapter implements x_2 {

    @NonNull
    private final z_2 adConfiguration;
    @NonNull
    private final a3.e_2<x_2, y_2> loadCallback;
    @Nullable
    private y_2 callback;
    private h3.c_2 rewardedAd;

    public RewardedAdapter(@NonNull z_2 psdAdConfiguration,
                           @NonNull a3.e_2<x_2, y_2> loadCallback) {
        this.adConfiguration = psdAdConfiguration;
        this.loadCallback = loadCallback;
    }

    @Override
    public void showAd(@NonNull Context context) {
        h3.c_2 ad = rewardedAd;
        if (ad != null) {
            // The context must be an Activity, or the cast throws ClassCastException. If no ad has
            // loaded, or the ad was cleared on close, nothing is shown.
            ad.e((Activity) context, new t_2() {
                @Override
                public void c(@NonNull h3.b_2 rewardItem) {
                    callback.c(rewardItem);

                }
            });

        }

    }

    public void loadAd() {
        n_2 fullScreenCallback =
                new n_2() {
                    @Override
                    public void b() {
                        // Clearing the ad on close means showAd does nothing until another load
                        // succeeds.
                        rewardedAd = null;
                        callback.onAdClosed();

                    }

                    @Override
                    public void e() {
                        callback.onAdOpened();
                        callback.e();
                        callback.onVideoStart();
                    }

                    @Override
                    public void a() {
                        callback.f();
                    }
                };
        final RewardedAdapter self = this;

        // The ad unit id is passed in the server parameters.
        String parameter = adConfiguration.e().getString("parameter");
        // The request is built with h_2 here, where the other adapters build p2.a_2 requests.
        h_2 adRequest = new h_2.a_2().g();
        h3.c_2.b(adConfiguration.b(), parameter,
                adRequest, new h3.d_2() {
                    @Override
                    public void a(@NonNull o_2 loadAdError) {
                        Log.e("===", "RewardedAd Failed" + loadAdError.c());
                        loadCallback.b("No fill.");
                    }

                    @Override
                    public void b(h3.c_2 r) {
                        Log.e("===", "RewardedAd Loaded");
                        rewardedAd = r;
                        rewardedAd.c(fullScreenCallback);
                        callback = loadCallback.onSuccess(self);

                    }
                });
    }
}
