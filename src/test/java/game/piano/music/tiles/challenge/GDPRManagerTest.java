/*
 * Robolectric tests of the consent flow in GDPRManager, checked through the native answers and the
 * Firebase events that Robolectric's ShadowLog records under the FirebaseAnalytics tag. Most tests
 * build AppActivity through start(), toggle the device's network, or write IABTCF keys to the
 * default shared preferences before calling startGDPR or updateGDPR. They then drain the main
 * looper.
 */
package game.piano.music.tiles.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GDPR.GDPRManager;
import org.cocos2dx.cpp.Tools.FirebaseHandler;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GDPRManagerTest {
    /**
     * Set by start(). The locale test never calls it and does without an activity.
     */
    private AppActivity activity;
    /**
     * The network the device had before online(false), saved so that online(true) can restore it.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        Statics.reset(GDPRManager.class, FirebaseHandler.class);
        NativeAnswers.calls.clear();
    }

    private GDPRManager start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        return GDPRManager.getInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The Firebase events logged so far, as "name {params}".
    private static List<String> events() {
        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Keeps what follows the logEvent prefix, for example "gdpr_start_form {}".
            all.add(item.msg.substring("logEvent ".length()));
        }
        return all;
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (String event : events()) names.add(event.substring(0, event.indexOf(' ')));
        return names;
    }

    // Turns the device's network off, or back to the one it had.
    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the first call saves the network; later calls reuse it.
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    // A 755-long TCF bit string with '1' at the given 1-based positions.
    private static String bits(int... ones) {
        char[] text = new char[755];
        Arrays.fill(text, '0');
        // Positions are 1-based, so bits(1, 3) starts "101" with zeros after. Any value outside 1
        // to 755 throws.
        for (int one : ones) text[one - 1] = '1';
        return new String(text);
    }

    private void tcf(String purposeConsents, String purposeInterests) {
        // commit writes the keys synchronously, so the updateGDPR that follows reads them. Vendor
        // bit 755 is set in every case.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABTCF_PurposeConsents", purposeConsents)
                .putString("IABTCF_PurposeLegitimateInterests", purposeInterests)
                .putString("IABTCF_VendorConsents", bits(755))
                .putString("IABTCF_VendorLegitimateInterests", bits(755)).commit();
    }

    @Test
    public void startGDPRAfterSetupEndsInOnCompletedWithTheEventsAndShowCmp() {
        GDPRManager manager = start();
        manager.startGDPR();
        idle();
        assertEquals(Arrays.asList("onCompleted(true)"), NativeAnswers.calls);
        assertEquals(Arrays.asList("gdpr_start_form {}",
                "gdpr_start_form_finish {Ad_Level=0, gdpr_is_country=false, gdpr_user_country=US}"), events());
        // A successful start also stores show_cmp as true in the engine's settings.
        assertTrue(Cocos2dxHelper.getBoolForKey("show_cmp", false));
        FirebaseHandler.getInstance().doImpressionRevenue(0.01, "USD", 0, "admob");
        // The third event comes from the impression revenue call and carries the same ad level and
        // country code.
        assertTrue(events().get(2).contains("Ad_Level=0, CountryCode=US"));
    }

    @Test
    public void adLevelIsTwoOneOrZeroFromTheIabtcfKeys() {
        GDPRManager manager = start();
        // Until an update reads the IABTCF keys, the level is -1.
        assertEquals(-1, manager.getAdLevel());
        int[] expected = {2, 1, 0};
        // Each row gives purpose consents, then purpose legitimate interests. Each row is applied
        // in turn to the same manager.
        String[][] keys = {
                {bits(1, 3, 4, 2, 7), bits(9, 10)}, // 2, 7 by consent, 9, 10 by legitimate interest
                {bits(1, 2, 7), bits(9, 10)},       // no purposes 3 and 4
                {bits(1), ""}};                     // purpose 1 alone
        for (int i = 0; i < expected.length; i++) {
            tcf(keys[i][0], keys[i][1]);
            manager.updateGDPR();
            idle();
            assertEquals(expected[i], manager.getAdLevel());
        }
    }

    @Test
    public void startFailsOfflineAndLogsTheFinishOnlyTheFirstTime() {
        GDPRManager manager = start();
        online(false);
        manager.startGDPR();
        idle();
        online(true);
        manager.startGDPR();
        idle();
        manager.startGDPR();
        idle();
        // Offline, the start fails and logs gdpr_start_form_exception. The finish event is logged
        // after the first successful start only, so the third start logs just gdpr_start_form.
        assertEquals(Arrays.asList("onCompleted(false)", "onCompleted(true)", "onCompleted(true)"), NativeAnswers.calls);
        assertEquals(Arrays.asList("gdpr_start_form", "gdpr_start_form_exception", "gdpr_start_form",
                "gdpr_start_form_finish", "gdpr_start_form"), eventNames());
    }

    @Test
    public void updateFailsOfflineAndAsksForConsentInformationOnlyTheFirstTime() {
        GDPRManager manager = start();
        online(false);
        manager.updateGDPR();
        idle();
        online(true);
        manager.updateGDPR();
        idle();
        // Consent information is asked for only on the first successful update, so this third
        // update succeeds offline and still logs its finish.
        online(false); // a later update shows the form without asking again
        manager.updateGDPR();
        idle();
        assertEquals(Arrays.asList("onCompleted(false)", "onCompleted(true)", "onCompleted(true)"), NativeAnswers.calls);
        assertEquals(Arrays.asList("gdpr_update_form", "gdpr_update_form_exception", "gdpr_update_form",
                "gdpr_update_form_finish", "gdpr_update_form", "gdpr_update_form_finish"), eventNames());
    }

    @Test
    public void isGDPRCountryFromTheDefaultLocalesCountry() throws Exception {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            assertTrue(GDPRManager.getInstance().isGDPRCountry());
            // Gives the second check a fresh instance. The first check's instance is discarded
            // before the locale changes.
            Statics.reset(GDPRManager.class);
            Locale.setDefault(Locale.US);
            assertFalse(GDPRManager.getInstance().isGDPRCountry());
        } finally {
            // Restores the JVM-wide locale, so the change does not leak into other tests.
            Locale.setDefault(before);
        }
    }
}
