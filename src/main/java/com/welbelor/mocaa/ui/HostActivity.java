/*
 * Shows one of three web screens (a simple popup, a set of banners, or a coupon page) in
 * InAppBrowserActivity, chosen by the integer view type in the launching intent's extras. onCreate
 * dispatches to one show method. That method builds the browser intent and starts it for result
 * under a request code for its kind. onActivityResult matches that code, logs banner closes, and
 * finishes through a helper that notifies the static listener. Callers set the static listeners
 * through the setters before launching. The per-instance snapshot of the set counter decides
 * whether onDestroy may clear them.
 */
package com.welbelor.mocaa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbelor.mocaa.MocaaConst;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaBannerInfo;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;

/*
 * 팝업, 배너, 쿠폰 페이지를 InAppBrowserActivity로 띄우고 닫힘/결과를 리스너로 전달하는 Activity입니다.
 */
public class HostActivity extends Activity {

    /**
     * These are shared by every instance and cleared in onDestroy, unless a later launch has set
     * them since this instance was made, so a listener must be set again before each launch.
     */
    private static MocaaListener.PopupListener sPopupListener;
    private static MocaaListener.CouponListener sCouponListener;
    /**
     * Raised by every setter call, including the two null resets in onDestroy. For example, a
     * popup listener set before launch gives 1, and the new instance snapshots 1. If no other set
     * call follows, onDestroy sees 1 == 1, clears both listeners and leaves 3.
     */
    private static int sListenersSet;
    private final int mListenersSet = sListenersSet;

    /**
     * Request codes only need to be distinct, so onActivityResult can tell which kind of browser
     * launch returned.
     */
    private static final int REQ_BANNER_ACTIVITY = 9931;
    private static final int REQ_VIEWTYPE_ACTIVITY = 9933;
    private static final int REQ_COUPONTYPE_ACTIVITY = 9934;


    /**
     * kKEY_BANNERNAMES holds a string array, and each of its entries is itself the key of a nested
     * Bundle describing one banner.
     */
    public static final String kKEY_BANNERINFOS = "kKEY_BANNERINFOS";
    public static final String kKEY_BANNERNAMES = "kKEY_BANNERNAMES";
    public static final String kKEY_VIEWTYPE = "kKEY_VIEWTYPE";
    /**
     * Any other view type, including the 0 that getInt returns for a missing key, matches no
     * branch in onCreate and starts no browser.
     */
    public static final int kTYPE_POPUP = 1;
    public static final int kTYPE_BANNER = 2;
    public static final int kTYPE_COUPON = 3;

    private int mViewType = 0;
    /**
     * Number of banner browsers started and not yet returned. showBannerPopup raises it and each
     * banner result lowers it.
     */
    private int mBannerCount = 0;

    public static void setPopupListener(MocaaListener.PopupListener listener) {
        sPopupListener = listener;
        sListenersSet++;
    }

    public static void setCouponListener(MocaaListener.CouponListener listener) {
        sCouponListener = listener;
        sListenersSet++;
    }


    // Override: Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        mViewType = extras.getInt(kKEY_VIEWTYPE);
        if (HostActivity.kTYPE_POPUP == mViewType)	{
            showSimplePopup(extras);
        }
        else if (HostActivity.kTYPE_BANNER == mViewType) {
            showBannerPopup(extras);
        }
        else if (HostActivity.kTYPE_COUPON == mViewType) {
            showCouponPopup(extras);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A popup's result code and data are ignored, so any return from its browser closes the
        // host.
        if (REQ_VIEWTYPE_ACTIVITY == requestCode) {
            if (HostActivity.kTYPE_POPUP == mViewType) {
                finishWithCloseEvent();
            }

        } else if (REQ_BANNER_ACTIVITY == requestCode) {
            // The host closes only after the last banner returns. With three banners started the
            // count goes 3, 2, 1, 0, and only the third result reaches finishWithCloseEvent.
            mBannerCount--;
            if (data != null) {
                int bannerId = data.getIntExtra(InAppBrowserActivity.kBANNER_ID, 0);
                // Concatenating with "" turns a missing code into the string "null" rather than
                // passing null to the logger.
                String bannerCode = "" + data.getStringExtra(InAppBrowserActivity.kBANNER_CODE);
                MocaaSDK.writePlatFormLogByBannerInfo(this, bannerId, bannerCode, MocaaConst.kBANNER_EVENT_TYPE_CLOSE, null);
            }
            if (mBannerCount <= 0) {
                finishWithCloseEvent();
            }
        } else if(REQ_COUPONTYPE_ACTIVITY == requestCode) {
            // Only a host created as the coupon type reports the coupon close.
            if (HostActivity.kTYPE_COUPON == mViewType) {
                finishWithCouponInfo(resultCode, data);
            }
        }
    }

