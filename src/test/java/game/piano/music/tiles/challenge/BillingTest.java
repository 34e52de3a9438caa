/*
 * Robolectric tests of IAPServiceLibrary against a test build of BillingClient, whose
 * standPurchaseForTest leaves a purchase for the next flow or sync to find. Each test resets the
 * billing classes, builds AppActivity so that onCreate initializes the library, and drains the
 * looper before clearing the recorded answers. Each check then runs the native side's calls,
 * drains the looper again and compares the native callbacks in order.
 */
package game.piano.music.tiles.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.billing.BillingClientLifecycle;
import org.cocos2dx.cpp.billing.IAPServiceLibrary;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Before
    public void setUp() throws Exception {
        Statics.reset(IAPServiceLibrary.class, BillingClientLifecycle.class, BillingClient.class);
        Robolectric.buildActivity(AppActivity.class).setup();
        // Drains the work queued during setup first, so the clear below removes its answers and
        // they are not counted against the first check.
        idle();
        NativeAnswers.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the native side's calls, then answers what they got back and clears it.
    private static void answers(Runnable nativeCalls, String... expected) {
        nativeCalls.run();
        idle();
        assertEquals(Arrays.asList(expected), NativeAnswers.calls);
        NativeAnswers.calls.clear();
    }

    @Test
    public void startThenAStoodPurchaseIsConsumedAndReportedPurchased() {
        // start must come first; the next test shows that a purchase made before setup fails.
        answers(IAPServiceLibrary::start, "onIAPSetupCompleted(true)");
        BillingClient.standPurchaseForTest("diamond_1");
        answers(() -> IAPServiceLibrary.purchaseProduct("diamond_1"), "onPurchaseCompleted(diamond_1, true)");
        assertTrue(IAPServiceLibrary.isProductPurchased("diamond_1"));
        // Consumed: a sync no longer finds it.
        answers(IAPServiceLibrary::syncProductsStatus, "onProductsSyncCompleted(, false)");
    }

    @Test
    public void purchaseFailsBeforeSetupAndAnUnpaidFlowOwnsNothing() {
        answers(() -> IAPServiceLibrary.purchaseProduct("diamond_1"), "onPurchaseCompleted(diamond_1, false)");
        answers(IAPServiceLibrary::start, "onIAPSetupCompleted(true)");
        // The flow ends USER_CANCELED: no answer, nothing owned, nothing for a sync to find.
        answers(() -> IAPServiceLibrary.purchaseProduct("diamond_1"));
        assertTrue(BillingClientLifecycle.getInstance().isPurchasing());
        assertFalse(IAPServiceLibrary.isProductPurchased("diamond_1"));
        answers(IAPServiceLibrary::syncProductsStatus, "onProductsSyncCompleted(, false)");
    }

    @Test
    public void syncRunsOneAtATimeAfterSetupAndReportsAStoodPurchase() {
        // A sync before setup gets no answer at all.
        answers(IAPServiceLibrary::syncProductsStatus);
        answers(IAPServiceLibrary::start, "onIAPSetupCompleted(true)");
        answers(() -> {
            IAPServiceLibrary.syncProductsStatus();
            assertTrue(IAPServiceLibrary.getPruchaseSyncing());
            // This second call comes while the first sync is still running, so it is dropped and
            // only one completion arrives.
            IAPServiceLibrary.syncProductsStatus();
        }, "onProductsSyncCompleted(, false)");
        assertFalse(IAPServiceLibrary.getPruchaseSyncing());
        // Forcing the flag on shows that a sync asked for while the flag is set is dropped without
        // an answer.
        IAPServiceLibrary.setPurchaseSyncing(true);
        answers(IAPServiceLibrary::syncProductsStatus);
        IAPServiceLibrary.setPurchaseSyncing(false);
        BillingClient.standPurchaseForTest("diamond_2");
        // A purchase found by a sync is reported twice: first as a completed purchase, then in the
        // sync result along with its id.
        answers(IAPServiceLibrary::syncProductsStatus,
                "onPurchaseCompleted(diamond_2, true)", "onProductsSyncCompleted(diamond_2, true)");
        assertTrue(IAPServiceLibrary.isProductPurchased("diamond_2"));
    }
}
