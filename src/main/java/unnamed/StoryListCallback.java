/*
 * Fills a RequestResult for StoryListTask from the server's reply. The result holds an API error
 * parsed from the body, or else the body and a list of ServerInfo records built from its JSON
 * array. Transport failures and JSON that cannot be parsed become ApiError values, with a
 * localized message from the owner's context.
 */
package unnamed;

import com.ikij.yvc.kpqvop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class StoryListCallback extends ResponseListener {

	private final RequestResult holder;

	final StoryListTask owner;

	StoryListCallback(StoryListTask owner, RequestResult holder) {
		this.owner = owner;
		this.holder = holder;
	}


	@Override
	public void onJsonResponse(Object sender, ServiceRequest request,
							   String response) {
		holder.error = ApiError.parse(response);

		if (holder.error == null) {
			holder.body = response;

			// A blank body keeps error null and leaves data unset.
			if (holder.body.trim().length() > 0) {
				try {
					JSONParser parser = new JSONParser();
					JSONArray data = (JSONArray) parser.parse(holder.body);
					List records = new ArrayList();
					
					for (int i = 0; i < data.size(); i++) {
						JSONObject item = (JSONObject) data.get(i);
						ServerInfo record = new ServerInfo();
						
						// Keys map as follows: Name to name, Url to url, Icon to type and Intro to
						// description. A missing key leaves that field null.
						record.name = (String) item.get("Name");
						record.url = (String)item.get("Url");
						record.type = (String)item.get("Icon");
						record.description = (String)item.get("Intro");
						
						records.add(record);
					}
					holder.data = records;
					
				} catch (ParseException e) {
					AppHelper.logException(e);
					holder.error = new ApiError();
					holder.error.code = R.string.error_parsejson_fail;
					holder.error.message = owner.context.getString(
							R.string.error_parsejson_fail);
				}
			}
		}
	}
	
	@Override
	public void onError(Object sender, ServiceRequest request,
			Exception exception) {
		holder.error = new ApiError();
		
		// Only the exact ServerException class counts as a server error; everything else is
		// reported as a network error.
		if (exception.getClass().equals(ServerException.class)) {
			holder.error.code = R.string.error_ServerErr;
			holder.error.message = owner.context.getString(R.string.error_ServerErr);
		} else {
			holder.error.code = R.string.error_NetWorkErr;
			holder.error.message = owner.context.getString(R.string.error_NetWorkErr);
		}
	}

}
