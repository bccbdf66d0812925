/*
 * Runs a POST on an AsyncTask worker thread, using the TaskListener's token as the body, then
 * passes the outcome to the ResultCallback on the UI thread. doInBackground hands the execute
 * arguments to postRequest, which reads the first as the URL. onPostExecute passes the returned
 * string to deliverResult.
 */
package app.sender;

import android.content.Context;
import android.os.AsyncTask;

import com.syvotec.wozhuan3.utils.HttpClient;
import com.syvotec.wozhuan3.utils.ResultCallback;
import com.syvotec.wozhuan3.utils.TaskListener;

public class CallbackPostTask extends AsyncTask {
	private static HttpClient http = new HttpClient();
	private final TaskListener listener;
	private final ResultCallback callback;
	private Context context;
	/**
	 * Set on the worker thread when the post throws, and read by deliverResult, which AsyncTask
	 * runs only after doInBackground has returned.
	 */
	Exception error;

	public CallbackPostTask(Context context, ResultCallback callback, TaskListener listener) {
		this.callback = callback;
		this.listener = listener;
		this.context = context;
	}

	protected String postRequest(String... p) {
		String result = null;
		try {
			String url = p[0];
			String params = listener.getToken();
			result = http.post(this.context, url, params);
		} catch (Exception e) {
			error = e;
		}
		return result;
	}

	protected void deliverResult(String result) {
		// A null or empty result counts as no reply. onError fires only when an exception was
		// recorded and a callback was supplied.
		if (result == null || result.length() <= 0) {
			if (error != null && callback != null) {
				callback.onError(error);
			}
			return;
		}
		result = result.trim();
		if (result.equals("")) {
			if (callback != null) {
				callback.onResult(result);
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] p) {
		return postRequest((String[]) p);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}
}
