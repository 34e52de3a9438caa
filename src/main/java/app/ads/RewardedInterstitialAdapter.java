/*
 * Specializes the shared rewarded adapter by reporting the rewarded-interstitial ad experience
 * type, while the constructor passes config and callback unchanged to the base class.
 */
package app.ads;

import a3.e_2;
import a3.x_2;
import a3.y_2;
import a3.z_2;

import androidx.annotation.NonNull;

import com.facebook.ads.AdExperienceType;

public class RewardedInterstitialAdapter extends BaseRewardedAdapter {

    public RewardedInterstitialAdapter(z_2 config, e_2<x_2, y_2> callback) {
        super(config, callback);
    }

    @NonNull
    @Override
    AdExperienceType getExperienceType() {
        return AdExperienceType.AD_EXPERIENCE_TYPE_REWARDED_INTERSTITIAL;
    }
}
