package unnamed;

import com.ikij.yvc.kpqvop.R;

import valmefen.babystory.activity.TabPlaying;

class PlayingRequestListener extends ResponseListener {
	final PlayingListTask owner;
	private final RequestTask2 result;

	PlayingRequestListener(PlayingListTask owner, RequestTask2 result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void onError(Object source, ServiceRequest request, Exception error) {
		result.task = new ApiError();
		// Exact class match: a subclass of ServerException is reported as a network error.
		if (error.getClass().equals(ServerException.class)) {
			result.task.code = R.string.error_ServerErr;
			result.task.message = owner.playing.getString(R.string.error_ServerErr);
		} else {
			result.task.code = R.string.error_NetWorkErr;
			result.task.message = owner.playing
					.getString(R.string.error_NetWorkErr);
		}
	}

	@Override
	public void onJsonResponse(Object source, ServiceRequest request, String json) {
		// A body is kept only when parse2 finds no error in it. It is then also cached under
		// category -1 for TabPlaying.
		result.task = ApiError.parse2(json);
		if (result.task == null) {
			result.tag = json;
			TabPlaying.getApp(owner.playing).saveMediasInCategory(-1, json);
		}
	}

}
