package host;

/**
 * Plays the player on the coupon page the game opened in its in-app browser: types a coupon code
 * and sends it (the page's form goes to the stand-in server, whose answer goes to the page's
 * WebViewClient as the browser would hand it on). The page's result goes to the game's listener.
 */
public final class CouponPage {
    private CouponPage() {
    }

    /** Redeems the given code on the coupon page that is showing. */
    public static void redeem(String code) throws Exception {
        GameHost.submit("code", code);
    }
}
