package unnamed;

class BannerDownloadListener extends ImageDownloadListener {
	final BannerAdapter adapter;

	BannerDownloadListener(BannerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onFinished(String url, String filePath, boolean matched) {
		// Only a download whose view shows another URL by now redraws the list.
		if (!matched) {
			adapter.notifyDataSetChanged();
		}
	}

}
