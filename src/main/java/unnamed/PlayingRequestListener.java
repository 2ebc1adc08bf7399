/*
 * Fills the RequestResult shared with PlayingListTask: an ApiError with a localized message on
 * failure, or the JSON body on success.
 */
package unnamed;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.TabPlaying;

class PlayingRequestListener extends ResponseListener {
	final PlayingListTask owner;
	private final RequestResult result;

	PlayingRequestListener(PlayingListTask owner, RequestResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void onError(Object source, ServiceRequest request, Exception error) {
		result.error = new ApiError();
		// This is an exact class match, so a subclass of ServerException is reported as a network
		// error here. The search listeners use instanceof instead.
		if (error.getClass().equals(ServerException.class)) {
			result.error.code = R.string.error_ServerErr;
			result.error.message = owner.playing.getString(R.string.error_ServerErr);
		} else {
			result.error.code = R.string.error_NetWorkErr;
			result.error.message = owner.playing
					.getString(R.string.error_NetWorkErr);
		}
	}

	@Override
	public void onJsonResponse(Object source, ServiceRequest request, String json) {
		// A body is kept only when parse finds no error in it. It is then also cached under
		// category -1 for TabPlaying.
		result.error = ApiError.parse(json);
		if (result.error == null) {
			result.body = json;
			TabPlaying.getApp(owner.playing).saveMediasInCategory(-1, json);
		}
	}

}
