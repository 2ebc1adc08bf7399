/*
 * Searches in the background, asking the app server first and then a web search when the server
 * gives nothing usable. Both listeners write into one RequestResult. SearchParseListener clears an
 * earlier error when it finds songs. On the UI thread, showResult reports an error, shows the
 * provider's list, or parses the server's JSON array into MediaEntity rows.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabSearch;
import valmefen.babystory.entity.MediaEntity;

public class SearchTask extends AsyncTask {
	final TabSearch search;

	public SearchTask(TabSearch search) {
		this.search = search;
	}

	protected RequestResult request(ServiceRequest... ts) {
		ServiceRequest request = ts[0];
		RequestResult result = new RequestResult();
		HttpClientHelper client = new HttpClientHelper(StoryApplication
				.getInstance().getHttpServerHost());
		client.post(request, new SearchRequestListener(this, result));

		// A null body, which follows any server error, or a trimmed body of at most two characters
		// leads to the web search. For example, "[]" has length 2 and triggers it, but "[ ]" has
		// length 3 and does not.
		if (result.body == null || result.body.trim().length() <= 2) {
			SearchProvider parser = new SogouSearchProvider();
			// The second request argument is handed to the provider to build the search URL.
			client.get(parser.buildSearchUrl((String) request.getArg(1)),
					new SearchParseListener(this, result, parser));
		}
		return result;
	}

	protected void showResult(RequestResult result) {
		// Order: an error wins, then provider results in data, then the server JSON in body. With
		// neither, nothing is shown.
		if (result.error != null) {
			AppHelper.showToast(search, result.error.message, Toast.LENGTH_LONG);
		} else {
			if (result.data != null) {
				List<MediaEntity> entities = (List<MediaEntity>) result.data;
				TabSearch.showResults(search, entities);
			} else if (result.body != null) {
				try {
					JSONParser parser = new JSONParser();
					Object obj = parser.parse(result.body);
					JSONArray array = (JSONArray) obj;
					List<MediaEntity> entities = new ArrayList<MediaEntity>();

					for (int i = 0; i < array.size(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						MediaEntity entity = new MediaEntity();
						// This reads the same fields as the playing list: Id, Size and Duration
						// parsed from text, and the rest cast to strings.
						entity.id = Integer.parseInt(item.get("Id").toString());
						entity.title = (String) item.get("Title");
						entity.format = (String) item.get("Format");
						entity.size = Integer.parseInt(item.get("Size").toString());
						entity.duration = Integer.parseInt(item.get("Duration")
								.toString());
						entity.url = (String) item.get("Url");
						entities.add(entity);
					}
					TabSearch.showResults(search, entities);
				} catch (ParseException | RuntimeException e) {
					// Malformed JSON, or a body that is not a list of whole items, is logged and
					// reported with error_parsejson_fail.
					AppHelper.logException(e);
					AppHelper.showToast(search, R.string.error_parsejson_fail,
							Toast.LENGTH_LONG);
				}
			}
		}
		// The progress dialog is dismissed on every path, including errors and empty results.
		AppHelper.dismissProgressDialog();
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
