package unnamed;

import com.ikij.yvc.kpqvop.R;

/**
 * Fills the shared RequestTask2: task holds an ApiError on failure, and tag holds the raw body on
 * success.
 */
class AdLoadCallback extends ResponseListener{
	final AdLoadTask task;
    private final RequestTask2 result;

	AdLoadCallback(final AdLoadTask adloadtask, final RequestTask2 requesttask2) {
		task = adloadtask;
		result = requesttask2;
	}

	@Override
	public void onError(Object obj, ServiceRequest servicerequest,
			Exception exception) {
		result.task = new ApiError();
		// This is an exact class match, so subclasses of ServerException get the network
		// error text.
		if (exception.getClass().equals(ServerException.class)) {
			result.task.code = R.string.error_ServerErr;
			result.task.message = task.activity
					.getString(R.string.error_ServerErr);
		} else {
			result.task.code = R.string.error_NetWorkErr;
			result.task.message = task.activity
					.getString(R.string.error_NetWorkErr);
		}
	}

	@Override
	public void onJsonResponse(Object obj, ServiceRequest servicerequest, String s) {
		// If parse2 reads the body as an error, it is kept in task, and tag is set only otherwise.
		result.task = ApiError.parse2(s);
		if (result.task == null) {
			result.tag = s;
		}
	}
}
