/*
 * Checks the requests MocaaSDK sends to the platform server at start-up and on each API call,
 * reading what the server recorded from PlatformApi's static maps and lists. Each test launches
 * the game and waits for a device token, the sign that start-up registered the push device. The
 * initialize and await helpers run one call and idle the looper until its listener answers. Tests
 * that change the server, through maintenance or by stopping it, rely on restoreServer after each
 * test to switch maintenance off and start the server again.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.rod.android.UnityPlayerNativeActivity;

import host.GameHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformApi;
import standin.StandInServer;

import static org.junit.Assert.*;

/** The SDK's platform requests, from the game's start and MocaaSDK's calls, against the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
public class PlatformRequestTest {
    UnityPlayerNativeActivity activity;
    /**
     * Each initialize answer as {result, maintenance flag, message}; tests read entry 0, so each
     * test calls initialize once.
     */
    final List<Object[]> inits = new ArrayList<>();

    @Before
    public void launch() {
        activity = GameHost.launch();
        // A non-empty device token in the settings means start-up has finished registering the
        // push device.
        GameHost.idleUntil(() -> !MocaaSDK.getSdk().getSettings().getDeviceToken().isEmpty());
    }

    @After
    public void restoreServer() {
        // The flag is static, so it is reset for the next test, and the server is started again in
        // case a test stopped it.
        PlatformApi.maintenance = false;
        StandInServer.start();
    }

    /**
     * Builds the bundle MocaaSDK.initialize takes; only SERVER_MODE and CLIENT_SECRET vary between
     * tests, with STORE_TYPE playstore and region KR fixed.
     */
    static Bundle config(String mode, String secret) {
        Bundle b = new Bundle();
        b.putString("CLIENT_ID", "YOUR_CLIENT_ID");
        b.putString("CLIENT_SECRET", secret);
        b.putString("SERVICE_CODE", "YOUR_SERVICE_CODE");
        b.putString("SERVER_MODE", mode);
        b.putString("STORE_TYPE", "playstore");
        b.putString("MOCAA_REGION", "KR");
        return b;
    }

    void initialize(Bundle config) {
        // the game's Play Games sign-in ends before the SDK is made again
        GameHost.idleUntil(() -> MocaaSDK.usePlayGameService(activity));
        // Each answer is appended to inits; the wait below ends on the first.
        MocaaSDK.initialize(activity, config, (result, maintenance, message) -> inits.add(new Object[] {result, maintenance, message}));
        GameHost.idleUntil(() -> !inits.isEmpty());
    }

    /**
     * The lambda gets a listener that adds to a local list, so each call has its own list and no
     * field is shared.
     */
    static MocaaApiResult await(Consumer<MocaaListener.ApiListener> call) {
        List<MocaaApiResult> results = new ArrayList<>();
        call.accept(results::add);
        GameHost.idleUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void startInitializesFromTheServiceConfigAndRegistersThePushDevice() throws Exception {
        MocaaController sdk = MocaaSDK.getSdk();
        ClientConfig settings = sdk.getSettings();
        // DEVICES is keyed by device token; the entry made at start holds the cached UUID and the
        // config's service code.
        JSONObject device = PlatformApi.DEVICES.get(settings.getDeviceToken());
        assertEquals(MocaaDevice.getCachedUUID(), device.getString("uuid"));
        assertEquals("YOUR_SERVICE_CODE", device.getString("service_code"));
        // the sender id, the Play Games client, the stores and the providers come from the init answer
        assertTrue(settings.getPushSenderId().matches("\\d{9}"));
        assertTrue(settings.getBundle().getString("GOOGLE_CLIENT_ID").endsWith(".apps.example"));
        assertNotNull(settings.getBundleCopy("nstore").getString("NSTORE_PUBLIC_KEY"));
        assertEquals("YOUR_WELBELOR_CLIENT_ID", settings.getAuthValue(LoginProviderType.WELBELOR_GLOBAL, "WELBELOR_CLIENT_ID"));
        // The notice URL joins the host, the kr path, /web/notice and the service code as a query
        // parameter.
        assertEquals("https://mapi.platform.example/kr/web/notice?service_code=YOUR_SERVICE_CODE", sdk.urls.noticeUrl);
        assertTrue(sdk.urls.couponUrl.contains("/web/coupon"));
    }

    @Test
    public void maintenanceShowsInInitializeAndCheckMaintenance() throws Exception {
        // Set before initialize so the init answer carries maintenance; initialize still succeeds,
        // with true and the message in slots 1 and 2.
        PlatformApi.maintenanceMessage = "Back at 10:00";
        PlatformApi.maintenance = true;
        initialize(config("SERVER_LIVE", "YOUR_CLIENT_SECRET"));
        assertTrue(((MocaaResult) inits.get(0)[0]).isSuccess());
        assertEquals(true, inits.get(0)[1]);
        assertEquals("Back at 10:00", inits.get(0)[2]);

        // checkMaintenance reads the server state on each call, so is_open follows
        // PlatformApi.maintenance.
        JSONObject state = await(l -> MocaaSDK.checkMaintenance(activity, l)).getResponse().getJSONObject("maintenance");
        assertTrue(state.getBoolean("is_open"));
        PlatformApi.maintenance = false;
        state = await(l -> MocaaSDK.checkMaintenance(activity, l)).getResponse().getJSONObject("maintenance");
        assertFalse(state.getBoolean("is_open"));
    }

    @Test
    public void logsReachTheServer() throws Exception {
        // The server answers with the log it recorded; kind tells game, platform and banner logs
        // apart.
        JSONObject log = await(l -> MocaaSDK.writeGameLog(activity, "EU100", "levelup", "level 12", l)).getResponse().getJSONObject("log");
        assertEquals("game", log.getString("kind"));
        assertEquals("EU100", log.getString("eu_code"));
        assertEquals("levelup", log.getString("log_type"));
        assertEquals("level 12", log.getString("log_detail"));

        // writePlatformLog accepts a null activity.
        log = await(l -> MocaaSDK.writePlatformLog(null, "EU200", "AUTH", "login ok", l)).getResponse().getJSONObject("log");
        assertEquals("platform", log.getString("kind"));
        assertEquals("login ok", log.getString("log_detail"));

        log = await(l -> MocaaSDK.writePlatFormLogByBannerInfo(activity, 7, "BN007", "view", l)).getResponse().getJSONObject("log");
        assertEquals("banner", log.getString("kind"));
        assertEquals(7, log.getInt("banner_id"));
        assertEquals("view", log.getString("event_type"));

        // Logger passes no activity and no listener: the log still arrives
        int before = PlatformApi.LOGS.size();
        Logger.writePlatformLog("item9", Logger.LogLevel.ERROR, Logger.LogCategory.BILLING);
        GameHost.idleUntil(() -> PlatformApi.LOGS.size() > before);
        JSONObject last = PlatformApi.LOGS.get(PlatformApi.LOGS.size() - 1);
        assertEquals("item9", last.getString("eu_code"));
        assertEquals("BILLING", last.getString("log_detail"));
    }

    @Test
    public void uploadBinarySendsTheFileTheUrlNames() throws Exception {
        // A 4321-byte temp file; the server answers with its size, EU code and name, which shows
        // the file the URI names was read and sent whole.
        File file = File.createTempFile("replay", ".bin");
        Files.write(file.toPath(), new byte[4321]);
        JSONObject answer = await(l -> MocaaSDK.uploadBinary(activity, file.toURI().toString(), "EU300", l)).getResponse();
        assertEquals(4321, answer.getInt("size"));
        assertEquals("EU300", answer.getString("eu_code"));
        assertEquals(file.getName(), answer.getString("file_name"));

        // A URI naming no file is answered with 100103.
        assertEquals(100103, await(l -> MocaaSDK.uploadBinary(activity, "file:///no/such/file", "EU300", l)).getResultCode());
    }

    @Test
    public void billingProductsAreThoseOfTheStoreType() throws Exception {
        // Products follow the config's store type, playstore, and use the store type as an id
        // prefix.
        JSONObject answer = await(l -> MocaaSDK.getBillingProducts(activity, l)).getResponse();
        assertEquals("playstore", answer.getString("store_type"));
        assertEquals("playstore.gem100", answer.getJSONArray("products").getJSONObject(0).getString("product_id"));

        List<MocaaResult> results = new ArrayList<>();
        // An empty store type is refused at once with 100108.
        MocaaSDK.setBillingStore(activity, "", results::add);
        assertEquals(100108, results.get(0).getResultCode());
    }

    @Test
    public void pushDeviceUpdateOpenAndDelete() throws Exception {
        // the game's own registration id takes the place of the one init registered
        String token = "APA91mygameid", registered = MocaaDevice.getDeviceToken();
        // push_type 2 is recorded under the new token and the start-up token's entry is gone, so
        // the update replaces rather than adds.
        assertTrue(await(l -> MocaaSDK.updatePushDevice(activity, 2, token, l)).isSuccess());
        assertEquals(2, PlatformApi.DEVICES.get(token).getInt("push_type"));
        assertFalse(PlatformApi.DEVICES.containsKey(registered));

        Bundle push = new Bundle();
        push.putInt("push_no", 77);
        // The push number travels in a bundle under this extra key; onNewIntent reports it opened,
        // and an intent without it answers 100503.
        Intent intent = new Intent().putExtra("WelbelorSDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE", push);
        assertEquals(77, await(l -> MocaaSDK.onNewIntent(activity, intent, l)).getResponse().getInt("push_no"));
        assertTrue(PlatformApi.OPENED_PUSHES.contains(77));
        assertEquals(100503, await(l -> MocaaSDK.onNewIntent(activity, new Intent(), l)).getResultCode());

        // Deleting removes the entry; a second delete returns server code 0.
        assertTrue(await(l -> MocaaSDK.deleteDevice(activity, token, l)).isSuccess());
        assertFalse(PlatformApi.DEVICES.containsKey(token));
        assertEquals(0, await(l -> MocaaSDK.deleteDevice(activity, token, l)).getServerReturnCode());
    }

    @Test
    public void refusedTokenIsReplacedAndTheRequestSentAgain() throws Exception {
        ClientConfig settings = MocaaSDK.getSdk().getSettings();
        String old = settings.getAccessToken();
        // With tokens expired, the log request is refused, a new token fetched and the request
        // sent again, so the caller sees success and a different token.
        PlatformApi.expireTokens();
        assertTrue(await(l -> MocaaSDK.writeGameLog(activity, "EU1", "t", "d", l)).isSuccess());
        assertNotEquals(old, settings.getAccessToken());
        assertFalse(settings.getAccessToken().isEmpty());

        // a client the platform does not know gets no token: init reports the server's 401
        MocaaSDK.getSdk().getSession().clearAccessToken();
        initialize(config("SERVER_LIVE", "wrong secret"));
        MocaaResult refused = (MocaaResult) inits.get(0)[0];
        assertFalse(refused.isSuccess());
        assertTrue(refused.getErrorDescription().contains("401"));
        assertEquals("", MocaaSDK.getSdk().getSettings().getAccessToken());
    }

    @Test
    public void serverDownIs100105() {
        StandInServer.stop();
        // With the server stopped, the request answers 100105.
        assertEquals(100105, await(l -> MocaaSDK.checkMaintenance(activity, l)).getResultCode());
    }

    @Test
    public void csHeaderCarriesTokenAndEncodedAccount() {
        // The header carries the account number encrypted; CodecUtil.decrypt turns it back into
        // the decimal string.
        MocaaSDK.getSdk().setGameAccountNo(123456789);
        Map<String, String> header = MocaaSDK.getCSWebViewHeader();
        assertEquals("Bearer " + MocaaSDK.getSdk().getSettings().getAccessToken(), header.get("X-WELBELOR-Authorization"));
        assertEquals("123456789", CodecUtil.decrypt(header.get("X-WELBELOR-GameAccountNo")));
        assertEquals("YOUR_SERVICE_CODE", header.get("X-WELBELOR-ServiceCode"));
    }

    @Test
    public void alphaModeTalksToTheAlphaHost() {
        assertFalse(MocaaSDK.isServerAlphaMode());
        // a mode read from the app's settings, not the literal
        initialize(config(new String("SERVER_ALPHA"), "YOUR_CLIENT_SECRET"));
        assertTrue(((MocaaResult) inits.get(0)[0]).isSuccess());
        assertTrue(MocaaSDK.isServerAlphaMode());
        // Alpha mode switches the host all URLs are built on, here checked through faqUrl.
        assertTrue(MocaaSDK.getSdk().urls.faqUrl.startsWith("https://alpha-mapi.platform.example/kr/"));
    }
}
