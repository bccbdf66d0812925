/*
 * Covers phone-side features under Robolectric: dialing and number formatting in CallUtils, and
 * missed-call forwarding driven by a call-log observer. It also covers low-battery alerts, the
 * battery-optimization prompt and applying a QuickSettings bundle. Outgoing SMS are read back from
 * the shadow SmsManager and emails from a stub CloudServer whose URL is stored as DB_SERVER_URL.
 * setUp resets singletons and clears App.simAccounts before each test.
 */
package com.syvotec.wozhuan3.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.TestSupport;
import com.syvotec.wozhuan3.db.RuleDao;
import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.QuickSettings;
import com.syvotec.wozhuan3.domain.Rule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import stubs.CloudServer;
import stubs.PhoneStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CallBatteryQuickSetupTest {
    /**
     * The Robolectric application cast to App; the tests pass it both as the context and as the
     * owner of the phone observer.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private SettingsDao dao;
    private ShadowSmsManager sms;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.installSmsService();
        App.simAccounts = null;
        dao = SettingsDao.getInstance(app);
        sms = shadowOf(app.getSystemService(SmsManager.class));
    }

    @Test
    public void dialsAndFormatsNumbers() {
        // The # is percent-encoded as %23 in the tel URI. ACTION_CALL places the call rather than
        // only opening the dialer.
        CallUtils.dialNumber(app, "*21#");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*21%23", call.getDataString());
        // Only the +86 prefix is stripped, so +1123 stays as it is. formatPhoneNumber gives an
        // empty string for both null and empty input.
        assertEquals("123", CallUtils.stripCountryCode("+86123"));
        assertEquals("+1123", CallUtils.stripCountryCode("+1123"));
        assertEquals("", CallUtils.formatPhoneNumber(null) + CallUtils.formatPhoneNumber(""));
        assertTrue(CallUtils.isGlobalPhoneNumber("+86138") && !CallUtils.isGlobalPhoneNumber("abc"));
    }

    @Test
    public void forwardsNewMissedCallsOnce() throws Exception {
        // Registering without READ_CALL_LOG, and again with it but before the missed-call switch
        // and target are set, leaves getPhoneObserver null. The third registration below comes
        // after that setup.
        Robolectric.setupContentProvider(PhoneStoreProvider.class, "call_log");
        CallUtils.registerPhoneObserver(app, app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        CallUtils.registerPhoneObserver(app, app);
        assertNull(app.getPhoneObserver());

        CloudServer server = new CloudServer(0);
        dao.save(app, "DB_SERVER_URL", server.getBaseUrl());
        dao.save(app, "MISSED_CALL_FWD_SWITCH", "true");
        MissedCallUtils.enableForwarding(app, "10086", "me@example.com");
        // Subscription 7 in slot 0, named Work, matches the PHONE_ACCOUNT_ID 7 that addCall
        // writes, which gives the text its "Work (SIM1)" ending.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder
                .newBuilder().setId(7).setSimSlotIndex(0).setDisplayName("Work").buildSubscriptionInfo());
        CallUtils.registerPhoneObserver(app, app);

        addCall("138", CallLog.Calls.MISSED_TYPE);
        String text = sent().getDestinationAddress() + sent().getParts().get(0);
        assertTrue(text.matches("10086WoZhuan:Missed call from Unknown \\(138\\) at .+, Work \\(SIM1\\)"));
        for (int i = 0; i < 50 && server.received("/email").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(server.received("/email").get(0).body.contains("me@example.com"));

        // Clearing the last SMS lets the null check show that no SMS was sent for the incoming
        // call or for the missed call after unregistering. The email count and the alert count
        // both stay at 1.
        sms.clearLastSentMultipartTextMessageParams();
        addCall("139", CallLog.Calls.INCOMING_TYPE);
        CallUtils.unregisterPhoneObserver(app, app);
        addCall("137", CallLog.Calls.MISSED_TYPE);
        assertNull(sent());
        assertEquals(1, server.received("/email").size());
        assertEquals(1, ForwardCounter.getAlertCount(app));
        server.stop();
    }

    /**
     * The last multipart SMS the shadow saw, or null if there has been none since the last clear.
     */
    private ShadowSmsManager.TextMultipartParams sent() {
        return sms.getLastSentMultipartTextMessageParams();
    }

    /**
     * Inserts a call-log row for account 7 through the fake provider at the Calls content URI.
     */
    private void addCall(String number, int type) {
        ContentValues cv = new ContentValues();
        cv.put(CallLog.Calls.NUMBER, number);
        cv.put(CallLog.Calls.TYPE, type);
        cv.put(CallLog.Calls.PHONE_ACCOUNT_ID, "7");
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
    }

    /**
     * With the rate set to 20, level 21 sends nothing and level 20 sends the alert, so the
     * threshold includes the rate itself.
     */
    @Test
    public void notifiesLowBatteryAtOrBelowTheRateOnly() {
        dao.save(app, "LOW_BATTERY_FWD_SWITCH", "true");
        dao.save(app, "DB_LOW_BATTERY_RATE", "20");
        LowBatteryFwdUtils.configure(app, "10086", null);
        setLevel(21);
        BatteryUtils.checkLowBattery(app);
        assertNull(sent());
        setLevel(20);
        BatteryUtils.checkLowBattery(app);
        assertEquals("10086WoZhuan : battery low, 20%", sent().getDestinationAddress() + sent().getParts().get(0));
    }

    private void setLevel(int level) {
        // A sticky broadcast stays available to later ACTION_BATTERY_CHANGED queries. EXTRA_SCALE
        // 100 makes the level read as a percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * The settings request starts only after the dialog's positive button is clicked and the
     * looper has idled. It carries this app's package URI.
     */
    @Test
    public void asksBeforeBatteryOptimizationRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(BatteryUtils.isIgnoringBatteryOptimizations(app));
        BatteryUtils.requestIgnoreBatteryOptimization(activity);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
        // Once the shadow PowerManager lists the package as ignoring optimizations,
        // isIgnoringBatteryOptimizations returns true.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertTrue(BatteryUtils.isIgnoringBatteryOptimizations(app));
    }

    @Test
    public void appliesQuickSettings() {
        QuickSettings qs = new QuickSettings();
        qs.setLocalPhone("139");
        qs.setMasterPhone("10086");
        qs.setEmailNewTo("not-an-email");
        qs.setFwdOn(true);
        qs.setIncomingSMSFwdOn(true);
        qs.setOnlyWorkdayFwdOn(true);
        qs.setOnlyFwdContacts(true);
        qs.setNotifFwdOn(true);
        qs.setMissedCallFwdOn(true);
        qs.setPopupNewOn(true);
        qs.setFwdNotLossOn(true);
        qs.setLowBatteryFwdOn(true);
        // Applying the bundle schedules an alarm with an interval of 10 × 60000 = 600000 ms. It
        // also writes a rule of type 3 to 10086 that excludes the local number 139, has a time
        // range starting at hour 6 and is limited to contacts. The invalid email is left out of
        // the rule's addresses but stored unchanged as EMAIL_TO.
        QuickSettingsApplier.applySettings(app, qs);
        assertEquals(10 * 60000L, shadowOf(app.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().get(0).getIntervalMs());

        Rule rule = RuleDao.loadAll(app, "user.rules").get(0);
        assertEquals(3, rule.getType());
        assertEquals("10086", rule.getTo());
        assertNull(rule.getToEmailAddresses());
        assertEquals("139", rule.getExcludeNumbers());
        assertTrue(rule.getTimeRangeJsonString().contains("\"timeFromHour\":6"));
        assertTrue(rule.isOnlyFwdContacts());
        assertEquals("139", dao.load(app, "user.mobile"));
        assertEquals("true", dao.load(app, "autoswitch"));
        assertTrue(dao.load(app, "FWD_NOTIF_SETTINGS").contains("\"fwdToSMSTargets\":\"10086\""));
        assertTrue(MissedCallUtils.isSwitchOn(app));
        assertEquals("true", dao.load(app, "db_popup_switch"));
        assertEquals("not-an-email", dao.load(app, "EMAIL_TO"));
        assertEquals("60", dao.load(app, "FWD_NOT_LOSS_INTERVAL"));
    }
}
