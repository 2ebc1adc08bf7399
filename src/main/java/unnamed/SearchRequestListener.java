package unnamed;

import com.ikij.yvc.kpqvop.R;

class SearchRequestListener extends ResponseListener {
	final SearchTask owner;
	private final RequestTask2 result;

	SearchRequestListener(SearchTask owner, RequestTask2 result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void onError(Object source, ServiceRequest request, Exception error) {

		result.task = new ApiError();
		// instanceof, so subclasses of ServerException also count as server errors.
		if (error instanceof ServerException) {
			result.task.code = R.string.error_ServerErr;
			result.task.message = owner.search.getString(R.string.error_ServerErr);
		} else {
			result.task.code = R.string.error_NetWorkErr;
			result.task.message = owner.search
					.getString(R.string.error_NetWorkErr);
		}
	}

	@Override
	public void onJsonResponse(Object source, ServiceRequest request, String json) {
		// The body is kept only when parse2 finds no error. Unlike the playing list, it is not
		// cached.
		result.task = ApiError.parse2(json);
		if (result.task == null) {
			result.tag = json;
		}
	}
}
