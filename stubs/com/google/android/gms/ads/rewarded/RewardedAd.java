/*
 * Stand-in for Google Mobile Ads' RewardedAd: loads and shows as FullScreenAd says, granting the
 * reward while shown. The stand-in's ad units carry no reward settings, so the reward is one unit
 * of an unnamed ("") type. A test acting for the ad network can dismiss without a reward through
 * the kept full-screen callback.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        load(adUnitId, callback, RewardedAd::new);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        show(listener == null ? null : () -> listener.onUserEarnedReward(REWARD));
    }
}
