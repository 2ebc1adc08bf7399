/*
 * Posts the first ServiceRequest in its params to the app's HTTP host on a worker thread, passing
 * the reply to RequestCallback. onRequestDone does nothing on completion.
 */
package unnamed;

import android.os.AsyncTask;

import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabPlaying;

public class RequestTask extends AsyncTask {
	final TabPlaying playing;
	
	public RequestTask(TabPlaying playing) {
		this.playing = playing;
	}

	protected Void sendRequest(final ServiceRequest requests[]) {
		ServiceRequest request = requests[0];
		HttpClientHelper client = new HttpClientHelper(StoryApplication.getInstance().getHttpServerHost());
		client.post(request, new RequestCallback(this));
		return null;
	}

	protected void onRequestDone(Void result) {
	}

	@Override
	protected Object doInBackground(Object params[]) {
		// The cast works only when the caller's params array is an actual ServiceRequest[].
		return sendRequest((ServiceRequest[]) params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		AppHelper.logDebug("AsyncTaskRequest Canceled");
	}

	@Override
	protected void onPostExecute(Object obj) {
		onRequestDone((Void) obj);
	}
}
