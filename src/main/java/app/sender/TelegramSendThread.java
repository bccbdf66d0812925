/*
 * Forwards one WzBotTasks to the Telegram endpoint on its own thread and skips tasks that
 * ReportUtils already reports as sent. The check, the post and the marking run inside a static
 * lock shared by every instance, so a task posted by one thread is marked before another thread
 * can check it. A non-empty reply marks and saves the report and counts it; anything else is
 * logged as a failure.
 */
package app.sender;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.ForwardCounter;
import com.syvotec.wozhuan3.utils.HttpClient;
import com.syvotec.wozhuan3.utils.ReportUtils;

public class TelegramSendThread extends Thread {
    private static HttpClient http = new HttpClient();
    private static Gson gson = new Gson();

    private static Object lock = new Object();
    private final String usernames;
    private final WzBotTasks task;
    Exception error;
    private Context context;

    public TelegramSendThread(Context context, WzBotTasks task) {
        this.context = context;
        this.task = task;
        // Read once here and used for the counter entry and the log lines.
        usernames = task.getTargetUsernames();
    }

    @Override
    public void run() {
        try {
            // Held across the network call, so a slow post blocks every other TelegramSendThread
            // until it returns.
            synchronized (lock) {
                if (ReportUtils.isSent(context, task)) {
                    return;
                }

                AppLogger.debug("realreal fwd telegram " + task.getMessageContent() + " to telegram " + task.getTargetUsernames());
                String respItem = http.post(this.context, AppConstants.getTelegramUrl(this.context), gson.toJson(task));

                if (respItem != null && respItem.length() > 0 && respItem.trim().contains("")) {
                    ReportUtils.markSent(context, task);
                    ReportUtils.saveReport(this.context, task);
                    ForwardCounter.recordTelegram(this.context, FwdLog.getLog(task, usernames));
                    Log.i("WoZhuan2", "fwd telegram " + task.getMessageContent() + "" + usernames + "");
                } else {
                    Log.e("WoZhuan2", "" + usernames + " failed", error);
                }
            }
        } catch (Exception e) {
            // A thrown exception leaves the task unmarked, so a later thread with the same task
            // will post it again.
            AppLogger.error("", e);
        }
    }
}
