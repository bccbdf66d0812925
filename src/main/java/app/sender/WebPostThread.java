package app.sender;

import android.content.Context;
import android.util.Log;

import http.HttpResponse;
import app.strings.CipherUtil;

import com.google.gson.Gson;
import com.lanrensms.base.utils.HttpUtils;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.domain.SendWebRequest;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.AppSettings;
import com.syvotec.wozhuan3.utils.ForwardCounter;
import com.syvotec.wozhuan3.utils.ForwardSender;
import com.syvotec.wozhuan3.utils.HttpClient;
import com.syvotec.wozhuan3.utils.JsonMapUtils;
import com.syvotec.wozhuan3.utils.NetworkUtils;
import com.syvotec.wozhuan3.utils.NumberFormatter;
import com.syvotec.wozhuan3.utils.RuleWebhookUtils;
import com.syvotec.wozhuan3.utils.TaskFinisher;
import com.syvotec.wozhuan3.utils.WebRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebPostThread extends Thread {
    private static HttpClient http = new HttpClient();
    private static Gson gson = new Gson();

    private static Object lock = new Object();
    private final SendWebRequest request;
    private Context context;
    /**
     * Sender number taken at construction, used only in log lines.
     */
    private final String from;

    public WebPostThread(Context ctx, SendWebRequest req) {
        this.context = ctx;
        request = req;
        from = req.getSmsFrom();
        // The fixed name lets this thread be told apart in thread listings.
        setName("PostWebTask2");
    }

    private void markDone(SendWebRequest req) {
        RuleWebhookUtils.markDone(context, req);
    }

    /**
     * Runs only after a non-empty reply. Rule webhooks are counted but get no forward notice,
     * because of the isRuleWebhook check.
     */
    private void recordSuccess() {
        removeFromTodos(request);
        markDone(request);
        ForwardCounter.recordWeb(this.context, FwdLog.getLog(request));
        if (!request.isRuleWebhook()) {
            ForwardSender.sendForward(this.context, request.getSmsFrom(), "Web", request.getBody(), "Web");
        }
        Log.i("WoZhuan2", "send WEB from " + from + "");
    }

    /**
     * Rewrites the JSON list stored under "FWD_WEB_TODOS" without req. With no network available
     * it returns at once and leaves the list unchanged. Errors are logged and do not affect the
     * rest of recordSuccess.
     */
    private void removeFromTodos(SendWebRequest req) {
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }

            String record = SettingsDao.getInstance(context).load(context, "FWD_WEB_TODOS");
            List<SendWebRequest> list = new ArrayList<SendWebRequest>();

            boolean changed = false;
            // List.remove relies on SendWebRequest.equals and removes only the first matching
            // entry. If it finds none, changed stays false and nothing is written back.
            if (record != null && (list = JsonMapUtils.parseList(record)) != null && list.size() > 0) {

                changed = list.remove(req);
            }
            if (changed) {
                String send = JsonMapUtils.toJsonList(list);
                SettingsDao.getInstance(context).save(context, "FWD_WEB_TODOS", send);
            }
        } catch (Exception e) {
            AppLogger.error("", e);
        }
    }

    /**
     * Sends a trimmed copy of the request to targetUrl and returns the response body. It returns
     * null when targetUrl is null or HttpUtils gives no response. Network failures propagate to
     * run, whose catch logs them.
     */
    private String sendRequest(String targetUrl, String action, boolean isRuleWebhook) throws Exception {
        if (targetUrl == null) {
            return null;
        } else {
            //clone request for jsonify
            SendWebRequest clonedReq = SendWebRequest.copyOf(request);
            // These fields are set on clonedReq, not on request. request is still read afterwards
            // by recordSuccess and TaskFinisher. The device id is replaced by an encrypted,
            // encoded form, and otherProps, requestType and targetUrl are cleared, so none of them
            // go out in their raw form.
            clonedReq.setDeviceId(NumberFormatter.getInstance().encode(CipherUtil.encrypt(clonedReq.getDeviceId(), "")));
            clonedReq.setOtherProps(null);
            clonedReq.setRequestType(null);
            clonedReq.setTargetUrl(null);

            // The builder turns the target URL and the trimmed copy into the params and body that
            // HttpUtils.send receives.
            WebRequestBuilder.WebRequestParams webParams = WebRequestBuilder.build(targetUrl, clonedReq, isRuleWebhook);

            AppLogger.info(this.context, "realreal send " + action + " " + request.getBody() + "" + targetUrl);
            HttpResponse response = HttpUtils.send(context, targetUrl, webParams.getParams(), webParams.getBody(), "", false);

            if (response != null) {
                String respItem = response.getBody();
                AppLogger.info(this.context, "send " + action + " result," + response.getCode() + "," + response.getBody());
                // The body is returned whatever the response code, so an error page with a body
                // still counts as a reply.
                return respItem;
            }
        }
        return null;
    }

    @Override
    public void run() {

        try {
            // A request already reported as forwarded skips every branch, but finally still
            // finishes it.
            if (!RuleWebhookUtils.isFwded(context, request)) {
                AppLogger.verbose(context, "web req " + request.getSmsKey() + " not fwded yet,start post");
                if (request.isRuleWebhook()) {
                    // Without the enterprise edition, a rule webhook is logged and finished
                    // without being sent.
                    if (AppSettings.isEnterprise(context)) {
                        String respItem = sendRequest(request.getTargetUrl(), "rule webhook", true);
                        // Any non-empty body counts as success here, whatever the HTTP status
                        // code.
                        if (respItem != null && respItem.length() > 0) {
                            recordSuccess();
                            return;
                        } else {
                            AppLogger.info(context, "send rule webhook " + request.getTargetUrl() + " failed: empty resp");
                            return;
                        }
                    } else {
                        AppLogger.info(context, "rule webhook requires enterprise edition");
                        return;
                    }
                } else {
                    // Built-in route: the whole request is serialized as it is, without the
                    // trimming that sendRequest applies, and posted with no extra params.
                    if (!RuleWebhookUtils.isCustomUrlEnabled(context)) {
                        AppLogger.debug("realreal send web " + request.getBody());
                        String respItem;
                        HttpResponse response = HttpUtils.send(context, AppConstants.getWebUrl(context), new HashMap<>(), gson.toJson(request), "", false);
                        if (response != null) {
                            respItem = response.getBody();
                            AppLogger.info(this.context, "send WEB ok," + response.getCode() + "," + response.getBody());
                        } else {
                            respItem = null;
                        }
                        if (respItem != null && respItem.length() > 0 && respItem.trim().contains("")) {
                            recordSuccess();
                            return;
                        } else {
                            AppLogger.info(this.context, "send WEB from " + from + " failed: empty respItem");
                            return;
                        }
                    } else {
                        // Custom route: a null custom URL is logged and the request finished
                        // without a send. Otherwise the trimmed copy goes through sendRequest with
                        // isRuleWebhook false.
                        String customUrl = RuleWebhookUtils.getCustomUrl(context);
                        if (customUrl != null) {
                            String respItem = sendRequest(customUrl, "WEB custom url", false);
                            if (respItem != null && respItem.length() > 0) {
                                recordSuccess();
                                return;
                            } else {
                                AppLogger.info(this.context, "send WEB custom url " + customUrl + " failed: empty resp");
                                return;
                            }
                        } else {
                            AppLogger.info(this.context, "custom url is null");
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged; the request is not retried here.
            AppLogger.error(context, "error sending web", e);
        } finally {
            // Runs after every return above and after caught exceptions, so each run finishes its
            // request once, whether it was sent, skipped or failed.
            TaskFinisher.finish(this.context, request);
        }
    }
}
