package host;

/**
 * Plays the player on the login page the game opened in its in-app browser: signs in with an
 * account (the page's form is sent to the stand-in server, whose answer goes to the page's
 * WebViewClient as the browser would hand it on) or closes the page. The page's result goes back
 * to the game's activity.
 */
public final class LoginPage {
    private LoginPage() {
    }

    /** Signs in on the login page that is showing with the given account. */
    public static void signIn(String account) throws Exception {
        GameHost.submit("account", account);
    }

    /** Closes the login page that is showing without signing in. */
    public static void cancel() throws Exception {
        GameHost.page();
        GameHost.top().finish();
        GameHost.closeFinished();
    }
}
