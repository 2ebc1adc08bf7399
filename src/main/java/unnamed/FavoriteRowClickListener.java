/*
 * Handles taps on a favorites row's buttons, using the MediaEntity in the tapped view's tag and
 * the adapter's favorite activity for app state, the downloads map and dialogs. Each tap first
 * works out the URL, then the button id picks removal, cancel, a done notice or a new download. A
 * new download must pass the peak-hour check and the daily cap before any old file at the target
 * is deleted and DownloadService gets an "add" intent with Url, SaveAs and Title extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import java.io.File;

import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabFavorite;
import valmefen.babystory.entity.Download;
import valmefen.babystory.entity.MediaEntity;

/**
 * Shared click handler for every button in the favorites rows. The entity comes from the view tag
 * set in FavoriteAdapter.getView.
 */
class FavoriteRowClickListener implements View.OnClickListener {
	/**
	 * The adapter whose favorite activity gives every action its context and state; set once by
	 * the constructor.
	 */
	final FavoriteAdapter adapter;

	FavoriteRowClickListener(FavoriteAdapter favoriteAdapter)
    {
        adapter = favoriteAdapter;
    }
	
	@Override
	public void onClick(View v)
    {
        // Every button wired to this listener must carry its entity as its tag, since the URL is
        // read from it before the button id is checked.
        MediaEntity entity = (MediaEntity)v.getTag();
        String url = entity.url;
        // This must match the rewrite in FavoriteAdapter.getView, or map lookups and cancel keys
        // miss.
        if(entity.url.toLowerCase().indexOf("http://media.example") >= 0)
        {
            url = entity.url.replace("media.example", TabFavorite.getMediaServerHost(adapter.favorite));
        }
        switch(v.getId())
        {
        case R.id.btnLove:
        {
            // Reads the same tag again, so this is the same object as entity.
            MediaEntity lovedEntity = (MediaEntity)v.getTag();
            // On this tab the love button always removes the favorite, then the list is refreshed.
            TabFavorite.getApp(adapter.favorite).removeFavorite(lovedEntity.id);
            TabFavorite.refreshList(adapter.favorite);
            break;
        }
        case R.id.btnCancel:
            if(TabFavorite.getDownloads(adapter.favorite).containsKey(url))
            {
                // Only status 1 asks for confirmation. Any other status, or no entry at all,
                // cancels at once.
                boolean isDownloading = ((Download)TabFavorite.getDownloads(adapter.favorite).get(url)).status == 1;
                if(isDownloading)
                {
                    AppHelper.showYesNoDialog(adapter.favorite, adapter.favorite.getString(R.string.alert_cancel_download), new ConfirmCancelListener(this, url), null);
                    break;
                }
            }
            // Reached when there is no map entry or the status is not 1; when the dialog is shown,
            // this line is skipped and ConfirmCancelListener gets the url instead.
            adapter.cancelDownload(url);
            break;
        case R.id.btnDone:
            AppHelper.showToast(adapter.favorite, "\u8BE5\u6545\u4E8B\u6587\u4EF6\u5DF2\u4E0B\u8F7D\u5230\u672C\u5730", Toast.LENGTH_SHORT);
            break;
        case R.id.btnDownload:
        {
            // No download starts during fastigium hours. The message fills {0} and {1} with the
            // start and end hour.
            if(TabFavorite.getApp(adapter.favorite).isFastigiumTime())
            {
                AppHelper.showAlert(adapter.favorite, adapter.favorite.getString(R.string.alert_fastigium_nodownload).replace("{0}", String.valueOf(StoryApplication.fastigiumStartHour)).replace("{1}", String.valueOf(StoryApplication.fastigiumEndHour)));
                break;
            }
            // AdManager is told of the attempt before the daily cap is checked, so a capped
            // attempt is still reported.
            AdManager.onDownload(adapter.favorite);
            int count = TabFavorite.getApp(adapter.favorite).getDownloadCount();
            AppHelper.logDebug("getDownloadCount=" + count);
            // Daily cap: once the count reaches freeDownloadOnDay, no download starts.
            if(count >= StoryApplication.freeDownloadOnDay)
            {
                AppHelper.showAlert(adapter.favorite, adapter.favorite.getString(R.string.alert_download_restricted, new Object[] {
                    Integer.valueOf(StoryApplication.freeDownloadOnDay)
                }));
                break;
            }
            // Same naming as getView, but the extension is taken from the rewritten URL.
            String fileName = entity.id + url.substring(url.lastIndexOf("."), url.length());
            File file = new File(AppHelper.storageDir + fileName);
            // Removes any earlier file at the target path before the service is asked to save
            // there.
            if(file.exists())
                file.delete();
            Intent intent = new Intent(adapter.favorite, valmefen.babystory.activity.DownloadService.class);
            intent.setAction("add");
            intent.putExtra("Url", url);
            // SaveAs is the same path checked and cleared above, so the service writes where the
            // old file was.
            intent.putExtra("SaveAs", AppHelper.storageDir + fileName);
            intent.putExtra("Title", entity.title);
            adapter.favorite.startService(intent);
            break;
        }
        default:
            break;
        }
    }

}
