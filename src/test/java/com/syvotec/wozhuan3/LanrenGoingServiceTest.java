package com.syvotec.wozhuan3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.wozhuan3.db.RuleDao;
import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.utils.DateFormatUtils;
import com.syvotec.wozhuan3.utils.ForwardCounter;
import com.syvotec.wozhuan3.utils.NetworkUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import stubs.CloudServer;
import stubs.PhoneStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class LanrenGoingServiceTest {
    /**
     * Tests deny and grant this permission to check how the service behaves without SMS access.
     */
    private static final String SMS_PERM = android.Manifest.permission.READ_SMS;
    private App app;
    private CloudServer server;
    private LanrenGoingService service;
    private ShadowSmsManager sms;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = (App) RuntimeEnvironment.getApplication();
        server = new CloudServer(0);
        set("DB_SERVER_URL", server.getBaseUrl());
        Robolectric.setupContentProvider(PhoneStoreProvider.class, "sms");
        // Both permissions are granted by default; a test denies one where it checks the missing
        // case.
        shadowOf(app).grantPermissions(SMS_PERM, android.Manifest.permission.READ_CALL_LOG);
        // Without this service SmsManager cannot split texts, and each forward by SMS would fail.
        TestSupport.installSmsService();
        // The shadow keeps the last multipart text sent, which the forwarding tests read and
        // clear.
        sms = shadowOf(app.getSystemService(SmsManager.class));
    }

    @After
    public void tearDown() throws Exception {
        // Waits first so that no background thread still uses the server or the settings when they
        // are torn down.
        idleThreads();
        if (service != null) {
            // retryTimer is private, so reflection is used to cancel it; otherwise its thread
            // could keep firing after the test.
            Field timer = LanrenGoingService.class.getDeclaredField("retryTimer");
            timer.setAccessible(true);
            if (timer.get(service) != null) {
                ((Timer) timer.get(service)).cancel();
            }
        }
        server.stop();
        // Undoes the synchronous io scheduler that restart installs.
        RxJavaPlugins.reset();
    }

    @Test
    public void appStartsServiceAndSwitchOffStopsOngoingNotice() throws Exception {
        // The application is expected to have started the service itself before the test builds
        // it.
        assertEquals(LanrenGoingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        start();
        await(() -> text(shadowOf(service).getLastForegroundNotification()).equals("Auto forwarded: 0, alerts: 0, forwarding on"));
        Field timer = LanrenGoingService.class.getDeclaredField("retryTimer");
        timer.setAccessible(true);
        // The retry timer is created after start returns, so the test waits for the field to be
        // set.
        await(() -> timer.get(service) != null);

        set("autoswitch", "false");
        // The broadcast carries the new switch value as its extra, and false is expected to stop
        // the service and its foreground notice.
        broadcast("FWD_SWITCH_CHANGED", false);
        await(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());

        // destroyed: no receiver left, and the retry timer is cancelled
        service.onDestroy();
        // sendBroadcast returns false when no receiver matches the action, which shows that
        // onDestroy unregistered the service's receiver.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.syvotec.wozhuan3.NET_CHANGED")));
        // java.util.Timer throws IllegalStateException on schedule once it has been cancelled, so
        // this proves the cancel.
        assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(service)).schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void observersForwardNewIncomingSmsOnceAndRegisterAgainOnPermission() throws Exception {
        // Denied before start, so the SMS observer cannot be registered while the call log
        // observer still is.
        shadowOf(app).denyPermissions(SMS_PERM);
        set("MISSED_CALL_FWD_SWITCH", "true");
        addRule("10086", "5550100");
        start();
        // The call log observer shows that start has finished registering, so the SMS inserted
        // next arrives while permission is still missing.
        await(() -> !shadowOf(app.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
        addSms("10086", "before the permission");
        assertNull(sms.getLastSentMultipartTextMessageParams());

        shadowOf(app).grantPermissions(SMS_PERM);
        // The grant broadcast is expected to make the service register its SMS observer at once,
        // so the next insert is forwarded.
        broadcast("BC_PERM_SMS_GRANTED", "com.syvotec.wozhuan3.BC_PERM_SMS_GRANTED");
        addSms("10086", "your code is 1234");
        assertEquals("5550100", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The forwarded text is the sender followed by a colon and the body, sent as a single
        // part.
        assertEquals("[10086: your code is 1234]", sms.getLastSentMultipartTextMessageParams().getParts().toString());
        sms.clearLastSentMultipartTextMessageParams();
        // A change notice with no new message must not forward the last SMS again, so the count
        // stays at 1.
        app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        assertNull(sms.getLastSentMultipartTextMessageParams());
        assertEquals(1, ForwardCounter.getAutoForwardCount(app));
        await(() -> text(shadowOf(service).getLastForegroundNotification()).startsWith("Auto forwarded: 1,"));
    }

    @Test
    public void refusedLicenceCountsFailuresAndAlertsFromTheThird() throws Exception {
        // A monthly count of 20 makes the licence check run. With two earlier failures the refused
        // check raises the count to 3, and from that failure on the alert notice is shown.
        ForwardCounter.setMonthlyCount(app, 20);
        set("DB_LCINFO_FAILED_COUNT", "2");
        start();
        await(() -> "3".equals(get("DB_LCINFO_FAILED_COUNT")) && get("DB_LCINFO_LAST") != null);
        await(() -> notices().contains("The licence could not be verified."));

        // next start: no check for 3 days; the invalid result is in the notice
        restart();
        // On restart the service must not check again but must add the stored invalid result to
        // its notice, so /lcInfo stays at one request.
        await(() -> text(shadowOf(service).getLastForegroundNotification()).endsWith(",The licence could not be verified."));
        assertEquals(1, server.received("/lcInfo").size());
    }

    @Test
    public void lowForwardCountSkipsLicenceCheck() throws Exception {
        // A monthly count of 15 is expected to be too low to trigger the licence check.
        ForwardCounter.setMonthlyCount(app, 15);
        start();
        await(() -> get("LAST_START_TIME") != null);
        assertTrue(server.received("/lcInfo").isEmpty());
    }

    @Test
    public void overMonthlyLimitClosesForwardingAndNotifiesOnce() throws Exception {
        set("FWD_MONTHLY_LIMIT", "10");
        set("FWD_LIMIT_NOTIFY_SMS_TO", "5550111");
        set("FWD_LIMIT_NOTIFY_EMAIL_TO", "boss@example.com");
        // 11 forwards against a limit of 10 is over the limit, so forwarding is switched off and
        // the notice goes out by SMS and by email.
        ForwardCounter.setMonthlyCount(app, 11);
        start();
        await(() -> server.received("/email").size() == 1);
        assertEquals("false", get("autoswitch"));
        assertEquals("5550111", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertTrue(server.received("/email").get(0).body.contains("Forwarded 11 messages this month, over the limit of 10"));

        sms.clearLastSentMultipartTextMessageParams();
        restart();
        // The limit notice is sent once, so a restart must send neither an SMS nor a second email.
        assertNull(sms.getLastSentMultipartTextMessageParams());
        assertEquals(1, server.received("/email").size());
    }

    @Test
    public void storedFeedbackIsPosted() throws Exception {
        set("feedback", "great app");
        set("user.nickname", "Li");
        set("user.mobile", "13800000000");
        start();
        await(() -> !server.received("/feedback").isEmpty());
        String body = server.received("/feedback").get(0).body;
        // The posted body must carry the stored feedback, nickname, mobile number and this
        // device's id.
        assertTrue(body, body.contains("\"feedback\":\"great app\"") && body.contains("\"userName\":\"Li\"")
                && body.contains("\"mobileNumber\":\"13800000000\"") && body.contains(App.getDeviceId(app)));
        // The stored feedback is cleared after the post, so a restart must not post it again.
        await(() -> "".equals(get("feedback")));
        restart();
        assertEquals(1, server.received("/feedback").size());
    }

    @Test
    public void scheduledBackupRunsOncePerDay() throws Exception {
        set("BACKUP_SCHEDULE_SWITCH", "true");
        File backup = new File(app.getFilesDir(), "settings_backup.json");
        start();
        await(() -> get("LAST_START_TIME") != null);
        assertTrue(backup.exists());
        // The daily state map is keyed by today's formatted date and marks the backup as done.
        assertEquals("{\"" + DateFormatUtils.formatDate(System.currentTimeMillis()) + "\":true}", get("BACKUP_DAILY_STATE_MAP"));

        // Deleted before a same-day restart; the file must not come back, which shows the backup
        // runs once per day.
        assertTrue(backup.delete());
        restart();
        assertFalse(backup.exists());
    }

    @Test
    public void retryForwardsIncomingSmsWithoutRecord() throws Exception {
        set("CHECK_UNFWD_SMS", "true");
        // With CHECK_UNFWD_SMS on, an inbox message that has no forward record when the service
        // starts is expected to be forwarded by the start.
        addRule("95555", "5550122");
        addSms("95555", "missed while off");
        start();
        await(() -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("5550122", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void notLostRetryKeepsTheFreeEditionCap() throws Exception {
        set("FWD_NOT_LOSS_SWITCH", "true");
        addRule("95555", "5550122");
        addSms("95555", "missed while off");
        // 16 is over the free edition's cap, so retryAll must not send; at 15 it must. Both checks
        // run right after the call, so retryAll is expected to send before it returns.
        ForwardCounter.setMonthlyCount(app, 16);
        NetworkUtils.retryAll(app);
        assertNull(sms.getLastSentMultipartTextMessageParams());
        ForwardCounter.setMonthlyCount(app, 15);
        NetworkUtils.retryAll(app);
        assertEquals("5550122", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void simCardsAreRead() throws Exception {
        // simcardInfos is keyed by slot index, so the card with subscription id 7 is looked up
        // under slot 1.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).setNumber("13900000001").buildSubscriptionInfo());
        start();
        await(() -> App.simcardInfos != null && App.simcardInfos.containsKey(1));
        assertEquals("13900000001", App.simcardInfos.get(1).getmNumber());
    }

    @Test
    public void noSmsPermissionNoticeAndLowBatteryCheckSchedule() throws Exception {
        shadowOf(app).denyPermissions(SMS_PERM);
        set("LOW_BATTERY_FWD_SWITCH", "true");
        set("DB_LOW_BATTERY_INTERVAL", "15");
        start();
        await(() -> notices().contains("SMS permission is missing: messages cannot be forwarded."));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        await(() -> !alarms.getScheduledAlarms().isEmpty());
        // The low battery interval is set in minutes, so 15 gives a repeating alarm of 15 × 60000
        // = 900000 ms.
        assertEquals(15 * 60000L, alarms.getScheduledAlarms().get(0).getIntervalMs());
    }

    private void start() {
        // The service is created and sent start command 1, whose result is kept for the other
        // helpers to use.
        service = Robolectric.buildService(LanrenGoingService.class).create().startCommand(0, 1).get();
    }

    private void restart() throws Exception {
        // Removing the marker lets the await below see when this second start has written it
        // again.
        SettingsDao.getInstance(app).remove(app, "LAST_START_TIME");
        // the start command's own refresh runs at once, so the licence message's refresh comes last
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Start id 2 with a null intent, as the system sends when it restarts a service.
        service.onStartCommand(null, 0, 2);
        await(() -> get("LAST_START_TIME") != null);
        idleThreads();
    }

    private void broadcast(String name, Serializable value) {
        String action = "com.syvotec.wozhuan3." + name;
        // The extra is stored under the action name itself, which is how the tests expect the
        // receivers to read it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action).putExtra(action, value));
        // Local broadcasts are delivered on the main looper, so idling it runs the receiver before
        // this returns.
        shadowOf(app.getMainLooper()).idle();
    }

    private void set(String key, String value) {
        SettingsDao.getInstance(app).save(app, key, value);
    }

    private String get(String key) {
        return SettingsDao.getInstance(app).load(app, key);
    }

    private void addRule(String from, String to) {
        Rule rule = new Rule();
        rule.setEnable(true);
        rule.setType(AppConstants.DEFAULT_RULE_TYPE);
        rule.setFrom(from);
        rule.setToSms(true);
        rule.setTo(to);
        // Saves a single enabled rule of the default type that forwards by SMS from the given
        // sender to the given number.
        RuleDao.save(app, rule, "user.rules");
    }

    private void addSms(String from, String body) {
        ContentValues cv = new ContentValues();
        cv.put("address", from);
        cv.put("body", body);
        cv.put("date", System.currentTimeMillis());
        // Inserting into the inbox goes through the stub provider registered in setUp and notifies
        // the service's observers.
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), cv);
    }

    private static String text(Notification n) {
        // A missing notification gives an empty string, so string checks in await never throw on
        // null.
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private String notices() {
        StringBuilder sb = new StringBuilder();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            sb.append(text(n)).append('\n');
        }
        return sb.toString();
    }

    private void idleThreads() throws Exception {
        // a finishing thread may still start another, so the service is idle when none is seen twice
        for (int round = 0; round < 2; round++) {
            // Passes only when no other thread has a com.syvotec frame on its stack, that is, when
            // all of the app's work has ended.
            await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
                    && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.syvotec"))));
            // The short pause gives a thread that has just finished time to start any follow-on
            // thread before the second check.
            Thread.sleep(50);
        }
    }

    private void await(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        // Tries up to 750 times with 20 ms sleeps, which is about 15 seconds, idling the main
        // looper between tries. The condition is checked before each idle, so a condition that
        // already holds returns at once.
        for (int i = 0; i < 750 && !(met = condition.call()); i++) {
            shadowOf(app.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", met);
    }
}
