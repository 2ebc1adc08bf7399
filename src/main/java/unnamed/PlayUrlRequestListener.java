/*
 * Fills the RequestResult shared with PlayUrlTask. A failure sets an ApiError whose code is a
 * string resource id and whose message is that text. A page response sets the entity's parsed
 * download link and puts the entity in data only if that link passes the checks.
 */
package unnamed;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.entity.MediaEntity;

class PlayUrlRequestListener extends ResponseListener {
	final PlayUrlTask owner;
	private final RequestResult result;
	private final MediaEntity entity;

	PlayUrlRequestListener(PlayUrlTask owner, RequestResult result, MediaEntity entity) {
		this.owner = owner;
		this.result = result;
		this.entity = entity;
	}

	@Override
	public void onError(Object source, ServiceRequest request, Exception error) {
		System.out.println("onError");
		result.error = new ApiError();
		// ServerException and its subclasses count as server errors. Any other exception counts as
		// a network error.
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
		SearchProvider parser = new SogouSearchProvider();
		// Overwrites url on the passed entity even when the checks below reject it.
		entity.url = parser.parseDownloadUrl(html);
		AppHelper.logDebug("RealUrl:" + entity.url);

		// A link of 10 characters or fewer, or one that HttpFileUtil.fetch returns null for,
		// leaves data null. PlayUrlTask then reports that the play failed.
		if (entity.url != null && entity.url.length() > 10)
			if (HttpFileUtil.fetch(entity.url) != null)
				result.data = entity;
	}
}
