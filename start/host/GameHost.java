package host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.R;
import com.welbelor.mocaa.ui.InAppBrowserActivity;
import com.welbelor.rod.android.UnityPlayerNativeActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host of the start and the tests: a player's device (accounts, answered permission
 * requests), the launcher activity under Robolectric, and the Unity engine's way of calling it.
 */
public final class GameHost {
    public static final String GOOGLE_ACCOUNT = "rod.player@gmail.com";
    public static final String FACEBOOK_ACCOUNT = "rod.player@facebook.example";
    public static final String NAVER_ACCOUNT = "rodplayer";

    public static ActivityController<UnityPlayerNativeActivity> controller;
    /** The screens the game opened over the launcher activity, the top one last. */
    public static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The activity that started each screen, and the request code it used, -1 for none. */
    private static final Deque<Activity> openers = new ArrayDeque<>();
    private static final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** The device's own screens the game opened (no component of its own): their opener, request code and intent. */
    private record DeviceScreen(Activity opener, int requestCode, Intent intent) {
    }
    private static final Deque<DeviceScreen> deviceScreens = new ArrayDeque<>();

    /** The AsyncTask work in flight: the host runs it on its own threads to know when it is done. */
    private static final AtomicInteger backgroundTasks = new AtomicInteger();
    private static final ExecutorService backgroundThreads = Executors.newCachedThreadPool();

    private static int toastsSeen;
    private static int dialogsSeen;

    private GameHost() {
    }

