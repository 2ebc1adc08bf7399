package unnamed;

import com.ikij.yvc.kpqvop.R;

class UpdateCheckCallback extends ResponseListener {

	private final RequestTask2 result;
	final UpdateCheckTask task;
	
	UpdateCheckCallback(UpdateCheckTask task, RequestTask2 result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void onJsonResponse(Object sender, ServiceRequest request, String val) {
		result.task = ApiError.parse2(val);

		if (result.task == null) {
			result.tag = val;
		}
	}

	@Override
	public void onError(Object sender, ServiceRequest request,
			Exception exception) {
		result.task = new ApiError();
		if (exception.getClass().equals(ServerException.class)) {
			result.task.code = R.string.error_ServerErr;
			result.task.message = task.activity.getString(R.string.error_ServerErr);
		} else {
			result.task.code = R.string.error_NetWorkErr;
			result.task.message = task.activity.getString(R.string.error_NetWorkErr);
		}
	}
}
