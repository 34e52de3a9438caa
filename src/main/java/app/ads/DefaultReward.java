/*
 * A fixed reward item that always reports an amount of one with a constant type.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.rewarded.RewardItem;

public class DefaultReward implements RewardItem {
    @NonNull
    @Override
    public String getType() {
        return "";
    }

    @Override
    public int getAmount() {
        return 1;
    }
}
