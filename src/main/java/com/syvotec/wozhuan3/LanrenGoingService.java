package com.syvotec.wozhuan3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.strings.CipherUtil;

import com.google.gson.Gson;
import com.lanrensms.base.utils.SplitUtils;
import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.CheckLicenseResult;
import com.syvotec.wozhuan3.domain.LcInfo;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.utils.ForwardCounter;
import com.syvotec.wozhuan3.utils.AlertNotifier;
import com.syvotec.wozhuan3.utils.HeavyTask;
import com.syvotec.wozhuan3.utils.HttpClient;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.AppSettings;
import com.syvotec.wozhuan3.utils.BackupManager;
import com.syvotec.wozhuan3.utils.ForwardSettings;
import com.syvotec.wozhuan3.utils.JsonMapUtils;
import com.syvotec.wozhuan3.utils.FlagStore;
import com.syvotec.wozhuan3.utils.BackgroundTask;
import com.syvotec.wozhuan3.utils.NoticeUtils;
import com.syvotec.wozhuan3.utils.DataInitializer;
import com.syvotec.wozhuan3.utils.CallUtils;
import com.syvotec.wozhuan3.utils.PayloadCodec;
import com.syvotec.wozhuan3.utils.Scheduler;
import com.syvotec.wozhuan3.utils.DateFormatUtils;
import com.syvotec.wozhuan3.utils.FeatureUtils;
import com.syvotec.wozhuan3.utils.NetworkUtils;
import com.syvotec.wozhuan3.utils.EmailForwardUtils;
import com.syvotec.wozhuan3.utils.ForwardSender;
import com.syvotec.wozhuan3.utils.FwdSwitchUtils;
import com.syvotec.wozhuan3.utils.PermissionUtils;

