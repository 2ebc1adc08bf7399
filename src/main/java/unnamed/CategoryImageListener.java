package unnamed;

/**
 * 类别图标下载后界面刷新
 * 
 */
class CategoryImageListener extends ImageDownloadListener {
	final CategoryAdapter adapter;

	/**
	 * @param adapter 当前类别适配类
	 */
	CategoryImageListener(CategoryAdapter adapter) {
		this.adapter=adapter;
	}

	@Override
	public void onFinished(String url, String path, boolean cached) {
		// Only new downloads trigger a refresh. The refresh reruns getView, which calls load()
		// again, and a cached hit then stops another round.
		if(!cached) {
			adapter.notifyDataSetChanged();
		}
	}
	

}
