package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import valmefen.babystory.activity.TabSearch;
import valmefen.babystory.entity.MediaEntity;

/**
 * Fetches the page at entity.url, and plays the entity on TabSearch if a reachable download link can
 * be parsed from it.
 */
public class PlayUrlTask extends AsyncTask {
	TabSearch search;

	public PlayUrlTask(TabSearch search) {
		this.search = search;
	}

	protected RequestResult request(ServiceRequest... ts) {
		ServiceRequest request = ts[0];
		RequestResult result = new RequestResult();

		// No server host is set, so entity.url is requested as a full URL.
		HttpClientHelper client = new HttpClientHelper();
		MediaEntity entity = (MediaEntity) request.getArg(0);
		client.get(entity.url, new PlayUrlRequestListener(this, result, entity));

		return result;
	}

	protected void showResult(RequestResult result) {
		if (result.error != null) {
			AppHelper.showToast(search, result.error.message, Toast.LENGTH_LONG);
		} else {
			// Without a resolved entity, the user is told the search result may be outdated.
			if (result.data != null) {
				MediaEntity entity = (MediaEntity) result.data;
				TabSearch.playEntity(search,entity);
			} else
				AppHelper.showToast(search, "播放失败，该媒体来源于搜索引擎，可能已经过时失效",
						Toast.LENGTH_LONG);
		}
		AppHelper.dismissProgressDialog();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return request((ServiceRequest[]) params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		AppHelper.logDebug("AsyncTaskRequest Canceled");
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((RequestResult) result);
	}
}
