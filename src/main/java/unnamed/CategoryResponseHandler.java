package unnamed;

import com.ikij.yvc.kpqvop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import valmefen.babystory.activity.TabCategory;

/**
* 类别响应回复类 
*/
class CategoryResponseHandler extends ResponseListener{
	final CategoryLoadTask owner;
	private final RequestResult result;
	/**
	 * @param result 包含类别分析后数据的请求任务
	 */
	CategoryResponseHandler(CategoryLoadTask owner,RequestResult result) {
		this.owner=owner;
		this.result=result;
	}
	
	@Override
	public void onJsonResponse(Object sender, ServiceRequest req, String json) {
		// A non-null ApiError ends handling here. Body and data are then left unset.
		result.error  = ApiError.parse(json);
		if(result.error==null){
			// The body is kept even when blank, because a blank body tells handleResult the local
			// data is current.
			result.body = json;
			if(result.body.trim().length()>0){
				try {
					JSONParser p = new JSONParser();
					JSONObject jobj =(JSONObject)p.parse(result.body);
					// Version is read through toString, so both 3 and "3" give 3. It is saved
					// after the items are parsed and saved.
					int lastVersion = Integer.parseInt( jobj.get("Version").toString());
					// A missing field, a wrong JSON type or a non-numeric value is reported like
					// malformed JSON, and nothing is saved.
					JSONArray arr = (JSONArray)jobj.get("Items");							
					List<CategoryItem> items = new ArrayList<CategoryItem>();
					for(int i=0;i<arr.size();i++){
						JSONObject node = (JSONObject)arr.get(i);
						CategoryItem item = new CategoryItem();
						item.id =  Integer.parseInt( node.get("Id").toString());
						item.title = (String) node.get("Title");
						item.total =  Integer.parseInt(node.get("Total").toString());
						// parseBoolean gives true only for "true" in any case. Any other value
						// makes the row a leaf.
						item.hasChild = Boolean.parseBoolean(node.get("HasChild").toString());
						item.iconUrl = (String) node.get("IconUrl");
						item.version = Integer.parseInt(node.get("Version").toString());
						items.add(item);
					}
					//保存本地数据
					TabCategory.getApp(owner.category).saveCategoryChildren(owner.categoryId, arr.toJSONString());
					//保存本地数据版本号
					TabCategory.getApp(owner.category).saveCategoryVersion(owner.categoryId, lastVersion);
					// Assigned last, so data stays null if parsing fails partway.
					result.data = items;
				} catch (ParseException | RuntimeException e) {
					AppHelper.logException(e);
					result.error =  new ApiError();
					result.error.code = R.string.error_parsejson_fail;
					result.error.message = owner.category.getString(R.string.error_parsejson_fail);
				}				
			}
		} 
	}


	@Override
	public void onError(Object sender, ServiceRequest req, Exception e) {
		
		result.error =  new ApiError();
		// Only the exact class ServerException counts as a server error. Subclasses and all other
		// exceptions are reported as network errors.
		if(e.getClass().equals(ServerException.class)){
			result.error.code = R.string.error_ServerErr;
			result.error.message =  owner.category.getString(R.string.error_ServerErr);
		} else{
			result.error.code = R.string.error_NetWorkErr;
			result.error.message =  owner.category.getString(R.string.error_NetWorkErr);		}
	}	
	

}
