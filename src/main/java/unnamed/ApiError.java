/*
 * Turns a server error reply of the form {"Code": …, "Message": …} into a code and message pair,
 * and can write that pair back out as the same JSON. parse is the entry point and takes its
 * integer conversion from IntConverter. toString delegates to toJson, so logging shows the JSON
 * form.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 用于显示服务端返回的错误信息
 */
public class ApiError extends IntConverter implements Serializable{
    public Integer code;
    public String message;


    /**
     * 解析服务端返回的错误信息
     */
    public static ApiError parse(String data){
        // A cheap substring check rejects replies without both keys before any JSON parsing;
        // indexOf must be above 0, so a key at the very first character also fails.
        if(data==null || data.indexOf("Code")<=0 || data.indexOf("Message")<=0){
            return null;
        }
        try {
            JSONObject jsonObject = null;
            jsonObject = (JSONObject) new JSONParser().parse(data);
            // Only an object with exactly two entries counts as an error, so a normal body with
            // more fields returns null, which callers read as success.
            if (jsonObject.size() == 2) {
                ApiError error = new ApiError();
                error.code = toInteger(jsonObject.get("Code"));
                error.message = (String) jsonObject.get("Message");
                if (error.code != null || error.message != null) {
                    return error;
                }
            }
        } catch (ParseException e) {
            AppHelper.logException(e);
        }

        return null;
    }

    public String toJson(){
        Map obj=new HashMap();
        obj.put("Code", code);
        obj.put("Message", message);
        return JSONObject.toJSONString(obj);
    }

    @Override
    public String toString(){
        return toJson();
    }
}
