package unnamed;

import com.ikij.yvc.kpqvop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import valmefen.babystory.activity.TabCategory;
import valmefen.babystory.entity.MediaEntity;

/**
 * 播放列表响应回复类
 */
class MediaResponseHandler extends ResponseListener {
	final MediaLoadTask owner;
	private final RequestResult result;

	MediaResponseHandler(MediaLoadTask owner, RequestResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void onJsonResponse(Object sender, ServiceRequest req, String json) {
		// A non-null ApiError ends handling here. Body and data are then left unset.
		result.error = ApiError.parse(json);
		if (result.error == null) {
			// The body is kept even when blank, because a blank body tells handleResult the local
			// data is current.
			result.body = json;
			if (json.trim().length() > 0) {
				try {
					JSONParser p = new JSONParser();
					JSONObject jobj = (JSONObject) p.parse(result.body);
					// Version is read through toString, so 3 and "3" both parse. It is stored
					// under the category id, the same call the category handler uses, once the
					// medias are saved.
					int lastVersion = Integer.parseInt(jobj.get("Version")
							.toString());
					// A missing Id, Size or Duration, or a non-numeric value, is reported like
					// malformed JSON, and nothing is saved.
					JSONArray arr = (JSONArray) jobj.get("Items");
					List<MediaEntity> items = new ArrayList<MediaEntity>();
					for (int i = 0; i < arr.size(); i++) {
						JSONObject node = (JSONObject) arr.get(i);
						MediaEntity item = new MediaEntity();
						item.id = Integer.parseInt(node.get("Id").toString());
						item.title = (String) node.get("Title");
						item.format = (String) node.get("Format");
						item.size = Integer.parseInt(node.get("Size")
								.toString());
						item.duration = Integer.parseInt(node.get("Duration")
								.toString());
						item.url = (String) node.get("Url");
						items.add(item);
					}
					// 保存本地数据
					TabCategory.getApp(owner.category).saveMediasInCategory(
							owner.categoryId, arr.toJSONString());
					// 保存本地数据版本号
					TabCategory.getApp(owner.category).saveCategoryVersion(
							owner.categoryId, lastVersion);
					// Assigned last, so data stays null if parsing fails partway.
					result.data = items;
				} catch (ParseException | RuntimeException e) {
					AppHelper.logException(e);
					result.error = new ApiError();
					result.error.code = R.string.error_parsejson_fail;
					result.error.message = owner.category
							.getString(R.string.error_parsejson_fail);
				}

			}
		}
	}

	@Override
	public void onError(Object sender, ServiceRequest req, Exception e) {
		result.error = new ApiError();
		// Only the exact class ServerException maps to a server error. Everything else is reported
		// as a network error.
		if (e.getClass().equals(ServerException.class)) {
			result.error.code = R.string.error_ServerErr;
			result.error.message = owner.category
					.getString(R.string.error_ServerErr);
		} else {
			result.error.code = R.string.error_NetWorkErr;
			result.error.message = owner.category
					.getString(R.string.error_NetWorkErr);
		}
	}
}
