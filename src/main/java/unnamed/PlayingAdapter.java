/*
 * Binds the playing list of MediaEntity rows in TabPlaying. One selected position is marked with a
 * music icon and light title and duration colors. Rows that are not selected but are already
 * downloaded also get the light duration color. Rows are reused through PlayingViewHolder in the
 * view tag. One shared PlayingLoveClickListener toggles favorites, and it reads each row's entity
 * from the love button's tag.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;

import java.util.List;

import valmefen.babystory.activity.TabPlaying;
import valmefen.babystory.entity.MediaEntity;

public class PlayingAdapter extends BaseAdapter {
	final TabPlaying playing;
	private LayoutInflater inflater;
	private List<MediaEntity> entities;
	BitmapDrawable coverDrawable = null;
	BitmapDrawable playingCoverDrawable = null;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = 0;

	public PlayingAdapter(TabPlaying playing, List entities) {
		this.playing = playing;
		inflater = playing.getLayoutInflater();
		this.entities = entities;
	}

	/**
	 * Lets callers read the highlighted row without a getter on the instance.
	 */
	public static int getSelectedPosition(PlayingAdapter adapter) {
		return adapter.selectedPosition;
	}

	public List<MediaEntity> getEntities() {
		return entities;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged.
	 */
	public void setEntities(List<MediaEntity> entities) {
		this.entities = entities;
	}

	public int getCount() {
		return entities == null ? 0 : entities.size();
	}

	public Object getItem(int position) {
		return position < entities.size() ? entities.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaEntity entity = entities.get(position);

		PlayingViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_playing, null);

			holder = new PlayingViewHolder(this);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.pnlLayout);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.labTitle);
			holder.musicIcon = (ImageView) convertView
					.findViewById(R.id.imgMusic);
			holder.durationView = (TextView) convertView
					.findViewById(R.id.labdurable);
			holder.loveButton = (Button) convertView.findViewById(R.id.btnLove);
			// Set once per inflated row, and the same listener instance serves every row.
			holder.loveButton.setOnClickListener(loveListener);

			convertView.setTag(holder);
		} else {
			holder = (PlayingViewHolder) convertView.getTag();
		}

		// The tag is reset on every bind, so a reused button acts on the entity it now shows, not
		// on the one it was made for.
		holder.loveButton.setTag(entity);
		if (TabPlaying.getApp(playing).isFavorite(entity.id))
			holder.loveButton.setBackgroundResource(R.drawable.btn_love_1);
		else
			holder.loveButton.setBackgroundResource(R.drawable.btn_love_0);

		holder.titleView.setText(entity.title);
		holder.durationView.setText(FormatUtils.formatDuration(entity.duration));

		// Both branches set the icon and color explicitly, because a reused view keeps whatever
		// the last bind left on it.
		if (selectedPosition == position) {
			holder.musicIcon.setVisibility(View.VISIBLE);
			holder.titleView.setTextColor(playing.getResources().getColor(
					R.color.list_item_title_light));
		} else {
			holder.musicIcon.setVisibility(View.GONE);
			holder.titleView.setTextColor(playing.getResources().getColor(
					R.color.list_item_title_general));
		}

		// The local path is storageDir plus the file name of the entity's url. A file at that
		// path, or selection, gives the light duration color.
		String hasDownloaded = AppHelper.storageDir
				+ FileUtils.getFileName(entity.url);
		if (FileUtils.fileExists(hasDownloaded)
				|| selectedPosition == position) {
			holder.durationView.setTextColor(playing.getResources().getColor(
					R.color.list_item_durable_light));
		} else {
			holder.durationView.setTextColor(playing.getResources().getColor(
					R.color.list_item_durable_general));
		}

		return convertView;
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists before any
	 * getView call uses it.
	 */
	private View.OnClickListener loveListener = new PlayingLoveClickListener(this);
}
