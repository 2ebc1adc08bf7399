/*
 * Fills the RequestResult shared with SearchTask from the app server's search reply.
 */
package unnamed;

import com.ikij.yvc.kpqvop.R;

class SearchRequestListener extends ResponseListener {
	final SearchTask owner;
	private final RequestResult result;

	SearchRequestListener(SearchTask owner, RequestResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void onError(Object source, ServiceRequest request, Exception error) {

		result.error = new ApiError();
		// ServerException and its subclasses count as server errors. Anything else counts as a
		// network error.
		if (error instanceof ServerException) {
			result.error.code = R.string.error_ServerErr;
			result.error.message = owner.search.getString(R.string.error_ServerErr);
		} else {
			result.error.code = R.string.error_NetWorkErr;
			result.error.message = owner.search
					.getString(R.string.error_NetWorkErr);
		}
	}

	@Override
	public void onJsonResponse(Object source, ServiceRequest request, String json) {
		// The body is kept only when parse finds no error. Unlike the playing list, it is not
		// cached.
		result.error = ApiError.parse(json);
		if (result.error == null) {
			result.body = json;
		}
	}
}
