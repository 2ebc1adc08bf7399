/*
 * Writes the update-check reply into the RequestResult that UpdateCheckTask returns. It stores the
 * body when ApiError.parse finds no error, and that error otherwise. Transport failures become a
 * server or network ApiError, chosen by exact exception class, with text from the task's activity.
 */
package unnamed;

import com.ikij.yvc.kpqvop.R;

class UpdateCheckCallback extends ResponseListener {

	private final RequestResult result;
	final UpdateCheckTask task;
	
	UpdateCheckCallback(UpdateCheckTask task, RequestResult result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void onJsonResponse(Object sender, ServiceRequest request, String val) {
		result.error = ApiError.parse(val);

		if (result.error == null) {
			result.body = val;
		}
	}

	@Override
	public void onError(Object sender, ServiceRequest request,
			Exception exception) {
		result.error = new ApiError();
		if (exception.getClass().equals(ServerException.class)) {
			result.error.code = R.string.error_ServerErr;
			result.error.message = task.activity.getString(R.string.error_ServerErr);
		} else {
			result.error.code = R.string.error_NetWorkErr;
			result.error.message = task.activity.getString(R.string.error_NetWorkErr);
		}
	}
}
