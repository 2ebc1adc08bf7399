package unnamed;

import com.ikij.yvc.kpqvop.R;

/**
 * Fills the shared RequestResult: error holds an ApiError on failure, and body holds the raw body on
 * success.
 */
class AdLoadCallback extends ResponseListener{
	final AdLoadTask task;
    private final RequestResult result;

	AdLoadCallback(final AdLoadTask task, final RequestResult result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void onError(Object sender, ServiceRequest request,
			Exception exception) {
		result.error = new ApiError();
		// This is an exact class match, so subclasses of ServerException get the network
		// error text.
		if (exception.getClass().equals(ServerException.class)) {
			result.error.code = R.string.error_ServerErr;
			result.error.message = task.activity
					.getString(R.string.error_ServerErr);
		} else {
			result.error.code = R.string.error_NetWorkErr;
			result.error.message = task.activity
					.getString(R.string.error_NetWorkErr);
		}
	}

	@Override
	public void onJsonResponse(Object sender, ServiceRequest request, String json) {
		// If parse reads the body as an error, it is kept in error, and body is set only otherwise.
		result.error = ApiError.parse(json);
		if (result.error == null) {
			result.body = json;
		}
	}
}
