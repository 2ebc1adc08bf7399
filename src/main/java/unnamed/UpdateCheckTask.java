/*
 * Checks for a new app version, then on the UI thread either reports that the app is up to date or
 * shows an update dialog. execute must receive a ServiceRequest, the Activity that shows the
 * results and a Boolean silent flag, in that order. requestUpdate posts the request and returns
 * the RequestResult that UpdateCheckCallback writes to, and showResult reads it. The dialog's
 * listeners use this task's activity and tabs to ignore, cancel or download the update.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import valmefen.babystory.activity.MainTabs;
import valmefen.babystory.activity.StoryApplication;

public class UpdateCheckTask extends AsyncTask<Object, Void, RequestResult> {
	
	/**
	 * When true, errors and the up-to-date notice are not shown, and the progress dialog is left
	 * alone.
	 */
	private Boolean silent = false;
	final MainTabs tabs;
	/**
	 * Set in requestUpdate, so it is null until the task has started running.
	 */
	Activity activity;
	

	public UpdateCheckTask(MainTabs tabs) {
		this.tabs = tabs;
	}

	protected RequestResult requestUpdate(Object...objects) {
		ServiceRequest request = (ServiceRequest) objects[0];
		activity = (Activity) objects[1];
		silent = (Boolean) objects[2];
		
		RequestResult holder = new RequestResult();
		HttpClientHelper helper = new HttpClientHelper(StoryApplication
				.getInstance().getHttpServerHost());
		UpdateCheckCallback listener = new UpdateCheckCallback(this, holder);
		helper.post(request, listener);
		
		return holder;
	}
	
	protected void showResult(RequestResult holder) {
		if (holder.error != null) {
			if (!silent) {
				AppHelper.showToast(activity, holder.error.message, Toast.LENGTH_LONG);
			}
		} else {
			String result = holder.body;
			
			 System.out.println(">>>>mainTab.resut=" + result);
			// A body of exactly "updated" means there is no new version; anything else is parsed
			// as a JSON object describing one.
			if (result.equals("updated")) {
				if (!silent) {
					Toast.makeText(activity, R.string.Setting_version_updated,
							Toast.LENGTH_LONG).show();
				}
				AppHelper.setUpdated(activity, "false");
			} else {
				AppHelper.setUpdated(activity, "true");
				try {
					JSONParser parser = new JSONParser();
					JSONObject item = (JSONObject) parser
							.parse(result);
					// Necessary is read as text, so "true" in any letter case marks the update as
					// forced, and a missing key means it is optional.
					final boolean forced = item.get("Necessary") == null 
							? false : Boolean.parseBoolean(item.get("Necessary").toString());
					// 版本更新提示
					AlertDialog.Builder builder = new AlertDialog.Builder(activity)
							.setTitle(
									activity.getString(R.string.Setting_version_foundnew))
						    .setOnCancelListener(new UpdateCancelListener(this,forced))
							.setMessage(
									FormatUtils
											.format(
													activity.getString(R.string.Setting_version_updatelog),
													item.get("VersionName"),
													item.get("UpdateLog")))
							.setPositiveButton(
									activity.getString(R.string.btn_updatenow),
									new UpdateConfirmListener(this,item,forced));
					
					// A forced update offers no ignore button, so it can only be installed or
					// cancelled, and cancelling it stops the app's services.
					if (!forced) {
						builder.setNeutralButton(
								activity.getString(R.string.btn_ignore),
								new IgnoreUpdateListener(this,item));
					}
					
					builder.create().show();
				} catch (ParseException e) {
					AppHelper.logException(e);
					if (!silent) {
						Toast.makeText(activity, R.string.error_ActionErr,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					AppHelper.logException(e);
				}
			}
		}
		
		if (!silent) {
			AppHelper.dismissProgressDialog();
		}
	}

	
	@Override
	protected RequestResult doInBackground(Object... objects) {
		return requestUpdate(objects);
	}

	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		AppHelper.logDebug("AsyncTaskRequest Canceled");
	}

	
	@Override
	protected void onPostExecute(RequestResult holder) {
		showResult(holder);
	}
	
}
