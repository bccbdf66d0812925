/*
 * Robolectric tests that run each sender against a local CloudServer stub, whose base URL setUp
 * stores as DB_SERVER_URL. Most tests send the same request twice and check that the server got
 * exactly one post and that the forward state, counters and logs were written. Threads are started
 * and joined by run. Async tasks and broadcasts are waited for by await, which idles the main
 * looper. Singletons are dropped before each test because static fields outlive the test
 * application.
 */
package app.sender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.wozhuan3.TestSupport;
import com.syvotec.wozhuan3.common.domain.*;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;
import com.syvotec.wozhuan3.db.*;
import com.syvotec.wozhuan3.domain.*;
import com.syvotec.wozhuan3.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.*;
import java.util.function.BooleanSupplier;

import stubs.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SendersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * One message per test instance; its key ties each request to the forward state read back
     * afterwards.
     */
    private final MessageIn msg = new MessageIn();
    private CloudServer server;
    private SettingsDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = new CloudServer(0);
        dao = SettingsDao.getInstance(ctx);
        // Storing the stub's address here makes the code under test post to the stub and not to a
        // real server.
        dao.save(ctx, "DB_SERVER_URL", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Each test starts its own stub, so the old one is stopped here to free its port.
        server.stop();
    }

    private static void run(Thread t) throws InterruptedException {
        t.start();
        // join gives up after five seconds without failing; a thread still running then shows up
        // only through the assertions that follow.
        t.join(5000);
    }

    /**
     * Checks the condition every 20 ms for up to about five seconds, idling the main looper each
     * round so that posted callbacks and local broadcasts run. assertTrue fails the test once the
     * deadline has passed.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String forwardLog(String column) {
        // Returns the given column of the first forward_logs row, or null when the table is empty.
        // The column name is pasted into the SQL, so only literal column names may be passed.
        // try-with-resources closes the cursor.
        try (Cursor c = DbAdapter.getInstance(ctx).getReadableDb().rawQuery("select " + column + " from forward_logs", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void wxSend() throws Exception {
        SendWxRequest req = new SendWxRequest();
        req.setSmsKey(msg.getKey());
        req.setWxNumber("wx1");
        run(new WxSendThread(ctx, req));
        // The second send of the same request must be skipped as already sent, so the server sees
        // one /wx post and FWD_COUNT_WX stays at 1.
        run(new WxSendThread(ctx, req));
        assertEquals(1, server.received("/wx").size());
        assertEquals("wx1", FwdWxUtils.getFwdState(ctx, msg));
        assertEquals("1", dao.load(ctx, "FWD_COUNT_WX"));
        assertEquals("WeChat", forwardLog("log_dest_messagetype"));
    }

    @Test
    public void netPush() throws Exception {
        SendNetRequest req = new SendNetRequest();
        req.setSmsKey(msg.getKey());
        req.setTargetNumber("dev2");
        run(new NetPushSendThread(ctx, req));
        run(new NetPushSendThread(ctx, req));
        assertEquals(1, server.received("/netpush").size());
        // The upload record built by UploadUtils carries the target number in its "to" field, so
        // "dev2" must appear in the body.
        assertTrue(server.received("/upload").get(0).body.contains("dev2"));
        assertEquals("dev2", FwdByNetPushUtils.getFwdState(ctx, msg));
    }

    @Test
    public void telegram() throws Exception {
        WzBotTasks task = new WzBotTasks();
        task.setSmsKey(msg.getKey());
        task.setTargetUsernames("@bob");
        task.setOtherProps(Collections.singletonMap("from", "10086"));
        // The task runs off the main thread, so the test waits for its log row before the thread
        // sends the same task, which must not post again.
        new TelegramSendTask(ctx, task).execute(new String[0]);
        await(() -> forwardLog("log_from") != null);
        run(new TelegramSendThread(ctx, task));
        assertEquals(1, server.received("/telegram").size());
        assertEquals("10086", forwardLog("log_from"));
        assertEquals("@bob", ReportUtils.getFwdState(ctx, msg));
    }

    @Test
    public void webhookByType() throws Exception {
        WebhookTask task = new WebhookTask();
        task.setSmsKey(msg.getKey());
        // The state is stored under "webhook" plus the type, so a type 2 send leaves the type 1
        // lookup below null.
        task.setType(2);
        task.setWebhookUrl("https://hook/1");
        run(new WebhookSendThread(ctx, task));
        run(new WebhookSendThread(ctx, task));
        assertEquals(1, server.received("/webhook").size());
        assertEquals("https://hook/1", WebhookUtils.getFwdState(ctx, msg.getKey(), 2));
        assertNull(WebhookUtils.getFwdState(ctx, msg.getKey(), 1));
    }

    /**
     * Counts the FWD_BYNET_OK broadcasts, the action that TaskFinisher sends when a web forward
     * ends.
     */
    private final int[] finished = {0};

    /**
     * Registers a new counting receiver and saves a copy of the request in FWD_WEB_TODOS, so that
     * tests can check the request is removed from that list. Receivers do not carry over to later
     * tests because resetSingletons drops the LocalBroadcastManager instance.
     */
    private SendWebRequest webRequest() {
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { finished[0]++; }
        }, new IntentFilter("com.syvotec.wozhuan3.FWD_BYNET_OK"));
        SendWebRequest req = new SendWebRequest();
        req.setSmsKey(msg.getKey());
        req.setBody("hello");
        req.setDeviceId("dev1");
        req.setOtherProps(Collections.singletonMap("secret", "x"));
        dao.save(ctx, "FWD_WEB_TODOS", JsonMapUtils.toJsonList(Arrays.asList(SendWebRequest.copyOf(req))));
        return req;
    }

    @Test
    public void webPostToServer() throws Exception {
        SendWebRequest req = webRequest();
        run(new WebPostThread(ctx, req));
        run(new WebPostThread(ctx, req));
        // Local broadcasts are delivered on the main looper, so it is idled before the receiver's
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.received("/web").size());
        assertEquals("[]", dao.load(ctx, "FWD_WEB_TODOS"));
        assertEquals("Web", RuleWebhookUtils.getWebFwdState(ctx, msg.getKey()));
        // Both runs broadcast the finish, the skipped second send included, so the count is 2
        // while the server saw only one post.
        assertEquals(2, finished[0]);
    }

    @Test
    public void webPostToCustomUrl() throws Exception {
        dao.save(ctx, "DB_WEB_CUSTOM_URL_SWITCH", "true");
        dao.save(ctx, "DB_WEB_CUSTOM_URL", server.getBaseUrl() + "/custom");
        run(new WebPostThread(ctx, webRequest()));
        CloudServer.Request got = server.received("/custom").get(0);
        assertTrue(got.query.contains("type=web"));
        // The custom post must name the kind of post in the query string, and the body must
        // contain neither the otherProps secret nor the device id.
        assertFalse(got.body.contains("secret") || got.body.contains("dev1"));
        assertTrue(server.received("/web").isEmpty());
    }

    @Test
    public void ruleWebhookNeedsEnterprise() throws Exception {
        SendWebRequest req = webRequest();
        req.setRuleWebhook(true);
        req.setTargetUrl(server.getBaseUrl() + "/hook");
        run(new WebPostThread(ctx, req));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received("/hook").isEmpty());
        assertNull(RuleWebhookUtils.getRuleWebhookFwdState(ctx, msg.getKey()));
        // Without the enterprise edition nothing reaches /hook and no state is saved, but the task
        // still ends with one finish broadcast.
        assertEquals(1, finished[0]);
    }

    @Test
    public void netGroup() throws Exception {
        NetGroupRequest req = new NetGroupRequest();
        req.setActionType("join");
        req.setGroupName("g1");
        run(new NetGroupPostThread(ctx, req));
        // The action type is appended to the path, so "join" posts to /netgroup/join.
        assertEquals(1, server.received("/netgroup/join").size());
        assertTrue(ShadowLog.getLogsForTag("WoZhuan2").stream()
                .anyMatch(l -> l.msg.endsWith("got netgroupresponse NetGroupResponse{groupName='g1'}")));
    }

    @Test
    public void emailForwardIsRecordedOnceTheServerTookIt() throws Exception {
        // With the server down the forward must fail and leave no record. A new server then takes
        // the second try, which must record the state and count one monthly forward.
        server.stop();
        run(new Thread(() -> ForwardSender.forwardTo(ctx, msg, "boss@example.com")));
        assertFalse(FwdRecordDao.getInstance(ctx).isForwarded(msg));
        server = new CloudServer(0);
        dao.save(ctx, "DB_SERVER_URL", server.getBaseUrl());
        run(new Thread(() -> ForwardSender.forwardTo(ctx, msg, "boss@example.com")));
        assertEquals("Email: boss@example.com", EmailForwardUtils.getFwdState(ctx, msg));
        assertEquals(1, ForwardCounter.getMonthlyCount(ctx));
    }

    @Test
    public void feedbackIsPosted() throws Exception {
        // The first argument is the target URL and the second is the JSON body.
        new FeedbackTask(ctx).execute(new String[]{server.getBaseUrl() + "/feedback", "{\"feedback\":\"hi\"}"});
        await(() -> !server.received("/feedback").isEmpty());
    }

    /** Records what a post task reports; supplies "tok1" as token and payload. */
    public static class Rec implements ResultCallback, TaskListener {
        public String success;
        public Exception error;

        public void onSuccess(String r) { success = r; }

        public String result;

        /**
         * onResult is separate from onSuccess; callbackPost waits for it to be given an empty
         * string.
         */
        public void onResult(String r) { result = r; }

        public void onError(Exception e) { error = e; }

        public String getPayload() { return "tok1"; }

        public String getToken() { return "tok1"; }
    }

    @Test
    public void callbackPost() throws Exception {
        Rec rec = new Rec();
        String url = server.getBaseUrl() + "/callback";
        // The same Rec acts as the result callback and as the supplier of the posted text, so the
        // stub must receive "tok1" as the body.
        new CallbackPostTask(ctx, rec, rec).execute(new String[]{url});
        await(() -> !server.received("/callback").isEmpty());
        assertEquals("tok1", server.received("/callback").get(0).body);
        await(() -> "".equals(rec.result));
        server.stop();
        // The stub is stopped, so this second post must fail and reach onError.
        new CallbackPostTask(ctx, rec, rec).execute(new String[]{url});
        await(() -> rec.error != null);
    }
}
