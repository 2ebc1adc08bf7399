/*
 * Screen listing the apps from the server's GetAppList reply. onCreate wires the back button and
 * list, shows a progress dialog tied to a StoryListTask and runs it with the version code as the
 * only argument. The task later calls showApps, which stores the list and binds a two-line
 * adapter. apps and the rows share one order, so a tap's position indexes apps directly.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppHelper;
import unnamed.ServerInfo;
import unnamed.ServiceRequest;
import unnamed.StoryListTask;

/**
 * The recommended apps from the story server, opened by the bird buttons when the ad SDK has no
 * app wall. A tap opens the app's page in WebBrower.
 */
public class AppsUnion extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView appList;
	/**
	 * Starts empty and is replaced by showApps; onItemClick indexes it by row position.
	 */
	private List<ServerInfo> apps = new ArrayList<ServerInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appsunion);
		((TextView) findViewById(R.id.labTitle)).setText(R.string.apps_title);
		findViewById(R.id.btnBack).setOnClickListener(this);
		appList = (ListView) findViewById(R.id.listView1);
		appList.setOnItemClickListener(this);

		StoryListTask task = new StoryListTask(this);
		AppHelper.showProgressDialog(this, R.string.alert_wait, task);
		ServiceRequest request = new ServiceRequest();
		request.action = "GetAppList";
		request.addArg(StoryApplication.getInstance().getVersionCode());
		task.execute(new ServiceRequest[] { request });
	}

	/**
	 * Shows each app's name and introduction.
	 */
	public void showApps(List<ServerInfo> list) {
		// The list is stored as given, not copied, so onItemClick reads the same object the task
		// passed in.
		apps = list;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (ServerInfo app : list) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", app.name);
			row.put("intro", app.description);
			rows.add(row);
		}
		// simple_list_item_2 puts the name in text1 and the introduction in text2, matched by the
		// from and to arrays.
		appList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "intro" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * The back button is the only view given this listener, so any click here finishes the screen.
	 */
	public void onClick(View view) {
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ServerInfo app = apps.get(position);
		Intent intent = new Intent(this, WebBrower.class);
		intent.putExtra("url", app.url);
		intent.putExtra("Title", app.name);
		startActivity(intent);
	}
}
