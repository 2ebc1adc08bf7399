/*
 * Fetches the menu list from the server on a worker thread and stores the raw body on the UI
 * thread through AppHelper.setMenuList. Callers pass params in the order request, activity,
 * Boolean. activity is set before the post because DataLoadCallback reads it for error messages.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabPlaying;

public class DataLoadTask extends AsyncTask {
	Activity activity;
	final TabPlaying playing;
    private Boolean showProgress;

    public DataLoadTask(TabPlaying playing)
    {
        showProgress = Boolean.valueOf(false);
        this.playing = playing;
    }
    protected RequestResult fetchData(final Object params[])
    {
    	final ServiceRequest request = (ServiceRequest)params[0];
    	activity = (Activity)params[1];
    	showProgress = (Boolean)params[2];
    	final RequestResult result = new RequestResult();
    	HttpClientHelper client = new HttpClientHelper(StoryApplication.getInstance().getHttpServerHost());
        client.post(request, new DataLoadCallback(this, result));
    	return result;
    }
    
    protected void handleResponse(final RequestResult result)
    {
    	 // On error the stored menu list is left untouched, and only the progress dialog is
    	 // dismissed.
    	 if (result.error == null) 
    	 {
    		 String s = result.body;
    		 if(!s.equals(""))
    		 {
    			 AppHelper.setMenuList(playing, s);
    		 } else
    		 {
    			 AppHelper.setMenuList(playing, "");
    		 }
    	 }
    	AppHelper.dismissProgressDialog();
    	
    }
	@Override
	protected Object doInBackground(Object params[])
	{
		return fetchData(params);
	}
    @Override
    protected void onCancelled() {
		super.onCancelled();
		AppHelper.logDebug("AsyncTaskRequest Canceled");
	}
    
    @Override
	protected void onPostExecute(Object obj)
	{
		handleResponse((RequestResult)obj);
	}
}
