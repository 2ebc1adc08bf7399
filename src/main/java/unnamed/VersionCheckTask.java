/*
 * Checks for a new app version in the background and shows the outcome on the UI thread.
 * doInBackground posts the request through HttpClientHelper and returns the RequestResult that
 * VersionCheckCallback fills; onPostExecute passes it to showResult. A reply of "updated" means
 * the app is current. Any other body is read as version JSON and shown in a dialog whose buttons
 * start the download or record an ignored version. The silent flag suppresses toasts and the
 * progress-dialog dismissal.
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

import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabSetting;

public class VersionCheckTask extends AsyncTask {
    /**
     * Set in checkVersion rather than the constructor; the dialog listeners read it later through
     * task.activity, so it is null until the task runs.
     */
    Activity activity;
    final TabSetting tabSetting;
	private Boolean silent=false;
    public VersionCheckTask(TabSetting tabSetting) {
        this.tabSetting = tabSetting;
    }

    /**
     * Parameters are positional: ServiceRequest at 0, Activity at 1, Boolean silent flag at 2. A
     * wrong type at any slot throws ClassCastException.
     */
    protected RequestResult checkVersion(Object... params) {
        System.out.println("AsyncTaskCheckVersion...");
		ServiceRequest request =(ServiceRequest)params[0];
        activity =(Activity)params[1];
        silent =(Boolean)params[2];
        RequestResult task = new RequestResult();
        HttpClientHelper httpClient = new HttpClientHelper(StoryApplication.getInstance().getHttpServerHost());
        // The result is returned right after post. It holds an error or body only if post
        // delivered its callback before returning.
        httpClient.post(request, new VersionCheckCallback(this,task));
		return task;
	}

	protected void showResult(RequestResult result){
        boolean force_update=false;
		if(result.error!=null){
            if(!silent)
			    AppHelper.showToast(activity, result.error.message, Toast.LENGTH_LONG);
		}else{
		    String versionInfo = result.body;
		    System.out.println("checkversion3.result="+versionInfo);
		    // Any body other than the exact string "updated" counts as a new version, and the
		    // updated flag is stored as the string "true".
		    if(!versionInfo.equals("updated")){
		    	AppHelper.setUpdated(activity, "true");
		        try {
                    JSONObject json =(JSONObject)new JSONParser().parse(versionInfo);
					//检查Necessary属性，如果设置为true将强制更新
		            if(json.get("Necessary")!=null){
						force_update=Boolean.parseBoolean(json.get("Necessary").toString());
					}

                    // force_update goes to the cancel and confirm listeners, so backing out of a
                    // forced update, or being unable to start it, stops the app's services.
                    AlertDialog.Builder acBuilder =
                            new AlertDialog.Builder(activity).
                                setTitle(activity.getString(R.string.Setting_version_foundnew)).
                                setOnCancelListener(new VersionCheckCancelListener(this, force_update)).
                                setMessage(FormatUtils.format(
                                        activity.getString(R.string.Setting_version_updatelog),
                                        json.get("VersionName"),
                                        json.get("UpdateLog"))).

                                setPositiveButton(
                                        activity.getString(R.string.btn_updatenow),
                                        new VersionUpdateConfirmListener(this, json, force_update));

                    // Only optional updates get the ignore button; a forced update offers just the
                    // confirm action.
                    if(!force_update){
                        acBuilder.setNeutralButton(
                                    activity.getString(R.string.btn_ignore),
                                    new VersionIgnoreListener(this, json));
                    }

                    AlertDialog ad = acBuilder.create();
                    ad.show();


		        } catch (ParseException e) {
                    AppHelper.logException(e);
		        	if(!silent)
                        Toast.makeText(activity, R.string.error_ActionErr, Toast.LENGTH_LONG).show();
                }catch(Exception ex){
                    AppHelper.logException(ex);
                }
            }else{
		        if(!silent)
                    Toast.makeText(activity, R.string.Setting_version_updated, Toast.LENGTH_LONG).show();
		        // The updated flag is stored as "false" when the server says the app is current.
		        AppHelper.setUpdated(activity, "false");   		        
		    }
		}
		// The progress dialog is dismissed only on checks that are not silent, on every path
		// above.
		if(!silent)
            AppHelper.dismissProgressDialog();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return checkVersion(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        AppHelper.logDebug("AsyncTaskRequest Canceled");
    }

    @Override
    protected void onPostExecute(Object o) {
        this.showResult((RequestResult) o);
    }
}
