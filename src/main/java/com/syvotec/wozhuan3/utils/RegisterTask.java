package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.domain.Reg3Req;

import app.strings.CipherUtil;

/**
 * Posts the encrypted payload to the URL in params[0] in the background. The result is delivered
 * on the main thread through onPostExecute.
 */
public class RegisterTask extends AsyncTask {
    Exception error;
    private final ResultCallback listener;
    private final TaskListener dataSource;
    private final Context context;

    private static HttpClient sender = new HttpClient();

    private static Gson gson = new Gson();

    public RegisterTask(Context context, ResultCallback listener, TaskListener dataSource) {
        this.listener = listener;
        this.dataSource = dataSource;
        this.context = context;
    }

    protected String register(String... params) {
        String jsonContent = null;
        try {
            String pushContent = dataSource.getPayload();
            Reg3Req req = new Reg3Req();
            // The payload is encrypted with "reg3" and wrapped in a Reg3Req before JSON encoding.
            req.setReqJson(CipherUtil.encrypt(pushContent, "reg3"));
            String regJson = gson.toJson(req);

            jsonContent = sender.post(context, params[0], regJson);
            return jsonContent;
        } catch (Exception e) {
            // The exception is kept and null returned, so notifyResult can report the error on the
            // main thread.
            error = e;
            return null;
        }
    }


    protected void notifyResult(String result) {
        // A non-empty result is trimmed and passed to onSuccess. An empty result without an error
        // calls neither callback.
        if (result != null && result.length() > 0) {
            if (listener != null) {
                listener.onSuccess(result.trim());
            }
        } else {
            if (error != null) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return register((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((String) result);
    }


}