import app.sender.FeedbackTask;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LanrenGoingService extends Service {
    private Timer retryTimer;
    private BroadcastReceiver forwardReceiver;
    private boolean foregroundActive = false;
    /**
     * Kept per instance, so the count starts again at zero when the service is recreated.
     */
    private int skippedChecks = 0;
    /**
     * Static, so every instance of the service shares this one client.
     */
    private static HttpClient sharedHelper = new HttpClient();

    private int[] getStatusCounts() {
        return new int[]{
                ForwardCounter.getAutoForwardCount(getApplicationContext()),
                ForwardCounter.getAlertCount(getApplicationContext()),
                AppSettings.isForwardingOn(getApplicationContext()) ? 1 : 0
        };
    }

    private void startRetryTimer() {
        // The null check keeps a single timer per service instance across repeated start commands.
        if (retryTimer == null) {
            retryTimer = new Timer();
            Calendar calendar = Calendar.getInstance();
            // The first run is at second 30 of the current minute. If that moment has passed,
            // Timer runs the task at once. The period is the returned value times 1000, read as
            // milliseconds, and Timer rejects a period of zero or less.
            calendar.set(Calendar.SECOND, 30);
            Date time = calendar.getTime();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        AppLogger.debug(getApplicationContext(), "retryall started...");
                        NetworkUtils.retryAll(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, time, NetworkUtils.getRetryInterval(getApplicationContext()) * 1000);
        }
    }

    private boolean isLicenseCheckRecent() {
        String lastCheckTime = SettingsDao.getInstance(getBaseContext()).load(getApplicationContext(), "DB_LCINFO_LAST");
        if (SplitUtils.isNotEmpty(lastCheckTime)) {
            try {
                long interval = System.currentTimeMillis() - Long.parseLong(lastCheckTime);
                // 259200000 ms is 3 × 24 × 3600 × 1000, three days. A missing or unparsable stored
                // time falls through to false, so the check runs.
                if (interval < 259200000L) { // 3 days
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Returns true when the count is low enough to skip the license check. In the first branch, up
     * to 15 skips. In the second, up to 75 when none of the three flags below is set, otherwise up
     * to 150. For example, 100 skips only when one of those flags is set.
     */
    private boolean shouldSkipLicenseCheck(int fwdCount) {
        if (!ForwardSettings.isLicensed(getBaseContext())) {
            if (fwdCount > 15) return false;
        } else {
            boolean withinBasicLimit = fwdCount <= 75;
            if (!ForwardSettings.isProLicensed(getBaseContext()) && !AppSettings.isVip(getBaseContext()) && !AppSettings.isPro(getBaseContext())) {
                return withinBasicLimit;
            }
            if (fwdCount > 150) return false;
        }
        return true;
    }

    private boolean isLicenseFailedTooMuch() {
        String failedTimesStr = SettingsDao.getInstance(getBaseContext()).load(getApplicationContext(), "DB_LCINFO_FAILED_COUNT");
        if (failedTimesStr != null) {
            try {
                // Three or more recorded failures count as too many. A missing value counts as
                // none, and a non-numeric value is logged and also counts as none.
                if (Long.parseLong(failedTimesStr) >= 3L) {
                    return true;
                }
            } catch (Exception ex) {
                AppLogger.error("", ex);
            }
        }
        return false;
    }

    private void sendFeedback() {
        try {
            String feedback = SettingsDao.getInstance(getBaseContext()).load(getApplicationContext(), "feedback");
            // Nothing is sent for a missing or blank feedback text.
            if (feedback != null && feedback.trim().length() != 0) {
                JSONObject json = new JSONObject();
                json.put("feedback", feedback);
                json.put("deviceId", App.getDeviceId(getBaseContext()));
                String name = SettingsDao.getInstance(getBaseContext()).load(getApplicationContext(), "user.nickname");
                String mobile = SettingsDao.getInstance(getBaseContext()).load(getApplicationContext(), "user.mobile");
                // Android's JSONObject.put with a null value removes the key, so an unset name or
                // mobile number is left out of the payload.
                json.put("userName", name);
                json.put("mobileNumber", mobile);
                new FeedbackTask(getBaseContext()).execute(new String[]{AppConstants.getServerUrl(getBaseContext()) + "/feedback", json.toString()});
            }
        } catch (Exception e) {
            AppLogger.error("", e);
        }
    }

    private void checkUnforwardedSms(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) return;
        new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogger.debug(getApplicationContext(), "LanrenRetryService 347 start check unfwdsms ...");
                    int count = NetworkUtils.getRetryCount(context);
                    if (NetworkUtils.isCheckUnforwardedOn(context) && isRetryAllowed(context)) {
                        ForwardSender.retryUnforwarded(context, true, count);
                    }
                } catch (Exception e) {
                    AppLogger.error("LanrenRetryService check unforwarded error:" + e.getMessage(), e);
                }
            }
        }).start();
    }

    /** The free edition's cap on retries, for this retry and NetworkUtils.retryAll. */
    public static boolean isRetryAllowed(Context context) {
        boolean isRetryAllowed = true;
        if (!ForwardSettings.isLicensed(context)) {
            int fwdCount = ForwardCounter.getMonthlyCount(context);
            // Same threshold of 15 as the first branch of shouldSkipLicenseCheck.
            if (fwdCount > 15) {
                isRetryAllowed = false;
                AppLogger.logWarn(context, "max fwd count exceeded:" + fwdCount + ",retry aborted");
            }
        }
        return isRetryAllowed;
    }

    private void registerLocalReceivers() {
        AppLogger.debug(getBaseContext(), "registerLocalBroadcastReceivers in going service");
        if (forwardReceiver == null) {
            forwardReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without this extra reads as true, so every action on this
                    // receiver refreshes here. A broadcast with neither extra refreshes twice.
                    if (intent.getBooleanExtra("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED", true)) {
                        refreshForwardingState(getBaseContext());
                    } else {
                        stopOngoingNotify();
                    }

                    if (intent.getBooleanExtra("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED", true)) {
                        refreshForwardingState(getBaseContext());
                    } else {
                        stopOngoingNotify();
                    }

                    String callLogSwitchOn = intent.getStringExtra("com.syvotec.wozhuan3.BC_MISSEDCALL_SWITCH_ON");
                    if (callLogSwitchOn != null && callLogSwitchOn.equals("com.syvotec.wozhuan3.BC_MISSEDCALL_SWITCH_ON")) {
                        CallUtils.registerPhoneObserver((App) getApplication(), context);
                    }

                    String permCallLogOn = intent.getStringExtra("com.syvotec.wozhuan3.BC_PERM_CALLLOG_GRANTED");
                    if (permCallLogOn != null && permCallLogOn.equals("com.syvotec.wozhuan3.BC_PERM_CALLLOG_GRANTED")) {
                        AppLogger.debug(context, "got calllog perm granted event, start reg obsr");
                        CallUtils.registerPhoneObserver((App) getApplication(), context);
                    }

                    String permSmsOn = intent.getStringExtra("com.syvotec.wozhuan3.BC_PERM_SMS_GRANTED");
                    if (permSmsOn != null && permSmsOn.equals("com.syvotec.wozhuan3.BC_PERM_SMS_GRANTED")) {
                        AppLogger.debug(context, "got sms perm granted event, start reg obsr");
                        App app = (App) getApplication();
                        ForwardSender.registerSmsObserver(app, context);
                        ForwardSender.registerConversationObserver(app, context);
                    }

                    if (intent.getStringExtra("com.syvotec.wozhuan3.FWD_BYNET_OK") != null) {
                        refreshForwardingState(getBaseContext());
                    }

                    intent.getAction().equals("com.syvotec.wozhuan3.NET_CHANGED");
                }
            };
        }

        // Call observers
        App app = (App) getApplication();
        // The observers are re-registered on every start command, not only when the receiver is
        // first created.
        CallUtils.registerPhoneObserver(app, getApplicationContext());

        // SMS observers
        ForwardSender.registerSmsObserver(app, getApplicationContext());
        ForwardSender.registerConversationObserver(app, getApplicationContext());

        // Unregistering first keeps repeated onStartCommand calls from adding the same receiver
        // again. LocalBroadcastManager ignores a receiver that was never registered.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(forwardReceiver);
        // One receiver serves all seven actions, so onReceive decides by the extras it finds, not
        // by the filter that matched.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(forwardReceiver, new IntentFilter("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(forwardReceiver, new IntentFilter("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(forwardReceiver, new IntentFilter("com.syvotec.wozhuan3.FWD_BYNET_OK"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(forwardReceiver, new IntentFilter("com.syvotec.wozhuan3.NET_CHANGED"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(forwardReceiver, new IntentFilter("com.syvotec.wozhuan3.BC_MISSEDCALL_SWITCH_ON"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(forwardReceiver, new IntentFilter("com.syvotec.wozhuan3.BC_PERM_SMS_GRANTED"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(forwardReceiver, new IntentFilter("com.syvotec.wozhuan3.BC_PERM_CALLLOG_GRANTED"));
    }

    private void reloadForwardState() {
        App app = (App) getApplication();
        ForwardSender.registerSmsObserver(app, getBaseContext());
        ForwardSender.registerConversationObserver(app, getBaseContext());
        CallUtils.registerPhoneObserver(app, getBaseContext());
    }

    private void initBackgroundTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataInitializer.initSimcardInfos(getBaseContext());
                DataInitializer.initSimAccounts(getBaseContext());
            }
        }).start();
    }

    private void startCoreTasks() {
        AppLogger.debug(getApplicationContext(), "core service start...");

        // The three threads below are independent and their order is not fixed. runStartupTasks
        // runs on the caller's thread, which is already a background task.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    reloadForwardState();
                } catch (Exception e) {
                    AppLogger.error("", e);
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkMonthlyLimit();
                } catch (Exception e) {
                    // ignore
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    closeAutoSwitch(getBaseContext());
                    showPermissionNotice(getBaseContext());
                } catch (Exception e) {
                    // ignore
                }
            }
        }).start();

        runStartupTasks();
        checkUnforwardedSms(getBaseContext());
        AppLogger.debug(getApplicationContext(), "core service start complete");
    }

    private void runStartupTasks() {
        if (AppSettings.isCloudEnabled(getBaseContext())) {
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    // These steps run one after another on one thread. An exception in any of them
                    // skips all the steps after it.
                    try {
                        checkLicenseInfo();
                        sendFeedback();
                        scheduledBackup();
                        startBackgroundSync();
                        disableForwardingIfNeeded();
                        Scheduler.getInstance().start(getBaseContext(), true);
                        AppSettings.saveLastStartTime(getBaseContext());
                    } catch (Exception e) {
                        Log.e("WoZhuan2", String.valueOf(e.getMessage()));
                    }
                }
            }).start();
        }
    }

    /**
     * Guarded by foregroundActive, so a stop followed by onDestroy does the teardown once. The
     * placeholder started in onCreate does not set the flag, so this does nothing until
     * startOngoingNotification has run.
     */
    private void stopOngoingNotify() {
        if (foregroundActive) {
            AppLogger.debug(getApplicationContext(), "stop ongoing notify...");
            clearOngoingState();
            foregroundActive = false;
            stopForeground(true);
            // stopSelf ends the service, so any later broadcast needs a new start before it is
            // handled.
            stopSelf();
        }
    }

    private void clearOngoingState() {
        App app = (App) getApplication();
        ForwardSender.unregisterSmsObserver(app, getBaseContext());
        ForwardSender.unregisterConversationObserver(app, getBaseContext());
        CallUtils.unregisterPhoneObserver(app, getBaseContext());
    }

    private void disableForwardingIfNeeded() {
        if (ForwardSettings.isFreeEdition(getBaseContext()) && FlagStore.isProForwardingOn(getBaseContext())) {
            FlagStore.setProForwardingOn(getBaseContext(), false);
        }
    }

    private void closeAutoSwitch(Context context) {
        try {
            if (FeatureUtils.isAutoSwitchFlagOn(context)) {
                FeatureUtils.setAutoSwitchFlag(context, false);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private void checkMonthlyLimit() {
        int fwdLimit = FwdSwitchUtils.getMonthlyLimit(getBaseContext());
        // A limit of zero or less means no limit. Otherwise the method goes on only when the count
        // is above it: limit 100, count 101 continues, and count 100 returns.
        if (fwdLimit <= 0) return;
        int currentFwdCount = ForwardCounter.getMonthlyCount(getBaseContext());
        if (currentFwdCount <= fwdLimit) return;

        boolean shouldClose = FwdSwitchUtils.isAutoCloseEnabled(getBaseContext());
        if (shouldClose && currentFwdCount > fwdLimit) {
            boolean closed = FwdSwitchUtils.isClosedThisMonth(getBaseContext());
            if (!closed) {
                SettingsDao.getInstance(getBaseContext()).save(getApplicationContext(), "autoswitch", "false");
                FwdSwitchUtils.markClosed(getBaseContext());
                AppLogger.logInfo("auto close fwd switch ok,because " + currentFwdCount + ">" + fwdLimit + ",month=" + ForwardCounter.getCurrentMonth());
            } else {
                AppLogger.logInfo("auto close fwdswitch skipped,because " + ForwardCounter.getCurrentMonth() + " already closed.");
            }
        }

        boolean shouldSend = FwdSwitchUtils.isNotifyEnabled(getBaseContext());
        if (!shouldSend) return;

        if (!FwdSwitchUtils.isNotified(getBaseContext())) {
            String sendSmsTo = FwdSwitchUtils.getNotifySmsTo(getBaseContext());
            if (SplitUtils.isNotEmpty(sendSmsTo)) {
                ForwardSender.sendSms(this, String.format(this.getString(R.string.fwd_close_msg_template), String.valueOf(currentFwdCount), String.valueOf(fwdLimit)), sendSmsTo);
                FwdSwitchUtils.markNotified(getBaseContext());
            }
            String sendEmailTo = FwdSwitchUtils.getNotifyEmailTo(getBaseContext());
            // The email path also needs the network. The SMS and email bodies use the same
            // template, filled with the count and then the limit.
            if (SplitUtils.isNotEmpty(sendEmailTo) && NetworkUtils.isNetworkAvailable(getBaseContext())) {
                MessageIn msgIn = new MessageIn();
                msgIn.setFromAddress("111111");
                msgIn.setRecvDate(System.currentTimeMillis());
                msgIn.setMessageId("121212");
                msgIn.setBody(String.format(this.getString(R.string.fwd_close_msg_template), String.valueOf(currentFwdCount), String.valueOf(fwdLimit)));
                EmailForwardUtils.sendEmail(this, msgIn, sendEmailTo);
                FwdSwitchUtils.markNotified(getBaseContext());
            }
        }
    }

    private void checkLicenseInfo() {
        if (!AppSettings.isCloudEnabled(getBaseContext())) return;
        int fwdCount = ForwardCounter.getMonthlyCount(getBaseContext());
        // Low counts skip the check, but at most 10 times in a row. The 11th call checks anyway,
        // whatever the count.
        if (shouldSkipLicenseCheck(fwdCount) && skippedChecks < 10) {
            AppLogger.logWarn(getBaseContext(), "no need checkLcInfo,fwd count low");
            skippedChecks++;
            return;
        }
        // Going offline returns before the reset below, so skips made while offline keep counting
        // toward the limit of 10.
        if (!NetworkUtils.isNetworkAvailable(getBaseContext())) return;
        skippedChecks = 0;
        if (isLicenseCheckRecent()) return;

        final int forwardCount = fwdCount;
        final Context appContext = getBaseContext();
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
                // The request payload is three fields joined by "@@@": the device id, the current
                // time in milliseconds and the forward count read before the skip test.
                String original = App.getDeviceId(getBaseContext()) + "@@@" + System.currentTimeMillis() + "@@@" + forwardCount;
                String encrypted = PayloadCodec.encode(CipherUtil.encrypt(original, "lcInfoD"));
                String requestUrl = AppConstants.getServerUrl(appContext) + "/lcInfo?d=" + encrypted;
                String res = sharedHelper.get(appContext, requestUrl);
                emitter.onNext(res);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe(new Observer<Object>() {
            public void a(String res) {
                try {
                    LcInfo lcInfo = new Gson().fromJson(res, LcInfo.class);
                    if (lcInfo == null) return;

                    String result = PayloadCodec.decode(CipherUtil.encrypt(lcInfo.getResult(), "lcInfo"));
                    if (result != null && result.contains("@@@")) {
                        // "false" is tested before "true", so a result that contains both words
                        // counts as a failure.
                        if (result.toLowerCase().contains("false")) {
                            SettingsDao.getInstance(getBaseContext()).increase(appContext, "DB_LCINFO_FAILED_COUNT", 1);
                            if (isLicenseFailedTooMuch()) {
                                if (!ForwardSettings.isLicensed(appContext)) {
                                    ForwardSettings.downgrade(appContext);
                                }
                                AlertNotifier.notify(appContext, "com.lanrensms.wozhuan3.main", appContext.getString(R.string.lc_exception));
                            }
                        } else if (result.toLowerCase().contains("true")) {
                            SettingsDao.getInstance(getBaseContext()).remove(appContext, "DB_LCINFO_FAILED_COUNT");
                        }

                        // The reply is split on "@@@" like the request. Only a three-part reply is
                        // used, and its third part is a count. The local counter is only raised to
                        // it, never lowered: server 40 and local 30 gives 40, server 20 and local
                        // 30 keeps 30. A non-numeric third part throws and is caught below.
                        String[] arr = result.split("@@@");
                        if (arr.length == 3) {
                            int serverCount = Integer.parseInt(arr[2]);
                            if (serverCount > ForwardCounter.getMonthlyCount(appContext)) {
                                ForwardCounter.setMonthlyCount(appContext, serverCount);
                            }
                        }
                    } else {
                        AppLogger.logWarn(getBaseContext(), "not valid lcInfo result:" + result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block also runs on the early return for a null body and on a
                    // parse error, so an unusable response still stamps the check time and
                    // postpones the next check by three days. A failed request goes to onError
                    // instead, writes no stamp, and can be retried on the next run.
                    SettingsDao.getInstance(getBaseContext()).save(appContext, "DB_LCINFO_LAST", String.valueOf(System.currentTimeMillis()));
                }
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.error("", e);
            }

            @Override
            public void onNext(Object value) {
                a((String) value);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    private void verifyLicense(Context context) {
        try {
            if (!AppSettings.isCloudEnabled(context)) return;
            CheckLicenseResult checkResult = ForwardSettings.checkLicense(context);
            // The notification changes only for an invalid or warning result. A valid result with
            // no warning leaves it as it is.
            if (checkResult != null && (!checkResult.isValid() || checkResult.isWarning())) {
                try {
                    refreshForwardingWithMessage(getBaseContext(), checkResult.getMessage());
                } catch (Exception e) {
                    AppLogger.error("ongoing service checklicense error1:", e);
                }
            }
        } catch (Exception e) {
            AppLogger.error("ongoing service checklicense error2:", e);
        }
    }

    private void initAppSettings(Context context) {
        AppSettings.init(context);
    }

    private void showPermissionNotice(Context context) {
        if (PermissionUtils.lacksSmsPermission(context)) {
            NoticeUtils.showNotice(context, context.getString(R.string.warning), context.getString(R.string.no_sms_perm_notice));
        }
    }

    private void startBackgroundSync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HeavyTask.pruneForwardLogs(getBaseContext(), 100, 5);
            }
        }).start();
    }

    private void scheduledBackup() {
        if (!BackupManager.isScheduledBackupOn(getBaseContext())) return;
        String dateString = DateFormatUtils.formatDate(System.currentTimeMillis());
        boolean shouldBackup = true;
        String stateMapJson = SettingsDao.getInstance(getBaseContext())
                .load(getApplicationContext(), "BACKUP_DAILY_STATE_MAP");
        if (stateMapJson != null) {
            Map<?, ?> stateMap = JsonMapUtils.parseMap(stateMapJson);
            // a date missing from the map has not been backed up yet
            shouldBackup = !Boolean.TRUE.equals(stateMap.get(dateString));
        }
        if (shouldBackup) {
            BackupManager.backup(getBaseContext());
            AppLogger.debug(getApplicationContext(), "backuping settings on schedule " + dateString);
        }
    }

    public void refreshForwardingState(Context context) {
        refreshForwardingWithMessage(context, null);
    }

    public void refreshForwardingWithMessage(Context context, String returnMsg) {
        refreshForwardingChecked(context, returnMsg, true);
    }

    public void refreshForwardingChecked(Context context, String returnMsg, boolean forceCheck) {
        try {
            String switchState = SettingsDao.getInstance(getBaseContext())
                    .load(getApplicationContext(), "FWDSMS_ONGOING_STATE");
            // Two gates: the ongoing state must be set and not "false", and autoswitch must parse
            // as true. Boolean.valueOf gives true only for "true", ignoring case.
            if (switchState == null || switchState.equals("false")) return;
            String fwdState = SettingsDao.getInstance(context)
                    .load(getApplicationContext(), "autoswitch");
            if (fwdState == null || !Boolean.valueOf(fwdState)) {
                AppLogger.debug(getApplicationContext(), "forward is off,checkUnForwardedSMS aborted.");
                return;
            }
            // With forceCheck false, nothing happens after the gates pass.
            if (forceCheck) {
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) {
                        // The counts are read on the background scheduler. Their order must match
                        // the parameters of showOngoingNotice.
                        emitter.onNext(getStatusCounts());
                    }
                }).subscribeOn(Schedulers.io()).subscribe(new Observer<Object>() {
                    public void onResult(int[] status) {
                        showOngoingNotice(status[0], status[1], status[2], returnMsg);
                    }

                    @Override
                    public void onNext(Object value) {
                        onResult((int[]) value);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.error("", e);
        }
    }

    public void startOngoingNotification(Context context, String title, String content) {
        startForeground(1337, NoticeUtils.buildOngoingNotification(context, content));
        foregroundActive = true;
    }

    public void showOngoingNotice(int autoCount, int alertCount, int autoSwitch, String returnMsg) {
        String title = getBaseContext().getString(R.string.fwd_ongoing_title);
        String onOff = autoSwitch == 1 ? getBaseContext().getString(R.string.on) : getBaseContext().getString(R.string.off);
        String combinedInfo = String.format(getBaseContext().getString(R.string.fwd_ongoing_info),
                String.valueOf(autoCount), String.valueOf(alertCount), onOff);

        // A non-blank message is appended after a comma. A null or blank one leaves the status
        // line alone.
        if (returnMsg != null && returnMsg.trim().length() > 0) {
            startOngoingNotification(getBaseContext(), title, combinedInfo + "," + returnMsg);
        } else {
            startOngoingNotification(getBaseContext(), title, combinedInfo);
        }
    }

    public LanrenGoingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // From API 26 a service started in the foreground must call startForeground soon
                // after starting. Id 1337 is reused later, so the real notice replaces this one.
                startForeground(1337, NoticeUtils.buildPlaceholderNotification(getBaseContext()));
            } catch (Exception e) {
                AppLogger.error("", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        stopOngoingNotify();
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(forwardReceiver);
        if (retryTimer != null) {
            retryTimer.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            NoticeUtils.createChannel(this, getBaseContext());
            refreshForwardingState(getBaseContext());
            registerLocalReceivers();
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    verifyLicense(getBaseContext());
                    initAppSettings(getBaseContext());
                    NetworkUtils.retryAll(getApplicationContext());
                }
            }).start();

            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    startCoreTasks();
                }
            }).start();

            new Thread(BackgroundTaskFactory.newStartLogTask(getBaseContext())).start();

            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkUtils.watchNetwork(getBaseContext());
                        Scheduler.getInstance().start(getBaseContext(), true);
                        startRetryTimer();
                    } catch (Exception e) {
                        AppLogger.error("", e);
                    }
                }
            }).start();

            initBackgroundTasks();
        } catch (Exception e) {
            AppLogger.error("", e);
        }
        // Returned even after an exception, so the system restarts the service after it is killed.
        return START_STICKY;
    }
}
