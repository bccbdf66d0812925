/*
 * Sends one WebhookTask on its own thread by posting the task as JSON to the app's webhook
 * endpoint from AppConstants. The task's own webhook URL is used here only for the log lines and
 * the counter entry. The already-sent check, the post and the marking run inside a static lock
 * shared by every instance. A non-empty reply marks the task sent, saves a record and counts it;
 * otherwise a failure is logged.
 */
package app.sender;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.domain.WebhookTask;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.ForwardCounter;
import com.syvotec.wozhuan3.utils.HttpClient;
import com.syvotec.wozhuan3.utils.WebhookUtils;

public class WebhookSendThread extends Thread {
    private static HttpClient http = new HttpClient();
    private static Gson gson = new Gson();

    private static Object lock = new Object();
    private final WebhookTask task;
    private final String url;
    Exception error;
    private Context context;

    public WebhookSendThread(Context context, WebhookTask task) {
        this.context = context;
        this.task = task;
        // Cached at construction for the failure log and the FwdLog entry.
        url = task.getWebhookUrl();
    }

    @Override
    public void run() {
        try {
            // Holding the shared lock across check, post and markSent keeps two threads with the
            // same task from both passing isAlreadySent. It also makes every webhook send wait for
            // the one in progress.
            synchronized (lock) {
                if (WebhookUtils.isAlreadySent(context, task)) {
                    AppLogger.info(this.context, "webhook req " + task.getMessageContent() + " already sent");
                    return;
                }

                AppLogger.info(this.context, "realreal fwd webhook " + task.getMessageContent() + "" + task.getWebhookUrl());
                String respItem = http.post(this.context, AppConstants.getWebhookUrl(this.context), gson.toJson(task));

                if (respItem != null && respItem.length() > 0 && respItem.trim().contains("")) {

                    // markSent runs first, still under the lock, so a later thread sees the task
                    // as sent even if a following bookkeeping step throws.
                    WebhookUtils.markSent(context, task);
                    WebhookUtils.saveRecord(this.context, task);
                    ForwardCounter.recordWebhook(this.context, FwdLog.getLog(task, url));
                    AppLogger.info(this.context, "fwd webhook " + task.getMessageContent() + "" + url + "");

                } else {
                    AppLogger.error(this.context, "send webhook " + " to " + url + " failed", error);
                }
            }
        } catch (Exception e) {
            // A thrown post leaves the task unmarked, so a later thread may send it again.
            AppLogger.error(this.context, "", e);
        }
    }
}
