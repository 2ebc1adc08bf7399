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
	public void onFinished(String url, String path, boolean matched) {
		// Only a download whose view shows another URL by now triggers a refresh. The refresh
		// reruns getView, which calls load() again, and a kept file then stops another round.
		if(!matched) {
			adapter.notifyDataSetChanged();
		}
	}
	

}
