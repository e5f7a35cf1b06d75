/*
 * Drives in-app billing end to end under Robolectric, through MocaaSDK calls and through messages
 * the game handles via GameHost.call. Each test launches the game, lets the SDK pick a store, then
 * buys, lists and consumes products. When a purchase opens a store screen, storeScreen builds that
 * screen's activity from the recorded intent and feeds its result back to the game. Listener
 * answers land in the results, storeResults and unconsumed fields, so each helper clears its
 * field, makes one call and idles the looper until an answer arrives. Messages the app sends to
 * Unity are read back from UnityPlayer.messages by sent.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.naver.android.appstore.iap.NIAPHelper;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.rod.android.UnityPlayerNativeActivity;

import host.GameHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Billing through the Play store, the Naver store and the T store, from the game and from MocaaSDK. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The game's activity from GameHost.launch, passed to every SDK call as the calling activity
     * and owner of any store screen started for a result.
     */
    UnityPlayerNativeActivity activity;
    /**
     * Client for the in-process Play billing service bound in launch; tests query it directly to
     * see what the store itself holds, apart from what the SDK reports.
     */
    IInAppBillingService play;
    /**
     * Billing answers; purchase and consume clear it and return entry 0, so only one such call may
     * be waiting at a time.
     */
    final List<MocaaBillingResult> results = new ArrayList<>();
    /**
     * Answers from setBillingStore; it is never cleared, so selectStore reads entry 0 and
     * checksBeforeTheStore counts entries across several calls.
     */
    final List<MocaaResult> storeResults = new ArrayList<>();
    /**
     * Set by the unconsumedProducts listener and left as given, so it can be null when the query
     * fails, as in naverStore.
     */
    List<MocaaBillingResult> unconsumed;
    MocaaResult unconsumedResult;

    /**
     * Binds the Play billing intent to InAppBillingService before the game starts, so the SDK's
     * bind reaches the same binder that play uses, then waits for the SDK's current store to be
     * PlayStoreBilling with its service connected.
     */
    @Before
    public void launch() {
        // The message list is static, so clearing it keeps sent from finding a call from an
        // earlier test.
        UnityPlayer.messages.clear();
        // The intent must match the one the SDK binds with, so that the shadow mapping registered
        // below hands out this binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder binder = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        play = IInAppBillingService.Stub.asInterface(binder);
        // Registered before GameHost.launch so the bind made during start-up resolves to this
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), binder);
        activity = GameHost.launch();
        // the game selects the Play store once the SDK is initialized
        GameHost.idleUntil(() -> MocaaSDK.getSdk().getPurchaseManager().getCurrentStore() instanceof PlayStoreBilling
                && ((PlayStoreBilling) MocaaSDK.getSdk().getPurchaseManager().getCurrentStore()).billingService != null);
    }

    /** Runs the store screen the app opened, as the device would, and hands its answer back to the activity. */
    void storeScreen() throws Exception {
        ShadowActivity game = shadowOf(activity);
        ShadowActivity.IntentForResult screen = null, next;
        // Drains every activity started for a result and keeps the last one whose class ends in
        // BuyActivity or PaymentActivity, skipping other screens; if none matches, screen stays
        // null and the next line throws.
        while ((next = game.getNextStartedActivityForResult()) != null)
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().matches(".*(BuyActivity|PaymentActivity)"))
                screen = next;
        // When the recorded request code is negative, the code comes from the activity's last
        // intent-sender request instead.
        int requestCode = screen.requestCode >= 0 ? screen.requestCode : game.getLastIntentSenderRequest().requestCode;
        // Only the create step runs, so the result code and data are whatever the screen sets
        // there, such as user canceled when no payment was queued.
        Activity shown = Robolectric.buildActivity(Class.forName(screen.intent.getComponent().getClassName()).asSubclass(Activity.class), screen.intent).create().get();
        // Hands the screen's answer to the game activity's onActivityResult, where the SDK's
        // result handling ends the purchase.
        game.callOnActivityResult(requestCode, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    }

    /**
     * Buys through MocaaSDK and returns the first answer; with screen true the store screen runs
     * in between, with false the store must answer with no screen, e.g. for an owned product.
     */
    MocaaBillingResult purchase(String product, String receipt, String payload, boolean screen) throws Exception {
        results.clear();
        MocaaSDK.purchaseProduct(activity, product, receipt, payload, results::add);
        if (screen)
            storeScreen();
        GameHost.idleUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * Returns the first answer; the purchase object may be passed again, which the double-consume
     * checks rely on.
     */
    MocaaBillingResult consume(MocaaBillingResult purchase) {
        results.clear();
        MocaaSDK.consumedProduct(activity, purchase, results::add);
        GameHost.idleUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * Only unconsumedResult, the wait condition, is reset; unconsumed keeps its old value until
     * the listener replaces it.
     */
    void queryUnconsumed() {
        unconsumedResult = null;
        MocaaSDK.unconsumedProducts(activity, (result, list) -> {
            unconsumedResult = result;
            unconsumed = list;
        });
        GameHost.idleUntil(() -> unconsumedResult != null);
    }

    /**
     * Fails the test unless the first answer is success; it reads entry 0, so it fits one call per
     * test.
     */
    void selectStore(String type) {
        MocaaSDK.setBillingStore(activity, type, storeResults::add);
        GameHost.idleUntil(() -> !storeResults.isEmpty());
        assertTrue(storeResults.get(0).isSuccess());
    }

    /**
     * Scans UnityPlayer.messages from newest to oldest and returns the payload (index 2) of the
     * latest message whose method (index 1) matches, or null; taking the newest means repeated
     * sends give the current one.
     */
    static String sent(String method) {
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--)
            if (UnityPlayer.messages.get(i)[1].equals(method))
                return UnityPlayer.messages.get(i)[2];
        return null;
    }

    /**
     * Lists owned in-app items with API version 3 and no continuation token; a consumed SKU shows
     * as leaving this list.
     */
    boolean playOwns(String sku) throws Exception {
        return play.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(sku);
    }

    @Test
    public void playStorePurchaseFromTheGame() throws Exception {
        // the player can't pay: the purchase screen answers "user canceled" (1)
        MocaaBillingResult unpaid = purchase("gem_100", "tid-1", "pay-1", true);
        // The canceled screen comes back as result code 100301 carrying store error 1.
        assertEquals(Arrays.asList(100301, 1), Arrays.asList(unpaid.getResultCode(), unpaid.getStoreErrorCode()));

        // Queues payment so the next buy screen for this SKU completes instead of canceling.
        InAppBillingService.payNextPurchase("gem_100");
        // The game's oncharge message takes product, transaction id and payload, then the purchase
        // completes through the screen.
        GameHost.call(activity, "oncharge", "gem_100", "tid-2", "pay-2");
        storeScreen();
        GameHost.idleUntil(() -> sent("ReqVerifyPayMocaa") != null);
        // The verification payload is '~'-separated: receipt JSON first, a non-empty field second,
        // then transaction id, payload, product, order id and currency, which subList(2, 7) checks
        // in order.
        String[] verify = sent("ReqVerifyPayMocaa").split("~");
        JSONObject receipt = new JSONObject(verify[0]);
        assertEquals("gem_100", receipt.getString("productId"));
        assertEquals(Arrays.asList("tid-2", "pay-2", "gem_100", receipt.getString("orderId"), "USD"), Arrays.asList(verify).subList(2, 7));
        assertFalse(verify[1].isEmpty());

        // owned and not consumed: the store refuses a second purchase (7)
        assertEquals(7, purchase("gem_100", "tid-3", "pay-3", false).getStoreErrorCode());
        // The game's consume message has no arguments, and its effect is seen only in the store,
        // by the SKU leaving the owned list.
        GameHost.call(activity, "ComsumeProduct");
        GameHost.idleUntil(() -> {
            // playOwns throws checked exceptions, so it is wrapped in AssertionError to run inside
            // the wait condition.
            try {
                return !playOwns("gem_100");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void playStoreUnconsumedListAndConsume() throws Exception {
        // bought with a payload that is not ours: consumed on the next query, not reported
        InAppBillingService.payNextPurchase("foreign_sku");
        // Bought straight from the service with payload "not-ours", bypassing the SDK; creating
        // BuyActivity from the pending intent's saved intent completes it.
        Bundle buy = play.getBuyIntent(3, activity.getPackageName(), "foreign_sku", "inapp", "not-ours");
        Robolectric.buildActivity(BuyActivity.class, shadowOf((PendingIntent) buy.getParcelable("BUY_INTENT")).getSavedIntent()).create();
        InAppBillingService.payNextPurchase("gem_200");
        assertTrue(purchase("gem_200", "tid-4", "pay-4", true).isSuccess());

        // After showCS the SDK sends verification again for gem_200 and consumes foreign_sku; the
        // two waits below check both.
        GameHost.call(activity, "showCS");
        GameHost.idleUntil(() -> sent("ReqVerifyPayMocaa") != null);
        assertEquals(Arrays.asList("tid-4", "pay-4", "gem_200"), Arrays.asList(sent("ReqVerifyPayMocaa").split("~")).subList(2, 5));
        GameHost.idleUntil(() -> {
            try {
                return !playOwns("foreign_sku");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Only gem_200 remains, since foreign_sku was consumed during the showCS check.
        queryUnconsumed();
        assertEquals(1, unconsumed.size());
        MocaaBillingResult owned = unconsumed.get(0);
        // The purchase data carries CURRENCY_CODE, here USD, the same currency the game's verify
        // message sent.
        assertEquals("USD", owned.getPurchaseData().getString("CURRENCY_CODE"));
        assertTrue(consume(owned).isSuccess());
        // consumed already: the store answers "not owned" (8)
        assertEquals(8, consume(owned).getStoreErrorCode());
        // After the consume, the query still succeeds but with an empty list.
        queryUnconsumed();
        assertTrue(unconsumedResult.isSuccess() && unconsumed.isEmpty());
    }

    @Test
    public void naverStore() throws Exception {
        // Switches to the nstore type; the checks below use Naver's result codes, not Play's store
        // error codes.
        selectStore("nstore");
        // the player can't pay: the payment screen is left, reported as cancelled
        assertEquals(100302, purchase("n_gem", "tid-5", "pay-5", true).getResultCode());

        NIAPHelper.payNextPurchase("n_gem");
        MocaaBillingResult paid = purchase("n_gem", "tid-6", "pay-6", true);
        // A paid purchase returns the game's transaction id and payload, and the store's product
        // under productCode.
        assertEquals(Arrays.asList(true, "tid-6", "pay-6", "n_gem"),
                Arrays.asList(paid.isSuccess(), paid.getTransactionId(), paid.getDeveloperPayload(), paid.getPurchaseData().getString("productCode")));
        // A second buy of the unconsumed product is refused with 100301 without any screen.
        assertEquals(100301, purchase("n_gem", "tid-7", "pay-7", false).getResultCode());

        queryUnconsumed();
        assertEquals(1, unconsumed.size());
        assertEquals("tid-6", unconsumed.get(0).getTransactionId());
        assertTrue(consume(unconsumed.get(0)).isSuccess());
        // Consuming the same purchase a second time is refused with 100301.
        assertEquals(100301, consume(unconsumed.get(0)).getResultCode());

        // no Naver account on the device: the store can't list purchases
        AccountManager.get(activity).removeAccountExplicitly(new Account(GameHost.NAVER_ACCOUNT, "com.nhn.android.naveraccount"));
        queryUnconsumed();
        assertEquals(100301, unconsumedResult.getResultCode());
        // A failed query hands the listener a null list, not an empty one.
        assertNull(unconsumed);
    }

    /** A request straight to the T store plugin (the game's server mode is live: "release"), its answer. */
    String tstore(boolean payment, String request) {
        // One-element array so the anonymous callback can set the answer that the wait loop polls.
        String[] answer = new String[1];
        IapPlugin.RequestCallback callback = new IapPlugin.RequestCallback() {
            public void onResponse(IapResponse response) {
                answer[0] = response.getContentToString();
            }

            public void onError(String id, String code, String message) {
                // On error only the code is kept, so callers get either response text or a bare
                // error code.
                answer[0] = code;
            }
        };
        // Obtained apart from the SDK's own plugin; callers search the returned text for product
        // ids.
        IapPlugin plugin = IapPlugin.getPlugin(activity, "release");
        if (payment)
            plugin.sendPaymentRequest(request, callback);
        else
            plugin.sendCommandRequest(request, callback);
        GameHost.idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void tStore() throws Exception {
        selectStore("tstore");
        // The app id is read from the SDK's tstore settings, so direct plugin requests address the
        // same app the SDK uses.
        String appId = MocaaSDK.getSdk().getSettings().getBundleCopy("tstore").getString("TSTORE_APP_ID");
        MocaaBillingResult unpaid = purchase("t_gem", "tid-8", "pay-8", false);
        assertEquals(100301, unpaid.getResultCode());
        // Store errors appear in the description after "StoreErrorCode:"; 1100 here, 1200 for the
        // repeated consume below.
        assertTrue(unpaid.getErrorDescription().startsWith("StoreErrorCode:1100"));

        IapPlugin.payNextPurchase("t_gem");
        MocaaBillingResult paid = purchase("t_gem", "tid-9", "pay-9", false);
        // Success also shows as "0000" under code in the purchase data.
        assertEquals(Arrays.asList(true, "0000"), Arrays.asList(paid.isSuccess(), paid.getPurchaseData().getString("code")));
        // bought outside the SDK: subtracted by the first unconsumed query (the store's history)
        IapPlugin.payNextPurchase("t_foreign");
        // Payment requests are a query string of appid and product_id.
        tstore(true, "appid=" + appId + "&product_id=t_foreign");
        // Command requests are JSON; request_purchase_history with the app id returns text listing
        // purchases still in the history.
        String history = "{\"method\":\"request_purchase_history\",\"param\":{\"appid\":\"" + appId + "\"}}";
        assertTrue(tstore(false, history).contains("t_foreign"));

        queryUnconsumed();
        assertEquals(1, unconsumed.size());
        assertEquals(Arrays.asList("t_gem", "tid-9", "pay-9"), Arrays.asList(unconsumed.get(0).getProductId(), unconsumed.get(0).getTransactionId(), unconsumed.get(0).getDeveloperPayload()));
        // Polled rather than asserted once, because removing t_foreign from the history is store
        // work that may finish after the query answers.
        GameHost.idleUntil(() -> !tstore(false, history).contains("t_foreign"));
        assertTrue(consume(unconsumed.get(0)).isSuccess());
        // the local log no longer holds it, and the store has nothing left to subtract
        MocaaBillingResult consumed = unconsumed.get(0);
        queryUnconsumed();
        assertTrue(unconsumed.isEmpty());
        assertTrue(consume(consumed).getErrorDescription().startsWith("StoreErrorCode:1200"));
    }

    @Test
    public void checksBeforeTheStore() {
        // The three-argument overload reads the result right after the call, so these prove an
        // empty product or receipt is refused with 100108 at once, before any store is reached.
        assertEquals(100108, purchase("", "tid", "p"));
        assertEquals(100108, purchase("gem_100", "", "p"));
        // the form without a listener keeps the store in use and connects another one
        StoreManager stores = MocaaSDK.getSdk().getPurchaseManager();
        Store play = stores.getCurrentStore();
        // The listener-less form with the current type keeps the same store object.
        MocaaSDK.setBillingStore(activity, "playstore");
        assertSame(play, stores.getCurrentStore());
        MocaaSDK.setBillingStore(activity, "nstore");
        // With a new type it replaces the store; the test waits until NStoreBilling reports
        // helperReady.
        GameHost.idleUntil(() -> ((NStoreBilling) stores.getCurrentStore()).helperReady);
        // An empty type with a listener is refused with 100108 at once.
        MocaaSDK.setBillingStore(activity, "", storeResults::add);
        assertEquals(100108, storeResults.get(0).getResultCode());
        // These types throw, each with its own message, instead of answering, so storeResults
        // keeps its single entry.
        for (String type : new String[]{"kakaostore", "ollehstore"}) {
            try {
                MocaaSDK.setBillingStore(activity, type, storeResults::add);
                fail(type);
            } catch (RuntimeException e) {
                assertEquals(type.equals("kakaostore") ? "Invalid StoreType:kakaostore" : "Not Support Store!", e.getMessage());
            }
        }
        assertEquals(1, storeResults.size());
    }

    /**
     * Returns the first result's code without waiting, so it works only when the SDK answers
     * inside purchaseProduct; otherwise results is empty and get(0) throws.
     */
    int purchase(String product, String receipt, String payload) {
        results.clear();
        MocaaSDK.purchaseProduct(activity, product, receipt, payload, results::add);
        return results.get(0).getResultCode();
    }
}
