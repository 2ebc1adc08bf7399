/*
 * Response listener whose error and JSON handlers are both empty, so nothing from RequestTask's
 * replies is kept.
 */
package unnamed;

class RequestCallback extends ResponseListener {
	final RequestTask task;

	RequestCallback(RequestTask task) {
		super();
		this.task = task;
	}

	@Override
	public void onError(final Object sender, final ServiceRequest request,
			final Exception exception) {

	}

	@Override
	public void onJsonResponse(final Object sender,
			final ServiceRequest request, final String json) {

	}
}
