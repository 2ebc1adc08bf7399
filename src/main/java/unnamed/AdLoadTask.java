/*
 * Loads banner-ad settings from the server on a worker thread and, back on the UI thread, turns
 * the ADList entries into AdItems for the playing screen's view flow. When the request fails, it
 * rebuilds the banner from the ad list stored by an earlier success. When it succeeds, it stores
 * the SMS text, the about-us text and the raw body, and may show an opening ad. Callers pass three
 * params in this order: a ServiceRequest, an Activity and a Boolean.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.activity.TabPlaying;

public class AdLoadTask extends AsyncTask {
	final TabPlaying playing;
	Activity activity;
    private Boolean showProgress;

    public AdLoadTask(TabPlaying playing)
    {
        showProgress = Boolean.valueOf(false);
        this.playing = playing;
    }
    /**
     * activity is assigned before the callback is created because AdLoadCallback.onError reads
     * task.activity to look up its message strings.
     */
    protected RequestResult fetchAds(final Object params[])
    {
    	final ServiceRequest request = (ServiceRequest)params[0];
    	activity = (Activity)params[1];
    	showProgress = (Boolean)params[2];
    	final RequestResult result = new RequestResult();
    	HttpClientHelper client = new HttpClientHelper(StoryApplication.getInstance().getHttpServerHost());
        client.post(request, new AdLoadCallback(this, result));
    	return result;
    }
    
    protected void handleAdResponse(final RequestResult result)
    {
    	if (result.error != null) {
			// The request failed: fall back to the stored ad list
			try {

				// The failed request brought no fresh texts, so both stored texts are blanked and
				// only the ads come from the stored list.
				AppHelper.setSmsText(playing, "");
				AppHelper.setAboutUs(playing, "");

				// An empty stored string means no earlier success saved a list, so there is
				// nothing to rebuild.
				if (AppHelper.getAdList(playing).toString().length() > 0) {

					JSONParser parser = new JSONParser();

					JSONObject jsonObject = (JSONObject) parser
							.parse(AppHelper.getAdList(playing).toString());

					JSONArray array = (JSONArray) jsonObject.get("ADList");
					if (array != null) {
						// Each entry needs FinishDate, Pic, Url, Tag, Title and InZoom. A missing
						// key throws into the catch below, which skips the rest of the list.
						for (int j = 0; j < array.size(); j++) {

							JSONObject obj = (JSONObject) array.get(j);

                            // FinishDate parses to midnight at the start of its day, so an entry
                            // is kept only while that midnight is not before now; an entry dated
                            // today is already skipped after midnight.
                            Date date = new Date();
                            String finishDate = obj.get("FinishDate").toString();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            Date dt = df.parse(finishDate);
                            if (!dt.before(date)) {
                                AdItem item = new AdItem();
                                item.pic = obj.get("Pic").toString();
                                item.url = obj.get("Url").toString();
                                item.tag = obj.get("Tag").toString();
                                item.title = obj.get("Title").toString();
                                // parseBoolean returns true only for "true" in any letter case,
                                // and every other value gives false.
                                item.inZoom = Boolean.parseBoolean(obj.get("InZoom").toString());

                                // flowItems is not cleared here, so each run appends to whatever
                                // the list already holds.
                                playing.flowItems.add(item);
                            }
						}
                        // This runs once after the loop with the whole list, and the banner is
                        // shown even when no entry survived the date check.
                        playing.setupViewFlow(playing.flowItems);
                        TabPlaying.getBannerLayout(playing).setVisibility(View.VISIBLE);
					} else {
						AppHelper.setAdList(playing, "");
					}
				} else {
					AppHelper.setAdList(playing, "");
				}

			} catch (ParseException e) {
				AppHelper.logException(e);
			} catch (Exception e) {
				AppHelper.logException(e);
			}
		} else {
								
			// Success path: body holds the raw JSON body.
			String s = result.body;
			if (!s.equals("")) {
				
				try {
					
					JSONParser parser = new JSONParser();

					JSONObject jsonObject = (JSONObject) parser.parse(s);

					if(jsonObject.get("SmsText")!=null){
						AppHelper.setSmsText(playing, jsonObject.get("SmsText").toString());
					}else{
						AppHelper.setSmsText(playing, "");
					}
					if(jsonObject.get("OpenAD")!=null){
						try{
							System.out.println("a.........is:"+jsonObject.get("OpenAD").toString());
							// A value that is not numeric is swallowed by the empty catch, so the
							// about-us text and ads are still processed.
							AdManager.openAd = Integer.parseInt(jsonObject
								.get("OpenAD").toString());
							if (AdManager.openAd > 0) {
								AdManager.showOpenAd(playing);
							}
						}catch (Exception e) {
							
						}
					}
					if(jsonObject.get("AboutUS")!=null){
						AppHelper.setAboutUs(playing, jsonObject.get("AboutUS").toString());
					}else{
						AppHelper.setAboutUs(playing, "");
					}

					JSONArray array = (JSONArray) jsonObject.get("ADList");
					if (array != null) {

						// The whole body is stored, not just ADList, and the error branch later
						// reparses it from here; it is stored only when ADList is present.
						AppHelper.setAdList(playing, s);
						for (int j = 0; j < array.size(); j++) {

							JSONObject obj = (JSONObject) array.get(j);
                            Date date = new Date();
                            String finishDate = obj.get("FinishDate").toString();
                            SimpleDateFormat df = new SimpleDateFormat(
                                    "yyyy-MM-dd", Locale.CHINA);
                            Date dt = df.parse(finishDate);
                            if (!dt.before(date)) {
                                AdItem item = new AdItem();
                                item.pic = obj.get("Pic").toString();
                                item.url = obj.get("Url").toString();
                                item.tag = obj.get("Tag").toString();
                                item.title = obj.get("Title").toString();
                                item.inZoom = Boolean.parseBoolean(obj.get("InZoom").toString());
                                playing.flowItems.add(item);
                            }
						}
                        playing.setupViewFlow(playing.flowItems);
                        TabPlaying.getBannerLayout(playing).setVisibility(View.VISIBLE);
                        // The analytics event fires only on this success path, not when the banner
                        // is rebuilt from the stored list.
                        MobclickAgent.onEvent(playing, "Bannershow", "Bannershow");
					} else {
						AppHelper.setAdList(playing, "");
					}

				} catch (ParseException e) {
					AppHelper.logException(e);
				} catch (Exception e) {
					AppHelper.logException(e);
				}
			} else {
				AppHelper.setSmsText(playing, "");
				AppHelper.setAboutUs(playing, "");
				AppHelper.setAdList(playing, "");
			}
		}
		// Reached on every path, so the dialog closes after errors too.
		AppHelper.dismissProgressDialog();
    }

	@Override
	protected Object doInBackground(Object params[])
	{
		// Runs on a worker thread. The returned result reaches handleAdResponse through
		// onPostExecute on the UI thread.
		return fetchAds(params);
	}
    @Override
    protected void onCancelled() {
		// AsyncTask does not call onPostExecute after a cancel, so handleAdResponse and its dialog
		// dismissal do not run on this path.
		super.onCancelled();
		AppHelper.logDebug("AsyncTaskRequest Canceled");
	}
    
    @Override
	protected void onPostExecute(Object obj)
	{
		// The cast holds because doInBackground always returns fetchAds' RequestResult.
		handleAdResponse((RequestResult)obj);
	}
}