    /** Starts the stand-in servers, installs the Play store's billing service and puts the player's accounts on the device. */
    public static void prepareDevice() {
        StandInServer.start();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            backgroundTasks.incrementAndGet();
            backgroundThreads.execute(() -> {
                try {
                    task.run();
                } finally {
                    backgroundTasks.decrementAndGet();
                }
            });
        });
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder billing = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 64 GiB of storage in 4 KiB blocks, 24 GiB of it free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 << 20, 6 << 20, 6 << 20);
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
        shadowOf(accounts).addAccount(new Account(FACEBOOK_ACCOUNT, "com.facebook.auth.login"));
        shadowOf(accounts).addAccount(new Account(NAVER_ACCOUNT, "com.nhn.android.naveraccount"));
    }

    /** Takes the accounts of a type off the device, as the player would in the settings. */
    public static void removeAccounts(String type) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        for (Account account : accounts.getAccountsByType(type)) {
            accounts.removeAccountExplicitly(account);
        }
    }

    /**
     * Sends each alarm the AlarmManager holds, as the device does when it comes due (a past one at
     * once), runs the services those broadcasts start and prints each notification they post.
     */
    public static void fireAlarms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        List<Notification> before = new ArrayList<>(shadowOf(notifications).getAllNotifications());
        shadowOf(app).clearStartedServices();
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
        idleFor(50);
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
        }
        List<Notification> posted = new ArrayList<>(shadowOf(notifications).getAllNotifications());
        posted.removeAll(before);
        for (Notification shown : posted) {
            System.out.println(Push.describe(shown));
        }
        if (posted.isEmpty()) {
            System.out.println(Push.describe(null));
        }
    }

    /** Launches the game as a player does and grants each permission it asks for. */
    public static UnityPlayerNativeActivity launch() {
        prepareDevice();
        screens.clear();
        requestCodes.clear();
        openers.clear();
        deviceScreens.clear();
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        answerPermissions(true);
        idleUntilDone();
        return controller.get();
    }

    /** Answers the permission requests the activity makes, as the player would. */
    public static void answerPermissions(boolean grant) {
        UnityPlayerNativeActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request;
        ShadowActivity.PermissionsRequest answered = null;
        while ((request = shadow.getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            // As Activity's own dispatch of the answer does, the request is over before the answer.
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            if (!grant) {
                break;
            }
        }
        // The permission screens were the device's own; they are not the game's.
        while (shadow.peekNextStartedActivity() != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(shadow.peekNextStartedActivity().getAction())) {
            shadow.getNextStartedActivity();
            shadow.getNextStartedActivityForResult();
        }
    }

    /** Runs main-thread work, AsyncTask results included, until the condition holds (20 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 20 s");
            }
            sleep(20);
        }
    }

    /** Runs main-thread and AsyncTask work until none is left, the SDK's initialization included. */
    public static void idleUntilDone() {
        idleUntil(() -> backgroundTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs main-thread work for the given time. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Calls a public method by name, as the Unity engine calls the activity's (a static one when the
     * target is a class). The arguments come as text and are converted to the method's parameter types.
     */
    public static Object call(Object target, String name, String... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(types[i], args[i]);
                }
                return method.invoke(target instanceof Class ? null : target, values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    static Object convert(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        if (type.isEnum()) return Enum.valueOf(type.asSubclass(Enum.class), text);
        return "null".equals(text) ? null : text;
    }

    /** The messages the game has sent to Unity so far, as "object.method(arg)". */
    public static List<String[]> unityMessages() {
        return UnityPlayer.messages;
    }

    /** Presses a button of the latest dialog (DialogInterface.BUTTON_POSITIVE, ...). */
    public static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = ((AlertDialog) dialog).getButton(which);
        button.performClick();
        idleFor(50);
    }

    /** The activity on top: the last screen the game opened, or the launcher activity. */
    public static Activity top() {
        return screens.isEmpty() ? controller.get() : screens.peekLast().get();
    }

    /**
     * Shows each screen that the top activity has started, as the device would, the last started
     * on top, and prints its texts. A screen that finishes at once (a store's payment screen)
     * hands its result back.
     */
    public static void showStartedScreens() throws Exception {
        Activity opener = top();
        ShadowActivity shadow = shadowOf(opener);
        // Robolectric hands out the last started first.
        List<Intent> started = new ArrayList<>();
        List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
        for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        for (ShadowActivity.IntentForResult request; (request = shadow.getNextStartedActivityForResult()) != null; ) {
            forResult.add(0, request);
        }
        if (started.isEmpty()) {
            return;
        }
        for (Intent intent : started) {
            int requestCode = -1;
            for (ShadowActivity.IntentForResult request : forResult) {
                if (request.intent == intent || request.intent.filterEquals(intent)) {
                    forResult.remove(request);
                    requestCode = request.requestCode;
                    break;
                }
            }
            if (intent.getComponent() == null) {
                System.out.println("Intent: " + intent);
                // One an IntentSender sent (Google's add-account screen) answers that request.
                ShadowActivity.IntentSenderRequest sender = shadow.getLastIntentSenderRequest();
                if (requestCode < 0 && sender != null && sender.intentSender instanceof RoboIntentSender && shadowOf(
                        ((RoboIntentSender) sender.intentSender).getPendingIntent()).getSavedIntent().filterEquals(intent)) {
                    requestCode = sender.requestCode;
                }
                deviceScreens.addLast(new DeviceScreen(opener, requestCode, intent));
                continue;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.addLast(screen);
            openers.addLast(opener);
            requestCodes.addLast(requestCode);
            if (screen.get() instanceof InAppBrowserActivity) {
                load(screen.get().findViewById(R.id.webContentView));
            }
            System.out.println("Screen: " + type.getSimpleName() + " " + texts(screen.get().getWindow().getDecorView()));
            if (screen.get().isFinishing()) {
                close();
            }
        }
        showStartedScreens();
    }

    /** The page arrives: it enters the page's history and its client hears it start and finish loading, as from a browser; what that starts runs to its end. */
    private static void load(WebView page) {
        String url = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).pushEntryToHistory(url);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, url, null);
        client.onPageFinished(page, url);
        idleUntilDone();
    }

    /** The web view of the in-app browser page on top. */
    static WebView page() throws Exception {
        showStartedScreens();
        if (!(top() instanceof InAppBrowserActivity)) {
            throw new AssertionError("no web page is showing");
        }
        return top().findViewById(R.id.webContentView);
    }

    /** Taps a link on the page on top: the page's client takes it or the page loads it, as WebView does; shows what that opens or closes. */
    public static void tapLink(String url) throws Exception {
        WebView page = page();
        if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url)) {
            page.loadUrl(url);
            load(page);
        }
        closeFinished();
    }

    /** Sends the form of the page on top with one field to the page's server and hands its redirect to the page's client, as the browser would. */
    static void submit(String field, String value) throws Exception {
        WebView page = page();
        HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write((field + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
        }
        String location = conn.getHeaderField("Location");
        if (conn.getResponseCode() != 302 || location == null) {
            throw new AssertionError("web page answered " + conn.getResponseCode());
        }
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, location);
        closeFinished();
    }

    /** Clicks the view with this id name on the top screen, as the player would, and shows what that opens or closes. */
    public static void click(String idName) throws Exception {
        Activity screen = top();
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        screen.findViewById(id).performClick();
        closeFinished();
    }

    /** Shows what the top screen has opened, or closes it when it has finished, handing its result back. */
    public static void closeFinished() throws Exception {
        idleFor(50);
        showStartedScreens();
        if (!screens.isEmpty() && top().isFinishing()) {
            close();
        }
    }

    /**
     * Presses back on what the game opened last: a device screen it opened answers its pending
     * request, if any, with RESULT_CANCELED; else the top activity gets the back key.
     */
    public static void back() throws Exception {
        if (deviceScreens.isEmpty()) {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            closeFinished();
            return;
        }
        DeviceScreen screen = deviceScreens.removeLast();
        System.out.println("Closed: " + screen.intent().getAction());
        if (screen.requestCode() >= 0) {
            shadowOf(screen.opener()).callOnActivityResult(screen.requestCode(), Activity.RESULT_CANCELED, null);
        }
        closeFinished();
    }

    /** Closes the top screen, hands its result to the activity under it, and so on while that one finishes too. */
    private static void close() {
        ActivityController<? extends Activity> screen = screens.removeLast();
        int requestCode = requestCodes.removeLast();
        Activity opener = openers.removeLast();
        Activity finished = screen.get();
        screen.pause().stop().destroy();
        System.out.println("Closed: " + finished.getClass().getSimpleName());
        if (requestCode >= 0) {
            shadowOf(opener).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        idleFor(50);
        if (!screens.isEmpty() && top().isFinishing()) {
            close();
        }
    }

    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append('[').append(((TextView) view).getText()).append("] ");
        } else if (view instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) view).getLastLoadedUrl() != null) {
            text.append("<web ").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl()).append("> ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Prints each toast and dialog shown since the last call. */
    public static void printScreens() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("Toast: " + toastText(toasts.get(toastsSeen)));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            System.out.println("Dialog: " + dialogText(dialogs.get(dialogsSeen)));
        }
    }

    private static String toastText(Toast toast) {
        try {
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(Shadow.extract(toast)));
        } catch (ReflectiveOperationException e) {
            return ShadowToast.getTextOfLatestToast();
        }
    }

    private static String dialogText(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            return dialog.getClass().getSimpleName();
        }
        AlertDialog alert = (AlertDialog) dialog;
        org.robolectric.shadows.ShadowAlertDialog shadow = Shadow.extract(alert);
        StringBuilder text = new StringBuilder();
        if (shadow.getTitle() != null) text.append(shadow.getTitle()).append(" | ");
        text.append(shadow.getMessage());
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = alert.getButton(which);
            if (button != null && button.getText().length() > 0) text.append(" [").append(button.getText()).append(']');
        }
        return text.toString();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
