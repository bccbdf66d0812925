package com.syvotec.wozhuan3.utils;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.domain.SendWebRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds what is posted to a custom URL or a rule webhook: the request as JSON in the body, and
 * URL parameters that name the kind of post and the sending device.
 */
public class WebRequestBuilder {
    private static final Gson gson = new Gson();

    public static WebRequestParams build(String url, SendWebRequest req, boolean isRuleWebhook) {
        Map<String, String> params = new HashMap<>();
        params.put("type", isRuleWebhook ? "rulewebhook" : "web");
        params.put("deviceId", req.getDeviceId());
        return new WebRequestParams(params, gson.toJson(req));
    }

    public static class WebRequestParams {
        private final Map<String, String> params;
        private final String body;

        WebRequestParams(Map<String, String> params, String body) {
            this.params = params;
            this.body = body;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public String getBody() {
            return body;
        }
    }
}
