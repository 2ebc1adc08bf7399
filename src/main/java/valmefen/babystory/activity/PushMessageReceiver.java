/*
 * Handles push service broadcasts by action. A pass-through message whose custom content is JSON
 * with a "Url" key opens WebBrower on that url, titled with the message text and with InZoom set;
 * binding responses and notification clicks are only logged.
 */
package valmefen.babystory.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PushMessageReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    Log.d("百度消息", "==============>");
	    Log.e("百度接收", "EXTRA_EXTRA = " +intent.getStringExtra("extra_extra_custom_content"));
		
		
		 if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
	            String message = intent.getExtras().getString("message_string");
	            
	            Log.e("百度接收", "onMessage: " + message);
	            Log.e("百度接收", "EXTRA_EXTRA = " +intent.getStringExtra("extra_extra_custom_content"));
	            String custom_content = intent.getStringExtra("extra_extra_custom_content");
	            if (custom_content != null) {
	            	// 使用Parser解析
	            	JSONParser parser = new JSONParser();
	            	try {
						// A parse failure is printed and the message dropped; content without
						// "Url" also opens nothing.
						JSONObject json = (JSONObject)parser.parse(custom_content);
						if(json.get("Url")!=null)
						{			
						    Intent i = new Intent();						
							i.putExtra("url", json.get("Url").toString());
							i.putExtra("InZoom", "True");
							i.putExtra("Title", message);
							i.setClass(context, WebBrower.class);
							// Needed because a receiver's context is not an activity, so the new
							// activity must start in a new task.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
					} catch (ParseException e) {						
						e.printStackTrace();
					}					
					
	            }
		    } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
		    	//处理绑定等方法的返回数据
		    	String method = intent.getStringExtra("method");
		    	//返回的错误码
		    	int errorCode = intent.getIntExtra("error_msg", 0);
		    	//在绑定、验证等操作后返回的数据
		    	byte[] content = intent.getByteArrayExtra("content");
		    	String responseString = "";
				if (content != null) {
					// Decoded with the platform default charset; with no content, an empty string
					// is logged.
					responseString = new String(content);
				}
				
				Log.d("百度接收", "onMessage: method : "
						+ method);
				Log.d("百度接收", "onMessage: result : "
						+ errorCode);
				Log.d("百度接收", "onMessage: content : "
						+ responseString);
				
		    } else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
		    	Log.e("百度接收","自定义内容 = " + intent.getStringExtra("extra_extra_custom_content"));
		    }

	}

}
