/*
 * Robolectric tests that drive the push service through its entry points (FCM service intents, the
 * Huawei receiver, the message dispatcher, connectivity broadcasts and the log upload service) and
 * check what comes out. Before each test, a local HTTP server is bound to a free loopback port and
 * the library is pointed at it. Every request is recorded in hits as "path body" and answered from
 * answers, which defaults to 200 {}. NotifyInfo events from RxBus land in posted, and token
 * callbacks land in tokens. Asynchronous work is settled either by drain, which flushes the
 * library thread pool and the main looper, or by waitFor, which polls a condition.
 */
package com.yy.pushsvc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.google.firebase.messaging.FirebaseMessagingService.*;
import static com.huawei.hms.support.api.push.PushReceiver.*;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.sun.net.httpserver.HttpServer;
import com.teltator.cod.basesdk.rxbus.RxBus;
import com.teltator.cod.home.ui.HomeActivity;
import com.teltator.cod.push.*;
import com.yy.pushsvc.receiver.*;
import com.yy.pushsvc.report.*;
import com.yy.pushsvc.simplify.*;
import com.yy.pushsvc.thirdparty.PushHuaweiPushReceiver;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.yunlog.KLogW;
import com.yy.pushsvc.yunlog.weaknetlog.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * hits is a CopyOnWriteArrayList because the server handler appends to it from the server's
     * own thread while the test thread reads it.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>(), calls = new ArrayList<>(), tokens = new ArrayList<>();
    /**
     * The value is split at its first space only, so "500 " gives status 500 with an empty body,
     * and a JSON body may itself contain spaces.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>(); // path -> "status body"
    private final List<NotifyInfo> posted = new ArrayList<>();
    /**
     * onSuccess stores the string exactly as received; the expected values such as "fcm:abc" show
     * that the channel prefix arrives as part of it.
     */
    private final IYYPushTokenCallback callback = new IYYPushTokenCallback() {
        public void onSuccess(String token) { tokens.add(token); }
        public void onUpdateServerUninstallFcmToken(String token) { tokens.add("uninstall:" + token); }
    };
    private final TokenStore store = TokenStore.getInstance();
    private HttpServer server;
    private io.reactivex.disposables.Disposable subscription;

    /**
     * Sets or clears (with null) the callback on the shared manager singleton; tearDown clears it
     * so a later test never reports into this instance's list.
     */
    private static void tokenCallback(IYYPushTokenCallback callback) {
        YYPushCallBackManager.getInstance().setPushTokenCallBack(callback);
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for any free port; the real port is read back when the library's
        // address is set below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The body is URL-decoded before it is recorded, so hits can be searched for plain
            // JSON text such as "FCM":"abc".
            hits.add(path + " " + URLDecoder.decode(new String(ex.getRequestBody().readAllBytes())));
            String[] answer = answers.getOrDefault(path, "200 {}").split(" ", 2);
            byte[] out = answer[1].getBytes();
            ex.sendResponseHeaders(Integer.parseInt(answer[0]), out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // Every request the library makes in test mode now goes to this local server.
        AppPushInfo.setPushTestEnvIp("127.0.0.1:" + server.getAddress().getPort());
        tokenCallback(callback);
        subscription = RxBus.getInstance().toObservable(NotifyInfo.class).subscribe(posted::add);
    }

    @After
    public void tearDown() throws Exception {
        // Pending pool work is finished first so that its requests reach this test's server and
        // callback rather than the next test's.
        drain();
        tokenCallback(null);
        server.stop(0);
        subscription.dispose();
    }

    /**
     * Counts matching requests, not lines; hits("/push", "") counts every request under /push.
     */
    private long hits(String path, String text) {
        return hits.stream().filter(h -> h.startsWith(path) && h.contains(text)).count();
    }

    /**
     * Each round submits a no-op and waits up to 20 seconds for it, then runs queued main-looper
     * tasks, which may post further pool work.
     */
    private void drain() throws Exception {
        for (int i = 0; i < 3; i++) { // pool tasks may queue more tasks
            PushThreadPool.getPool().submit(() -> { }).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls at most 500 times with 20 ms pauses (about 10 seconds), idling the main looper each
     * time so posted callbacks can run; the final assert fails the test if the condition never
     * became true.
     */
    private void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idling afterwards makes the receiver's onReceive run before this method returns.
     */
    private void networkChanged() { // reaches the receiver that YYPush.init registered
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Extras come as key/value pairs, so an odd count would index past the array; create then
     * startCommand delivers the intent synchronously.
     */
    private void startFcm(String action, String... extras) {
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(PushFCMMessageReceived.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void fcmAndHuaweiMessagesBecomeNotifyInfoAndFcmNotification() throws Exception {
        String payload = "{\"title\":\"T\",\"content\":\"C\"}";
        // A message with msgid 5 and pushid 7 is posted once as NotifyInfo, with title and content
        // from the payload JSON, and is also shown as notification id 7 using the gcm.notification
        // title and body.
        startFcm(ACTION_MESSAGING_EVENT, "msgid", "5", "pushid", "7", "payload", payload,
                "gcm.notification.title", "Hello", "gcm.notification.body", "World");
        assertEquals(1, posted.size());
        assertEquals("T C 7", posted.get(0).title + " " + posted.get(0).content + " " + posted.get(0).pushId);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Hello World", n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the notification opens HomeActivity with the raw payload and the pushid as
        // extras.
        assertEquals(payload + "7", open.getStringExtra("payload") + open.getStringExtra("pushid"));

        // A msgid of 0 is dropped, so posted still holds a single entry.
        startFcm(ACTION_MESSAGING_EVENT, "msgid", "0", "payload", "dropped");
        assertEquals(1, posted.size());

        // A second notification leaves the first one's tap working.
        startFcm(ACTION_MESSAGING_EVENT, "msgid", "6", "pushid", "8", "payload", payload, "gcm.notification.title", "Again");
        assertFalse(shadowOf(n.contentIntent).isCanceled());

        // A NotifyInfo with its report set can be put in an intent.
        posted.get(0).report = new NotifyInfo.Report();
        // writeObject throws NotSerializableException if anything reachable from the object cannot
        // be serialised.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(posted.get(0));

        new PushHuaweiPushReceiver().onReceive(app, new Intent(ACTION_RECEIVE)
                .putExtra("content", "{\"msgid\":8,\"payload\":\"plain\"}".getBytes()));
        // Index 2 is used because the msgid 6 message above was the second item posted.
        assertEquals("plain", posted.get(2).content);
    }

    @Test
    public void fcmAndHuaweiTokensAreStoredUploadedAndGivenToTheCallback() throws Exception {
        // One new FCM token is stored, passed to the callback twice (as the token and as the
        // uninstall update), and uploaded in exactly one deviceInfo request.
        startFcm(ACTION_NEW_TOKEN, "token", "abc");
        drain();
        assertEquals("abc", store.getFcmToken());
        assertEquals(Arrays.asList("fcm:abc", "uninstall:abc"), tokens);
        assertEquals(1, hits("/push/deviceInfo", "\"FCM\":\"abc\""));

        // JSON form with no callback: saved for the next callback; the store keeps the first token
        tokenCallback(null);
        startFcm(ACTION_NEW_TOKEN, "token", "{\"token\":\"xyz\"}");
        drain();
        assertEquals("abc", store.getFcmToken());
        tokens.clear();
        tokenCallback(callback);
        // Installing the callback delivers the saved token straight away, without a new token
        // event.
        assertEquals(Arrays.asList("fcm:xyz"), tokens);

        PushHuaweiPushReceiver huawei = new PushHuaweiPushReceiver();
        huawei.onReceive(app, new Intent(ACTION_REGISTRATION).putExtra("token", "hw1".getBytes()));
        drain();
        assertEquals("hw1", store.getSysToken());
        // Index 1 is used because index 0 holds the "fcm:xyz" entry delivered when the callback
        // was installed.
        assertEquals("huawei:hw1", tokens.get(1));
        // A registration intent with no token extra records code 401 for HUAWEI in the register
        // state.
        huawei.onReceive(app, new Intent(ACTION_REGISTRATION));
        assertEquals("401", TokenRegisterState.getInstance().toJson().getJSONObject("HUAWEI").getString("code"));
    }

    private YYPushMsgDispacher recordingDispatcher() {
        // The dynamic proxy records each callback as its method name followed by its non-Context
        // arguments, with byte arrays turned into strings, so calls captures both the order and
        // the values.
        YYPushMsgDispacher.getInstance().init(app, (IMsgArriveCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IMsgArriveCallback.class}, (p, m, args) -> {
                    StringBuilder s = new StringBuilder(m.getName());
                    for (Object a : args) {
                        if (!(a instanceof Context)) s.append(' ').append(a instanceof byte[] ? new String((byte[]) a) : a);
                    }
                    calls.add(s.toString());
                    return null;
                }));
        return YYPushMsgDispacher.getInstance();
    }

    /**
     * Builds a message intent with the payload as bytes, MsgID as a long, and the same string used
     * for both MsgType and ChannelType.
     */
    private static Intent msg(long id, String type, String payload) {
        return new Intent().putExtra("payload", payload.getBytes()).putExtra("MsgID", id).putExtra("MsgType", type).putExtra("ChannelType", type);
    }

    @Test
    public void dispatcherCallsTheCallbackOfEachIntentKind() {
        YYPushMsgDispacher d = recordingDispatcher();
        d.dispatch(new Intent().putExtra("ChannelType", "yypush").putExtra("unreadMsgJson",
                "[{\"msgid\":1,\"payload\":\"a\"},{\"msgid\":2,\"payload\":\"{\\\"template\\\":{}}\"}]"));
        d.dispatch(msg(3, "FCM", "p").putExtra("MsgData", new HashMap<>(Collections.singletonMap("k", "v"))));
        d.dispatch(new Intent().putExtra("token_key_v1", "tid".getBytes()).putExtra("RealTokenType", "yypush"));
        d.dispatch(new Intent().putExtra("RegPushAppRes", 0).putExtra("account", "acc").putExtra("UnregPushAppRes", 1)
                .putExtra("setTagRes", 2).putExtra("delTagRes", 3));
        d.dispatch(new Intent().putExtra("PushBroadcastType", "NotificationClicked").putExtra("MsgID", 4L)
                .putExtra("NotificationPayload", "n".getBytes()).putExtra("ChannelType", "FCM"));
        d.dispatch(new Intent().putExtra("PushBroadcastType", "NotificationArrived"));
        // The unread list is split by its entries: the one whose payload has a template goes to
        // onPushMsgIntercept and the rest go to onPushUnreadMsgReceived. The single result intent
        // yields four separate callbacks, and NotificationArrived with no extras reports -1 and
        // nulls.
        assertEquals(Arrays.asList("onPushMsgIntercept 2 {\"template\":{}} yypush",
                "onPushUnreadMsgReceived yypush [{\"msgid\":1,\"payload\":\"a\"}]", "onPushMessageReceived 3 p FCM {k=v}",
                "onTokenReceived yypush tid false", "onAppBindRes 0 acc", "onAppUnbindRes 1 acc", "onSetTagRes 2",
                "onDelTagRes 3", "onNotificationClicked 4 n FCM", "onNotificationArrived -1 null null"), calls);
    }

    @Test
    public void dispatcherEarlyExitsAndDroppedPayloads() {
        YYPushMsgDispacher d = recordingDispatcher();
        // Of these eight dispatches only the template message yields a call. The result keys added
        // to several of these intents are never reported, so those intents end dispatch before the
        // result checks.
        d.dispatch(msg(1, "FCM", "x").putExtra("serviceProcPullMainProc", true));
        d.dispatch(new Intent().putExtra("unreadMsgJson", "[{\"msgid\":1}]").putExtra("RegPushAppRes", 0));
        d.dispatch(msg(2, "FCM", "{\"template\":{}}").putExtra("setTagRes", 0));
        d.dispatch(new Intent().putExtra("token_key_v1", "t".getBytes()).putExtra("delTagRes", 0));
        d.dispatch(msg(3, "FCM", "{}"));
        d.dispatch(msg(4, "yypush", "y"));
        d.dispatch(new Intent().putExtra("payload", "z".getBytes()).putExtra("MsgID", 5L));
        d.dispatch(null);
        assertEquals(Arrays.asList("onPushMsgIntercept 2 {\"template\":{}} FCM"), calls);
    }

    /**
     * Drains the started-service queue, so each call sees only the services started since the
     * previous call.
     */
    private List<String> startedPackages() {
        List<String> packages = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) packages.add(i.getPackage());
        return packages;
    }

    @Test
    public void networkUpRunsEachPendingStepOnlyWhenDue() throws Exception {
        // The first deviceInfo upload fails with 500, which leaves the Huawei token waiting to be
        // uploaded.
        answers.put("/push/deviceInfo", "500 ");
        YYPushDeviceInfoHttp.getInstance().addThirdpartyToken("HUAWEI", "h");
        drain();
        answers.clear();
        answers.put("/push/login", "200 {\"tokenID\":\"tid\"}");
        answers.put("/push/pullMsg", "200 {\"msgs\":[{\"msgid\":9,\"payload\":\"{\\\"title\\\":\\\"U\\\"}\"}]}");
        AppPushInfo.setUnreadMsgFlag(false);
        AppPushInfo.setXiaomiAppInfo("id", "key");
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");

        // On network up: deviceInfo is retried (the second matching hit), login returns the
        // tokenID, pullMsg's message is posted titled U, the unread flag is set, and Xiaomi
        // registration starts because the manufacturer, the MIUI property and the Xiaomi app info
        // are all present.
        networkChanged();
        waitFor(() -> store.getTokenID().equals("tid"));
        drain();
        assertEquals(2, hits("/push/deviceInfo", "\"HUAWEI\":\"h\""));
        assertEquals("U", posted.get(0).title);
        assertTrue(AppPushInfo.getUnreadMsgFlag());
        assertTrue(startedPackages().contains("com.xiaomi.xmsf"));
        assertEquals("", store.getFcmToken()); // Play services answer SERVICE_MISSING here

        // nothing due any more, then no network: no request and no Xiaomi registration
        store.addToken(app, "XIAOMI", "x");
        long before = hits("/push", "");
        networkChanged();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppPushInfo.setUnreadMsgFlag(false);
        networkChanged();
        drain();
        // The pause gives any stray asynchronous work time to send requests before the counts are
        // compared.
        Thread.sleep(200);
        assertEquals(before, hits("/push", ""));
        assertFalse(startedPackages().contains("com.xiaomi.xmsf"));
    }

    /**
     * Shadow that makes GoogleApiAvailability report 0 (ConnectionResult.SUCCESS), so the FCM
     * token fetch runs.
     */
    @Implements(GoogleApiAvailability.class)
    public static class UsablePlayServices {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    @Test
    @Config(shadows = UsablePlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void networkUpFetchesAnFcmTokenWhenPlayServicesAreUsable() throws Exception {
        networkChanged();
        waitFor(() -> !store.getFcmToken().isEmpty());
        String token = store.getFcmToken();
        // Exactly one fcm: entry reaches the callback, and the fetched token is uploaded in
        // exactly one deviceInfo request.
        assertEquals(Arrays.asList("fcm:" + token), tokens);
        drain();
        assertEquals(1, hits("/push/deviceInfo", token));
    }

    /**
     * true selects the copy file and false the main cache file.
     */
    private static File cache(boolean copy) {
        return new File(copy ? LogCacheService.LOG_FILE_COPY_NAME : LogCacheService.LOG_FILE_NAME);
    }

    /**
     * Starts the upload service and waits until both cache files have been removed, then settles
     * any remaining pool work.
     */
    private void upload() throws Exception {
        Robolectric.buildService(LogUploadService.class).create().startCommand(0, 1);
        waitFor(() -> !cache(true).exists() && !cache(false).exists());
        drain();
    }

    /**
     * Creates the cache directory and deletes both files, so every test starts with an empty log
     * cache.
     */
    @Before
    public void freshLogCache() {
        cache(false).getParentFile().mkdirs();
        cache(false).delete();
        cache(true).delete();
    }

    @Test
    public void failedLogPostIsCachedAndUploadedLater() throws Exception {
        // The failed POST caches the line; once answers is cleared, the upload resends it, so the
        // line is seen in two requests.
        answers.put("/normal/index.php", "500 ");
        KLogW.i("T", "weak-line");
        drain();
        assertEquals(1, hits("/normal/", "weak-line"));
        waitFor(() -> cache(false).length() > 0);
        answers.clear();
        upload();
        assertEquals(2, hits("/normal/", "weak-line"));
    }

    @Test
    public void uploadSendsOnlyLinesYoungerThanADay() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        try (FileWriter w = new FileWriter(cache(false))) {
            // Writes three lines: one timestamped 1 hour ago, one 25 hours ago (past the one-day
            // limit), and one non-JSON line.
            w.write("{\"time\":\"" + f.format(new Date(now - 3600_000L)) + "\",\"m\":\"young\"}\r\n");
            w.write("{\"time\":\"" + f.format(new Date(now - 25 * 3600_000L)) + "\",\"m\":\"old\"}\r\n");
            w.write("not json young\r\n");
        }
        upload();
        // hits counts requests, so this holds whether or not the non-JSON line shares a request
        // with the young one; the 25-hour line must appear in none.
        assertEquals(1, hits("/normal/", "young"));
        assertEquals(0, hits("/normal/", "old"));
    }
}
