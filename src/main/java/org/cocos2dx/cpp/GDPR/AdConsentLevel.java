/*
 * Reads the IAB TCF consent strings stored in the app's default SharedPreferences and reduces them
 * to an ad level. The level is -1 before any update and 0 when consent is insufficient. It is 1
 * when purpose 1 is consented and purposes 2, 7, 9 and 10 are each covered by consent or
 * legitimate interest, and 2 when purposes 3 and 4 are consented as well. Each string is read as a
 * run of '0'/'1' characters, where 1-based position n stands for purpose or vendor n. Vendor 755's
 * consent and legitimate-interest bits gate every purpose check.
 */
package org.cocos2dx.cpp.GDPR;

import android.app.Activity;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

class AdConsentLevel {
    private int adLevel = -1;

    public int getAdLevel() {
        return adLevel;
    }

    public void updateAdLevel(Activity ac) {
        // Reset to 0 first, so a call that meets neither threshold leaves 0 rather than a level
        // from an earlier call.
        adLevel = 0;

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(ac.getApplicationContext());

        String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
        String vendorConsents = preferences.getString("IABTCF_VendorConsents", "");
        String vendorLegitimateInterests = preferences.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLegitimateInterests = preferences.getString("IABTCF_PurposeLegitimateInterests", "");

        // 检查GDPR供应商同意状态 (用于 AdMob)
        boolean vendorGdprConsent = hasConsentBit(vendorConsents, 755);
        boolean vendorGdprInterest = hasConsentBit(vendorLegitimateInterests, 755);

        // 目的ID列表
        List<Integer> purposeIds = new ArrayList<>();
        purposeIds.add(1);
        purposeIds.add(3);
        purposeIds.add(4);

        // 同意或合法利益任一即可的目的ID
        List<Integer> googlePurposeIds = new ArrayList<>();
        googlePurposeIds.add(2);
        googlePurposeIds.add(7);
        googlePurposeIds.add(9);
        googlePurposeIds.add(10);
        // Level 2 needs purposes 1, 3 and 4 consented together with vendor consent.
        boolean allPurpose134 =
                allPurposesConsented(purposeIds, purposeConsents, vendorGdprConsent);
        boolean allVendorPurposes = allVendorsConsentedOrInterested(googlePurposeIds, purposeConsents, purposeLegitimateInterests, vendorGdprConsent, vendorGdprInterest);
        if (allPurpose134 &&
                allVendorPurposes) {
            adLevel = 2;
            return;
        }
        // remove(new Integer(...)) picks the remove(Object) overload, whereas remove(3) would drop
        // by index. Afterwards the list holds only purpose 1.
        purposeIds.remove(new Integer(3));
        purposeIds.remove(new Integer(4));
        boolean allPurpose1 =
                allPurposesConsented(purposeIds, purposeConsents, vendorGdprConsent);
        allVendorPurposes = allVendorsConsentedOrInterested(googlePurposeIds, purposeConsents, purposeLegitimateInterests, vendorGdprConsent, vendorGdprInterest);
        if (allPurpose1 && allVendorPurposes) {
            adLevel = 1;
        }
    }

    // 检查指定位置的比特是否为1
    private boolean hasConsentBit(String consent, int index) {
        if (consent == null) return false;
        // Index is 1-based: for 755 the string must have at least 755 characters, and the
        // character at position 754 must be '1'. A shorter or empty string yields false.
        return consent.length() >= index &&
                consent.charAt(index - 1) == '1';
    }

    // 检查是否有所有目的的同意
    private boolean allPurposesConsented(
            List<Integer> purposeIds,
            String purposeConsents,
            boolean vendorConsent) {
        for (int purposeId : purposeIds) {
            if (!hasConsentBit(purposeConsents, purposeId)) {
                return false;
            }
        }
        // Once every purpose bit is set, the result is just the vendor consent flag; an empty list
        // returns that flag directly.
        return vendorConsent;
    }

    // 每个目的需有同意或合法利益
    private boolean allVendorsConsentedOrInterested(
            List<Integer> purposeIds,
            String purposeConsents,
            String purposeLegitimateInterests,
            boolean googleConsent,
            boolean googleInterest) {

        for (int purposeId : purposeIds) {
            // For purpose 7, either bit 7 of the legitimate-interest string with vendor interest,
            // or bit 7 of the consent string with vendor consent, is enough.
            boolean hasGoogleInterest = hasConsentBit(purposeLegitimateInterests, purposeId) && googleInterest;
            boolean hasGoogleConsent = hasConsentBit(purposeConsents, purposeId) && googleConsent;
            if (hasGoogleInterest || hasGoogleConsent) {
                continue;
            }
            return false;
        }
        return true;
    }
}
