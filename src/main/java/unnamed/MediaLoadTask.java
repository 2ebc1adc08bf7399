/*
 * Fetches the media list of a category in the background and shows it on the TabCategory screen.
 * doInBackground posts the first ServiceRequest through HttpClientHelper, and MediaResponseHandler
 * fills the RequestResult with an error, the raw body and the parsed MediaEntity list.
 * onPostExecute then runs handleResult on the UI thread, which shows an error toast, binds the
 * medias or logs that local medias are current, and then dismisses the progress dialog.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import java.util.List;

import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabCategory;
import valmefen.babystory.entity.MediaEntity;

/**
 * 异步担载播放列表
 */
public class MediaLoadTask extends AsyncTask {
	final TabCategory category;
	int categoryId;
	String title;

	public MediaLoadTask(TabCategory category, int categoryId, String title) {
		this.category = category;
		this.categoryId = categoryId;
		this.title = title;
	}

	/**
	 * Only params[0] is sent. MediaResponseHandler writes its outcome into the returned
	 * RequestResult.
	 */
	protected RequestResult requestMedias(ServiceRequest... params) {
		ServiceRequest req = params[0];
		RequestResult result = new RequestResult();
		HttpClientHelper client = new HttpClientHelper(StoryApplication
				.getInstance().getHttpServerHost());
		client.post(req, new MediaResponseHandler(this, result));
		return result;
	}

	/**
	 * Checked in order: an error wins, a non-blank body with null data gives the parse-failure
	 * toast, and a blank body means local medias are current.
	 */
	protected void handleResult(RequestResult result) {
		if (result.error != null) {
			AppHelper.showToast(category, result.error.message, Toast.LENGTH_LONG);
		} else if (result.body.trim().length() > 0) {
			@SuppressWarnings("unchecked")
			List<MediaEntity> items = (List<MediaEntity>) result.data;
			if(items!=null){
				TabCategory.bindMediasFor(category, categoryId, title, items);
			}else{
				AppHelper.showToast(category, R.string.error_parsejson_fail,Toast.LENGTH_LONG);
			}
		} else {
			AppHelper.logDebug("local medias is the last version");
		}
		// Dismissed after whichever branch ran, so the progress dialog for this request closes.
		AppHelper.dismissProgressDialog();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The cast needs execute to receive a ServiceRequest array itself; an Object array built
		// from separate arguments fails it.
		return requestMedias((ServiceRequest[]) params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		AppHelper.logDebug("AsyncTaskRequest Canceled");
	}

	@Override
	protected void onPostExecute(Object params) {
		handleResult((RequestResult) params);
	}

}
