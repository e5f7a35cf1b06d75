/*
 * Tests that when the SDK's page URLs are empty, or a failed initialization leaves it without
 * them, each page call runs its close callback at once and the coupon call reports result code
 * 100106. Each test launches the game through GameHost, waits for the SDK, then makes the calls
 * and checks the fields below, which JUnit resets to zero with each new test instance.
 */
package unnamed;

import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.rod.android.UnityPlayerNativeActivity;

import host.GameHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pages the init response names no URL for: nothing opens, the listener still hears back. */
@RunWith(RobolectricTestRunner.class)
public class PopupRulesTest {
    /**
     * Counts close callbacks; the first test's coupon listener adds 10 instead, so a coupon close
     * shows up apart from page closes.
     */
    int closed;
    MocaaCouponResult coupon;

    @Test
    public void emptyUrlOnlyClosesAndNoCouponUrlGives100106() {
        UnityPlayerNativeActivity game = GameHost.launch();
        GameHost.idleUntil(() -> MocaaSDK.getSdk() != null && !MocaaSDK.getSdk().getSettings().getDeviceToken().isEmpty());
        // Drops the activities started during launch, so the final assertNull sees only what the
        // show calls started.
        shadowOf(game).clearNextStartedActivities();
        MocaaSDK.getSdk().urls = new MocaaController.UrlConfig("", "", "", "", "");
        MocaaSDK.showNotice(game, () -> closed++);
        MocaaSDK.showEventWithOpenOptions(game, true, true, () -> closed++);
        MocaaSDK.showCoupon(game, 7, new MocaaListener.CouponListener() {
            public void onClosed() {
                closed += 10;
            }

            public void onResult(MocaaCouponResult result) {
                coupon = result;
            }
        });
        // One from the notice and one from the event; a coupon onClosed would have made it 12.
        assertEquals(2, closed);
        assertEquals(100106, coupon.getResultCode());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void initAnswerWithoutUrlsStillAnswersPagesAndCoupons() {
        UnityPlayerNativeActivity game = GameHost.launch();
        GameHost.idleUntil(() -> MocaaSDK.usePlayGameService(game));
        // a client the platform refuses gets an init answer with no url object
        MocaaSDK.getSdk().getSession().clearAccessToken();
        List<MocaaResult> inits = new ArrayList<>();
        // The wrong secret makes initialization fail, which the assertion below confirms.
        MocaaSDK.initialize(game, PlatformRequestTest.config("SERVER_LIVE", "wrong secret"), (result, maintenance, message) -> inits.add(result));
        GameHost.idleUntil(() -> !inits.isEmpty());
        assertFalse(inits.get(0).isSuccess());
        MocaaSDK.showCoupon(game, 7, new MocaaListener.CouponListener() {
            public void onClosed() {
            }

            public void onResult(MocaaCouponResult result) {
                coupon = result;
            }
        });
        MocaaSDK.showFAQ(game, () -> closed++);
        // Only the FAQ callback counts here, since this coupon listener's onClosed adds nothing.
        assertEquals(1, closed);
        assertEquals(100106, coupon.getResultCode());
    }
}
