/*
 * Hosts four tab activities and switches between them through a RadioGroup whose TabCheckListener
 * is built with this activity. onCreate adds the tabs, checks the playing button, registers the
 * activity with the application, starts a version check and then starts push messaging with an api
 * key taken from the app's meta-data. The version check also reports device details to the server,
 * sending them only when they differ from what was last stored.
 */
package valmefen.babystory.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.ikij.yvc.kpqvop.R;

import unnamed.AppHelper;
import unnamed.ServiceRequest;
import unnamed.TabCheckListener;
import unnamed.UpdateCheckTask;

public class MainTabs extends TabActivity {
	
	private StoryApplication app;
	private RadioGroup radioGroup;
	private TabHost tabHost;
	UpdateCheckTask versionCheckTask = null;
	
	/**
	 * Static accessor that lets helper classes reach the private TabHost.
	 */
	public static TabHost tabHostOf(MainTabs m){
		return m.tabHost;
	}
	
	private void checkVersion(){
		
		// Only one check runs at a time; a second request while one is running just shows a toast.
		if(versionCheckTask!=null && versionCheckTask.getStatus().equals(AsyncTask.Status.RUNNING)){			
			AppHelper.showToast(this, R.string.Setting_version_updateing, Toast.LENGTH_LONG);
		}else{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = displayMetrics.heightPixels;
			
			// JSON-like text built by concatenation, holding the version code and name, device
			// info sized from the screen, the channel, the device hash and the settings value.
			String devinfo = "{\"V\":\""+app.getVersionCode()+","+app.getVersionName()+"\", \"TI\":\"["+AppHelper.buildDeviceInfoJson(this, screenWidth, screenHeight)+"]\",\"CN\":\""+AppHelper.getUmengChannel(this)+"\",\"DI\":\""+AppHelper.getDeviceHash(this)+"\",\"SV\":\""+AppHelper.getSettingValue(this)+"\"}";
			String userParam = AppHelper.getUserParam(this);
			String newUserParam ;
			// When the text equals the stored value, an empty string is sent; otherwise it is
			// stored and sent, so unchanged details go out only once.
			if(userParam.equals(devinfo)) {
				newUserParam = "";
			}else{
				
				newUserParam = devinfo;
				AppHelper.setUserParam(this, newUserParam);
			}
			
			versionCheckTask = new UpdateCheckTask(MainTabs.this);
			ServiceRequest request = new ServiceRequest();
			// Arguments are positional: version code, the literal "0", device id and the
			// url-encoded details, in that order.
			request.action = "CheckVersion3";
			request.addArg(app.getVersionCode());
			request.addArg("0");
			request.addArg(app.getPhoneDeviceId());
			request.addArg(AppHelper.urlEncode(newUserParam));
			versionCheckTask.execute(request, MainTabs.this, true);
		}
	}
	
	/**
	 * The argument goes to RadioGroup.check, so it must be a radio button's view id, not a
	 * position.
	 */
	public void selectTab(int index) {
		radioGroup.check(index);
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu){  
		// The string resource id doubles as the item id, which onOptionsItemSelected switches on;
		// every item returns true.
		MenuItem mi = menu.add(0,R.string.optionmenu_exit, 10, R.string.optionmenu_exit);
		mi.setIcon(R.drawable.btn_cancel_dl_0);
        	
        return super.onCreateOptionsMenu(menu); 
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){ 
    	switch (item.getItemId()) {
			case R.string.optionmenu_exit:
				AppHelper.showExitDialog(this);
				break;
		}
    	return true;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		app=StoryApplication.getInstance();
		radioGroup = (RadioGroup) this.findViewById(R.id.main_radio); 
		tabHost = this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec("TabPlaying").setIndicator("TabPlaying").setContent(new Intent().setClass(this, TabPlaying.class)));
		tabHost.addTab(tabHost.newTabSpec("TabCategory").setIndicator("TabCategory").setContent(new Intent().setClass(this,TabCategory.class)));
		tabHost.addTab(tabHost.newTabSpec("TabFavorite").setIndicator("TabFavorite").setContent(new Intent().setClass(this,TabFavorite.class)));
		tabHost.addTab(tabHost.newTabSpec("TabSetting").setIndicator("TabSetting").setContent(new Intent().setClass(this,TabSetting.class)));
		radioGroup.setOnCheckedChangeListener(new TabCheckListener(this));
		radioGroup.check(R.id.radio_playing);
		app.setMainTabs(this);
		checkVersion();

		
		PushManager.startWork(getApplicationContext(),0,
				AppHelper.getMetaData(this, "baidu_push_api_key"));
		
		PushManager.enableLbs(getApplicationContext());
		
		
	}
	
	

}