    private void finishWithCloseEvent() {
        // The popup listener is optional here, so a launch without one still finishes normally.
        if (null != sPopupListener) sPopupListener.onClosed();
        finish();
    }

    private void finishWithCouponInfo(int resultCode, Intent data) {
        sCouponListener.onClosed();
        finish();
    }

    /**
     * Package-visible static entry point. It parses a coupon JSON string and hands the result to
     * whichever coupon listener is currently set.
     */
    static void raiseCouponListener(String aCouponInfo) {

        MocaaCouponResult result;

        try {
            JSONObject info = new JSONObject(aCouponInfo); // JSON
            result = MocaaCouponResult.resultFromJSONObject(info);
            sCouponListener.onResult(result);
        } catch(JSONException e) {
            // A malformed string still produces an onResult call, with a result built from the
            // parse exception instead of from data.
            result = MocaaCouponResult.couponResultFromException(e);
            sCouponListener.onResult(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If another launch has called a setter since this instance was created, the counts differ
        // and its listeners are left in place.
        if (mListenersSet == sListenersSet) {
            setPopupListener(null);
            setCouponListener(null);
        }
    }


    // Private Method

    private boolean checkDoNotOpenOption(String url) {
        // A URL is suppressed if either the never-again list or the today-only list contains it.
        return MocaaDoNotOpenNeverList.getInstance(this).containsURL(url)
                || MocaaDoNotOpenTodayList.getInstance(this).containsURL(url);
    }

    private void showSimplePopup(Bundle extras)	{
        String url = extras.getString(InAppBrowserActivity.kKEY_URL);
        if (this.checkDoNotOpenOption(url)) {
            // A suppressed popup is reported to the listener exactly like a user close, so the
            // caller sees one close event either way.
            if (null != sPopupListener) sPopupListener.onClosed();
            finish();
        }
        else {
            // Extras
            // - for Simple Popup
            boolean useTopFrame = extras.getBoolean(InAppBrowserActivity.kKEY_USE_TOP_FRAME);
            // Popup frame options are copied through unchanged from the caller's extras.
            boolean useBottomFrame = extras.getBoolean(InAppBrowserActivity.kKEY_USE_BOTTOM_FRAME);
            boolean useDoNotOpenAgain = extras.getBoolean(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_AGAIN);
            boolean useDoNotOpenToday = extras.getBoolean(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_TODAY);
            boolean useScrollTop = extras.getBoolean(InAppBrowserActivity.kKEY_USE_USE_SCROLL_TOP);
            // Start
            Intent intent = new Intent(HostActivity.this, InAppBrowserActivity.class);
            intent.putExtra(InAppBrowserActivity.kKEY_ACTIVITY_TYPE, InAppBrowserActivity.kACTIVITY_TYPE_VIEW);
            intent.putExtra(InAppBrowserActivity.kKEY_URL, url);
            intent.putExtra(InAppBrowserActivity.kKEY_AUTH_HEADER, true);
            intent.putExtra(InAppBrowserActivity.kKEY_USE_TOP_FRAME, useTopFrame);
            intent.putExtra(InAppBrowserActivity.kKEY_USE_BOTTOM_FRAME, useBottomFrame);
            intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_AGAIN, useDoNotOpenAgain);
            intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_TODAY, useDoNotOpenToday);
            intent.putExtra(InAppBrowserActivity.kKEY_USE_USE_SCROLL_TOP, useScrollTop);
            intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", false);
            this.startActivityForResult(intent, REQ_VIEWTYPE_ACTIVITY);
        }
    }

