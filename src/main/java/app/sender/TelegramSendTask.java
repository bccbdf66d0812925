/*
 * Forwards one WzBotTasks to the Telegram endpoint with an AsyncTask. The worker thread skips
 * tasks that ReportUtils already reports as sent, and otherwise posts the task as JSON. On the UI
 * thread, a non-empty reply marks and saves the report, counts it, and sends a forward notice
 * naming the task's "from" property; otherwise the stored exception is logged. No lock is taken,
 * so the sent check and the marking happen in separate steps on different threads.
 */
package app.sender;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.utils.ForwardCounter;
import com.syvotec.wozhuan3.utils.ForwardSender;
import com.syvotec.wozhuan3.utils.HttpClient;
import com.syvotec.wozhuan3.utils.ReportUtils;

public class TelegramSendTask extends AsyncTask {
    private static HttpClient http = new HttpClient();
    private static Gson gson = new Gson();

    private final String usernames;
    private final WzBotTasks task;
    Exception error;
    private Context context;

    public TelegramSendTask(Context context, WzBotTasks task) {
        this.context = context;
        this.task = task;
        // Read once at construction and reused for the counter entry, the forward notice and the
        // log lines.
        usernames = task.getTargetUsernames();
    }

    protected String postRequest(String... params) {

        try {
            // A task already sent returns null, which deliverResult treats as no reply. error
            // stays null, so nothing is logged for it.
            if (ReportUtils.isSent(context, task)) {
                return null;
            }

            return http.post(this.context, AppConstants.getTelegramUrl(this.context), gson.toJson(task));
        } catch (Exception e) {
            error = e;
        }
        return null;
    }

    protected void deliverResult(String respItem) {
        if (respItem != null && respItem.length() > 0 && respItem.trim().contains("")) {
            ReportUtils.markSent(context, task);
            ReportUtils.saveReport(this.context, task);
            ForwardCounter.recordTelegram(this.context, FwdLog.getLog(task, usernames));
            // The sender is read from otherProps under "from" and cast to String. A value of
            // another type throws ClassCastException here, on the UI thread.
            ForwardSender.sendForward(this.context, (String) task.getOtherProps().get("from"), usernames, task.getMessageContent(), "Telegram");
            Log.i("WoZhuan2", "" + usernames + "");
        } else if (error != null) {
            Log.e("WoZhuan2", "" + usernames + " failed", error);
        }
    }

    @Override
    protected Object doInBackground(Object[] p) {
        // The execute arguments are passed on, but postRequest does not read them.
        return postRequest((String[]) p);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
