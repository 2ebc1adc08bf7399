/*
 * Runs one ServiceRequest in the background and shows its outcome on the UI thread. request posts
 * the first request to the app's HTTP server host, handing the RequestResult to StoryListCallback.
 * showResult toasts an error if there is one, otherwise gives list data to AppsUnion, and always
 * closes the progress dialog.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import valmefen.babystory.activity.AppsUnion;
import valmefen.babystory.activity.StoryApplication;

/**
 * Loads the recommended apps for AppsUnion; StoryListCallback stores each one as a ServerInfo.
 */
public class StoryListTask extends AsyncTask {
	/**
	 * Kept as a Context and cast back to AppsUnion in showResult; the constructor only accepts
	 * AppsUnion, so the cast holds.
	 */
	final Context context;

	public StoryListTask(AppsUnion apps) {
		this.context = apps;
	}

	protected RequestResult request(ServiceRequest... ts) {
		RequestResult result = new RequestResult();
		HttpClientHelper client = new HttpClientHelper(StoryApplication.getInstance().getHttpServerHost());
		// Only ts[0] is sent; any further requests are ignored.
		client.post(ts[0], new StoryListCallback(this, result));
		return result;
	}

	protected void showResult(RequestResult result) {
		if (result.error != null) {
			AppHelper.showToast(context, result.error.message, Toast.LENGTH_LONG);
		} else if (result.data != null) {
			((AppsUnion) context).showApps((List<ServerInfo>) result.data);
		}
		AppHelper.dismissProgressDialog();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return request((ServiceRequest[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((RequestResult) result);
	}
}
