/*
 * Loads the playing list from the app server and rebuilds TabPlaying from it. In the background,
 * request posts the ServiceRequest and returns the RequestResult that PlayingRequestListener
 * fills. On the UI thread, showResult gets that result. On error it shows a toast, plus a refresh
 * prompt when the list is nearly empty. On success it parses the JSON array into MediaEntity
 * items, saves the playlist state, binds the adapter and loads the playlist.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabPlaying;
import valmefen.babystory.entity.MediaEntity;

public class PlayingListTask extends AsyncTask {
	final TabPlaying playing;

	public PlayingListTask(TabPlaying playing) {
		this.playing = playing;
	}

	protected RequestResult request(ServiceRequest... ts) {
		ServiceRequest request = ts[0];
		RequestResult result = new RequestResult();
		// Requests go to the app's configured server host.
		HttpClientHelper client = new HttpClientHelper(StoryApplication
				.getInstance().getHttpServerHost());
		client.post(request, new PlayingRequestListener(this, result));
		return result;
	}

	protected void showResult(RequestResult result) {
		// These panels are reset first, whatever the outcome.
		TabPlaying.getRefreshPanel(playing).setVisibility(View.GONE);
		TabPlaying.getHeadPanel(playing).setMinimumHeight(0);
		if (result.error != null) {
			// A list of at most one row shows the refresh prompt, with the head panel held at a
			// height of 52 so the prompt fits.
			if (TabPlaying.getPlaylistView(playing).getCount() <= 1) {
				TabPlaying.getRefreshProgress(playing)
						.setVisibility(View.GONE);
				TabPlaying.getRefreshPanel(playing)
						.setVisibility(View.VISIBLE);
				TabPlaying.getLoadingMsg(playing)
						.setText(R.string.alert_refresh);
				TabPlaying.getHeadPanel(playing).setMinimumHeight(52);

			}

			AppHelper.showToast(playing, result.error.message, Toast.LENGTH_LONG);
		} else {
			try {
				JSONParser parser = new JSONParser();
				// The body must be a JSON array of objects with Id, Title, Format, Size, Duration
				// and Url. The numbers are parsed from their text, so a Duration of 120 becomes
				// "120" and then 120.
				Object obj = parser.parse(result.body);
				JSONArray array = (JSONArray) obj;
				List<MediaEntity> entities = new ArrayList<MediaEntity>();

				for (int i = 0; i < array.size(); i++) {
					JSONObject item = (JSONObject) array.get(i);
					MediaEntity entity = new MediaEntity();
					entity.id = Integer.parseInt(item.get("Id").toString());
					entity.title = (String) item.get("Title");
					entity.format = (String) item.get("Format");
					entity.size = Integer.parseInt(item.get("Size").toString());
					entity.duration = Integer.parseInt(item.get("Duration")
							.toString());
					entity.url = (String) item.get("Url");
					entities.add(entity);
				}
				
				// 保存播放列表
				TabPlaying.getApp(playing).savePlayingCategory(-1);
				TabPlaying.getApp(playing).savePlayingCategoryName(
						TabPlaying.getTitleLabel(playing).getText().toString());
				TabPlaying.getApp(playing).savePlayingPosition(0);

				// The adapter is bound even for an empty list, so stale rows are cleared before
				// the empty-list toast.
				TabPlaying.bindAdapter(playing,
						entities);

				
				if (entities.size() > 0) {
					// 加载到播放列表中
					TabPlaying.loadPlaylist(playing,
							entities, true);
				} else {
					AppHelper.showToast(playing, "没有可播放的内容",
							Toast.LENGTH_LONG);
					return;
				}
			} catch (ParseException e) {
				// A parse failure is only logged, with no toast shown.
				AppHelper.logException(e);
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return request((ServiceRequest[]) params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		AppHelper.logDebug("AsyncTaskRequest Canceled");
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((RequestResult) result);
	}
}
