/*
 * Posts feedback off the UI thread: execute takes the URL as its first argument and the body as
 * its second. onPostExecute passes the reply to onFeedbackResult, which may clear the stored
 * "feedback" setting.
 */
package app.sender;

import android.content.Context;
import android.os.AsyncTask;

import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.utils.HttpClient;

public class FeedbackTask extends AsyncTask {
	private static HttpClient http = new HttpClient();

	private Context context;
Exception error;
	public FeedbackTask(Context context) {
		this.context = context;
	}

	/**
	 * Needs at least two strings. With fewer, the array access throws, the catch keeps it in
	 * error, and the result is null.
	 */
	protected String postFeedback(String... p) {
		String result = null;
		try {
			String url = p[0];
			String params = p[1];
			result = http.post(context, url, params);
		} catch (Exception e) {
			error = e;
		}
		return result;
	}

	protected void onFeedbackResult(String result) {
		// With no reply, the saved feedback setting is left as it is.
		if (result == null || result.length() <= 0) {
			return;
		}
		result = result.trim();
		if (result.equals("")) {
			SettingsDao.getInstance(context).save(context, "feedback", "");
		}
	}

	@Override
	protected Object doInBackground(Object[] p) {
		return postFeedback((String[]) p);
	}

	@Override
	protected void onPostExecute(Object result) {
		onFeedbackResult((String) result);
	}
}
