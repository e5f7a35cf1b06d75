package unnamed;

import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.rod.android.UnityPlayerNativeActivity;

import host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pages the init response names no URL for: nothing opens, the listener still hears back. */
@RunWith(RobolectricTestRunner.class)
public class PopupRulesTest {
    int closed;
    MocaaCouponResult coupon;

    @Test
    public void emptyUrlOnlyClosesAndNoCouponUrlGives100106() {
        UnityPlayerNativeActivity game = GameHost.launch();
        GameHost.idleUntil(() -> MocaaSDK.getSdk() != null && MocaaSDK.getSdk().urls != null);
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
        assertEquals(2, closed);
        assertEquals(100106, coupon.getResultCode());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
