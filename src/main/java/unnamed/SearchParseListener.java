package unnamed;

import com.ikij.yvc.kpqvop.R;

import java.util.ArrayList;

import valmefen.babystory.entity.MediaEntity;

class SearchParseListener extends ResponseListener {
	final SearchTask owner;
	private final RequestResult result;
	private final SearchProvider parser;

	SearchParseListener(SearchTask owner, RequestResult result, SearchProvider parser) {
		this.owner = owner;
		this.result = result;
		this.parser = parser;
	}

	@Override
	public void onError(Object source, ServiceRequest request, Exception error) {
		System.out.println("onError");
		result.error = new ApiError();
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
	public void onJsonResponse(Object source, ServiceRequest request, String html) {
		// Despite the callback name, html is the provider's page body, not JSON.
		ArrayList<MediaEntity> entityList = parser.parseSongs(html);
		// A null parse leaves data unset, so showResult falls back to result.body. When that was
		// "[]", an empty list is shown. Songs found here replace a failed server search's error.
		if (entityList != null) {
			result.data = entityList;
			result.error = null;
		}
	}
}
