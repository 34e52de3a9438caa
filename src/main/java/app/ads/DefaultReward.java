package app.ads;

import androidx.annotation.NonNull;

import h3.b_2;

public class DefaultReward implements b_2 {
    @NonNull
    @Override
    public String getType() {
        return "";
    }

    @Override
    public int getAmount() {
        // Every reward reports an amount of 1, whatever the ad.
        return 1;
    }
}