    private void showBannerPopup(Bundle extras) {
        String[] bannerList = extras.getStringArray(HostActivity.kKEY_BANNERNAMES);
        // Each banner whose URL is not suppressed opens its own browser, all launched from this
        // loop one after another.
        for (String bannerName : bannerList) {
            Bundle bundle = extras.getBundle(bannerName);
            MocaaBannerInfo banner = new MocaaBannerInfo(bundle);
            String url = banner.getContent();

            // Suppressed banners are skipped without changing mBannerCount, so they need no result
            // to close the host.
            if (! this.checkDoNotOpenOption(url)) {
                // Extras
                // - for Banner
                boolean useBottomFrame = banner.getIsCloseCheckbox();
                // The image frame is turned on when the banner type equals the image type
                // constant, ignoring case.
                boolean useImageHtmlFrame = banner.getBannerType().equalsIgnoreCase(MocaaConst.kBANNER_TYPE_IMAGE);
                // Start
                Intent intent = new Intent(HostActivity.this, InAppBrowserActivity.class);
                intent.putExtra(InAppBrowserActivity.kKEY_ACTIVITY_TYPE, InAppBrowserActivity.kACTIVITY_TYPE_VIEW);
                intent.putExtra(InAppBrowserActivity.kKEY_URL, url);
                intent.putExtra(InAppBrowserActivity.kKEY_AUTH_HEADER, true);
                intent.putExtra(InAppBrowserActivity.kKEY_USE_TOP_FRAME, false);
                // For banners the bottom frame is always shown and the do-not-open-today option is
                // always offered. The never-again option follows the banner's close-checkbox flag.
                intent.putExtra(InAppBrowserActivity.kKEY_USE_BOTTOM_FRAME, true);
                intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_AGAIN, useBottomFrame);
                intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_TODAY, true);
                intent.putExtra(InAppBrowserActivity.kKEY_USE_USE_SCROLL_TOP, false);
                intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", useImageHtmlFrame);
                intent.putExtra(InAppBrowserActivity.kIS_BANNER, true);
                // The id and code travel with the browser and come back in its result data for the
                // close log.
                intent.putExtra(InAppBrowserActivity.kBANNER_ID, banner.getBannerId());
                intent.putExtra(InAppBrowserActivity.kBANNER_CODE, banner.getBannerCode());
                // The count is raised once per browser actually started, matching the one result
                // each will later deliver.
                mBannerCount++;
                this.startActivityForResult(intent, REQ_BANNER_ACTIVITY);
            }
        }
        // If every banner was suppressed or the list was empty, no result will ever arrive, so the
        // host closes immediately.
        if (mBannerCount <= 0) {
            if (null != sPopupListener) sPopupListener.onClosed();
            finish();
        }
    }

    private void showCouponPopup(Bundle extras)	{
        String url = extras.getString(InAppBrowserActivity.kKEY_URL);
        // A missing nonce reads as 0.
        int nonce = extras.getInt(InAppBrowserActivity.kKEY_COUPON_NONCE);
        String couponUrl = HostActivity.makeCouponUrl(url, nonce);

        Intent intent = new Intent(HostActivity.this, InAppBrowserActivity.class);
        intent.putExtra(InAppBrowserActivity.kKEY_ACTIVITY_TYPE, InAppBrowserActivity.kACTIVITY_TYPE_COUPON);
        intent.putExtra(InAppBrowserActivity.kKEY_URL, couponUrl);
        intent.putExtra(InAppBrowserActivity.kKEY_AUTH_HEADER, true);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_TOP_FRAME, true);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_BOTTOM_FRAME, false);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_AGAIN, false);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_TODAY, false);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_USE_SCROLL_TOP, true);
        // The nonce is sent both inside the coupon URL and as a separate extra.
        intent.putExtra(InAppBrowserActivity.kKEY_COUPON_NONCE, nonce);
        intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", false);
        this.startActivityForResult(intent, REQ_COUPONTYPE_ACTIVITY);
    }

    /**
     * 쿠폰 요청 URL을 생성하여 반환.
     */
    private static String makeCouponUrl(String aUrl, int aNonce) {
        Map<String, String> params = new HashMap<String, String>();

        // The map holds the single pair nonce and the decimal text of the value; a nonce of 42 is
        // stored as "42".
        params.put("nonce", Integer.toString(aNonce) );

        String fmt = "%s?%s";
        // The result is the given URL, a question mark, and the query string UrlUtils.buildQuery
        // builds from that map.
        return String.format(fmt, aUrl, UrlUtils.buildQuery(params));
    }

}
