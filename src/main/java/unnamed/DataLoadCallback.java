package unnamed;

import com.ikij.yvc.kpqvop.R;

/**
 * Same result contract as AdLoadCallback: an ApiError in error, the raw body in body.
 */
class DataLoadCallback extends ResponseListener {
	final DataLoadTask task;
    private final RequestResult result;

	DataLoadCallback(final DataLoadTask task, final RequestResult result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void onError(Object sender, ServiceRequest request,
			Exception exception) {
		result.error = new ApiError();
		// An exact class match, so subclasses fall through to the network error.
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
		// parse decides whether the body is an error, and body is set only when it is not.
		result.error = ApiError.parse(json);
		if (result.error == null) {
			result.body = json;
		}
	}
}
