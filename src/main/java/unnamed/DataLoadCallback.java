package unnamed;

import com.ikij.yvc.kpqvop.R;

/**
 * Same result contract as AdLoadCallback: an error in task, the raw body in tag.
 */
class DataLoadCallback extends ResponseListener {
	final DataLoadTask task;
    private final RequestTask2 result;

	DataLoadCallback(final DataLoadTask dataloadtask, final RequestTask2 requesttask2) {
		task = dataloadtask;
		result = requesttask2;
	}

	@Override
	public void onError(Object obj, ServiceRequest servicerequest,
			Exception exception) {
		result.task = new ApiError();
		// An exact class match, so subclasses fall through to the network error.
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
		// parse2 decides whether the body is an error, and tag is set only when it is not.
		result.task = ApiError.parse2(s);
		if (result.task == null) {
			result.tag = s;
		}
	}
}
