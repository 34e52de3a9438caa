/*
 * Stand-in for the consent SDK's ConsentRequestParameters: keeps the under-age tag and the debug
 * settings that the caller sets.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {
    /**
     * No getter reads these fields here, unlike the real class, whose isTagForUnderAgeOfConsent()
     * reports the tag.
     */
    private final boolean mTagForUnderAgeOfConsent;
    private final ConsentDebugSettings mConsentDebugSettings;

    private ConsentRequestParameters(Builder builder) {
        mTagForUnderAgeOfConsent = builder.mTagForUnderAgeOfConsent;
        mConsentDebugSettings = builder.mConsentDebugSettings;
    }

    public static final class Builder {
        private boolean mTagForUnderAgeOfConsent;
        private ConsentDebugSettings mConsentDebugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            mTagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            mConsentDebugSettings = consentDebugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
