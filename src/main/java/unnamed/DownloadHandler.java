/*
 * Turns download messages into updates on the TabFavorite screen, running on the thread whose
 * Looper the Handler was created with. The event kind comes from msg.arg1 rather than msg.what,
 * and the payload from msg.obj: either a new map of downloads or one Download's progress. Most
 * cases refresh the favorites list adapter when one is attached, and some also record analytics
 * events. Case 7 cancels all downloads once the daily free count is reached.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.ikij.yvc.kpqvop.R;
import com.mobclick.android.MobclickAgent;

import java.util.Map;

import valmefen.babystory.activity.DownloadService;
import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabFavorite;
import valmefen.babystory.entity.Download;

public class DownloadHandler extends Handler{
	final TabFavorite tab;
	
	public DownloadHandler(TabFavorite tab){
		this.tab=tab;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1:
			MobclickAgent.onEvent(tab, "Download","Download");
			break;
		case 3:// 下载列表改变
			// The new map replaces the screen's download set, and the list is redrawn so rows show
			// the new state.
			TabFavorite.setDownloads(tab, (Map) msg.obj);
			AppHelper.logDebug("downloadList changed, size:"
					+ TabFavorite.getDownloads(tab).size());
			if (TabFavorite.getFavoriteList(tab).getAdapter() != null) {
				((FavoriteAdapter) TabFavorite.getFavoriteList(tab).getAdapter()).notifyDataSetChanged();
			}
			break;
		case 4:// 更新下载进度
			Download dl = (Download) msg.obj;

			// Finds the progress bar whose tag equals dl.url. It is null when that row is not on
			// screen, and the update is then dropped.
			ProgressBar pb = (ProgressBar) TabFavorite.getFavoriteList(tab).findViewWithTag(
					dl.url);
			// A hidden bar is left alone. Progress is set against the total size, so 512 of 2048
			// shows a quarter filled.
			if (pb != null && pb.getVisibility() == View.VISIBLE) {
				pb.setMax(dl.totalSize);
				pb.setProgress(dl.downloadedSize);
			}
			break;
		case 5:
			TabFavorite.getApp(tab).incrementDownloadCount();
			if (TabFavorite.getFavoriteList(tab).getAdapter() != null) {
				((FavoriteAdapter) TabFavorite.getFavoriteList(tab).getAdapter()).notifyDataSetChanged();
			}
			
			
			MobclickAgent.onEvent(tab, "Download","Success");
			
			break;
		case 6:// 下载有失败事件
			if (TabFavorite.getFavoriteList(tab).getAdapter() != null) {
				((FavoriteAdapter) TabFavorite.getFavoriteList(tab).getAdapter()).notifyDataSetChanged();
			}
			
			
			MobclickAgent.onEvent(tab, "Download","Faild");
			break;
		case 7://下载次数用完后提示
			
			// The busy flag makes this fire once: after it is set, later messages skip the cancel
			// and the alert while busy stays true.
			if(!tab.busy&&TabFavorite.getApp(tab).getDownloadCount()>=StoryApplication.freeDownloadOnDay){
				AppHelper.logDebug("cancel all Download");

				// Every download is stopped by sending the cancelall action to DownloadService.
				Intent intent = new Intent(tab, DownloadService.class);
				intent.setAction("cancelall");	
				tab.startService(intent);
				tab.busy = true;
				AppHelper.showAlert(tab, tab.getString(R.string.alert_download_restricted,StoryApplication.freeDownloadOnDay));
			}
			break;
		case 8:
			if (TabFavorite.getFavoriteList(tab).getAdapter() != null) {
				((FavoriteAdapter) TabFavorite.getFavoriteList(tab).getAdapter()).notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

	}

}
