/*
 * Builds one row per favourite story, showing its title, duration, a favourite toggle and download
 * controls. Which control shows depends on whether the file is already in storage and on the state
 * of its entry in the downloads map. All four buttons share one FavoriteRowClickListener and carry
 * the row's MediaEntity as their tag, so the listener can tell which story was clicked.
 * cancelDownload sends a cancel request to DownloadService and is reached from
 * ConfirmCancelListener.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;

import java.util.List;

import valmefen.babystory.activity.TabFavorite;
import valmefen.babystory.entity.Download;
import valmefen.babystory.entity.MediaEntity;

public class FavoriteAdapter extends BaseAdapter {
	final TabFavorite favorite;

	public FavoriteAdapter(TabFavorite favorite, List mediaList) {
		this.favorite = favorite;
		this.inflater = favorite.getLayoutInflater();
		this.mediaList = mediaList;
	}
	
	private LayoutInflater inflater;
	private int lastPosition = 0;
	private List<MediaEntity> mediaList;
	
	/**
	 * A single listener instance serves every row, and the button tags tell the rows apart.
	 */
	private View.OnClickListener clickListener = new FavoriteRowClickListener(this);

	final void cancelDownload(String str)
	{
		// The service receives the string as given in the Url extra, under the action cancel.
		AppHelper.logDebug("cancelDownload:" + str);
		Intent intent = new Intent(favorite, valmefen.babystory.activity.DownloadService.class);
		intent.setAction("cancel");
		intent.putExtra("Url", str);
		favorite.startService(intent);
	}
	
	public List<MediaEntity> getMediaList() {
		return mediaList;
	}

	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return mediaList == null ? 0 : mediaList.size();
	}

	public Object getItem(int position) {
		// Positions at or past the end return null.
		if (position < mediaList.size()) {
			return mediaList.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent)
    {
        MediaEntity entity = mediaList.get(position);
        View itemView = view;
        if(itemView == null)
            itemView = inflater.inflate(R.layout.item_favorite, null);
        // The holder is rebuilt on every call and never stored on the view, so the findViewById
        // lookups repeat even for recycled rows.
        FavoriteViewHolder holder = new FavoriteViewHolder(this);
        holder.titleLabel = (TextView)itemView.findViewById(R.id.labTitle);
        holder.durationLabel = (TextView)itemView.findViewById(R.id.labdurable);
        holder.loveButton = (Button)itemView.findViewById(R.id.btnLove);
        holder.loveButton.setOnClickListener(clickListener);
        holder.downloadButton = (Button)itemView.findViewById(R.id.btnDownload);
        holder.downloadButton.setOnClickListener(clickListener);
        holder.cancelButton = (Button)itemView.findViewById(R.id.btnCancel);
        holder.cancelButton.setOnClickListener(clickListener);
        holder.doneButton = (Button)itemView.findViewById(R.id.btnDone);
        holder.doneButton.setOnClickListener(clickListener);
        holder.progressBar = (ProgressBar)itemView.findViewById(R.id.prsDownload);
        holder.loveButton.setTag(entity);
        holder.downloadButton.setTag(entity);
        holder.cancelButton.setTag(entity);
        holder.doneButton.setTag(entity);
        if(TabFavorite.getApp(favorite).isFavorite(entity.id))
            holder.loveButton.setBackgroundResource(R.drawable.btn_love_1);
        else
            holder.loveButton.setBackgroundResource(R.drawable.btn_love_0);
        holder.titleLabel.setText(entity.title);
        holder.durationLabel.setText(FormatUtils.formatDuration(entity.duration));
        // A recycled view may still show another row's controls, so all of them are hidden and the
        // bar's tag is cleared before one is chosen.
        holder.downloadButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.doneButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.progressBar.setTag(null);
        // The URL must contain a dot. For example, id 42 and a URL ending in "/a.mp3" give
        // "42.mp3".
        String fileName = entity.id + entity.url.substring(entity.url.lastIndexOf("."), entity.url.length());
        // A file already in storage wins over any download entry: the row shows only the done
        // button and returns before the map lookup.
        if(FileUtils.fileExists(AppHelper.storageDir + fileName))
        {
            holder.doneButton.setVisibility(View.VISIBLE);
            holder.durationLabel.setTextColor(favorite.getResources().getColor(R.color.list_item_durable_light));
            return itemView;
        }
        holder.durationLabel.setTextColor(favorite.getResources().getColor(R.color.list_item_durable_general));
        String url = entity.url;
        // Download-map keys use the rewritten host, so this rewrite must match the one in
        // FavoriteRowClickListener.
        if(entity.url.toLowerCase().indexOf("http://media.example") >= 0)
        {
            url = entity.url.replace("media.example", TabFavorite.getMediaServerHost(favorite));
        }
        // The bar is tagged with the map key, which ties it to this URL's download.
        holder.progressBar.setTag(url);
        if(TabFavorite.getDownloads(favorite).containsKey(url))
        {
            Download download = (Download)TabFavorite.getDownloads(favorite).get(url);
            // Status 0 shows cancel and an empty bar; 1 shows cancel and a bar filled with
            // downloadedSize out of totalSize; 2 shows done; 3 shows download; any other value
            // leaves every control hidden.
            switch(download.status)
            {
            case 0:
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setMax(0);
                holder.progressBar.setProgress(0);
                break;
            case 1:
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setMax(download.totalSize);
                holder.progressBar.setProgress(download.downloadedSize);
                break;
            case 2:
                holder.doneButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.downloadButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        } else
        {
            // With no file and no map entry, the only choice offered is to start a download.
            holder.downloadButton.setVisibility(View.VISIBLE);
        }
        return itemView;
    }
}
