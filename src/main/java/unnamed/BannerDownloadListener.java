package unnamed;

class BannerDownloadListener extends ImageDownloadListener {
	final BannerAdapter adapter;

	BannerDownloadListener(BannerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onFinished(String url, String filePath, boolean isLocal) {
		// Only network downloads redraw the list; images read locally do not.
		if (!isLocal) {
			adapter.notifyDataSetChanged();
		}
	}

}
