/*
 * Stand-in for the consent SDK's ConsentDebugSettings: keeps the debug geography and the hashed
 * test device ids that the caller sets.
 */
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ConsentDebugSettings {
    private final int mDebugGeography;
    private final List<String> mTestDeviceHashedIds;

    private ConsentDebugSettings(Builder builder) {
        mDebugGeography = builder.mDebugGeography;
        mTestDeviceHashedIds = new ArrayList<>(builder.mTestDeviceHashedIds);
    }

    /**
     * Only the EEA value is defined here, while the real class also defines
     * DEBUG_GEOGRAPHY_DISABLED and other regions.
     */
    public static final class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_EEA = 1;

        private DebugGeography() {
        }
    }

    public static final class Builder {
        private final Context mContext;
        private int mDebugGeography;
        private final List<String> mTestDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setDebugGeography(int debugGeography) {
            mDebugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            mTestDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(this);
        }
    }
}
