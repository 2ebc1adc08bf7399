/*
 * Shows a title bar and a WebView that loads the intent's url, with zoom set from the intent, and
 * guards leaving the screen. Both the back button and the back key go through onClick, which asks
 * for confirmation and leaves the closing to WebBrowserCloseListener.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;

import unnamed.AppHelper;
import unnamed.WebBrowserChromeClient;
import unnamed.WebBrowserCloseListener;
import unnamed.WebBrowserViewClient;

/**
 * In-app browser. Extras: "url", "Title", and "InZoom", a boolean or the string "True", which
 * turns zooming on. Links open inside; back asks before closing.
 */
public class WebBrower extends Activity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webbrowser);
		String title = getIntent().getStringExtra("Title");
		// Without a Title extra the label keeps the layout's text.
		if (title != null) {
			((TextView) findViewById(R.id.labTitle)).setText(title);
		}
		Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebBrowserViewClient(this));
		webView.setWebChromeClient(new WebBrowserChromeClient(this));
		// String.valueOf turns a Boolean extra into "true" or "false" and a missing one into
		// "null". parseBoolean ignores case, so true and "True" turn zoom on and anything else
		// turns it off.
		boolean inZoom = Boolean.parseBoolean(String.valueOf(getIntent().getExtras().get("InZoom")));
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(inZoom);
		settings.setBuiltInZoomControls(inZoom);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public void onClick(View view) {
		AppHelper.showConfirmDialog(this, getString(R.string.alert_close_browser),
				new WebBrowserCloseListener(this), null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(null);
			// Consuming the key keeps the activity from finishing before the user confirms.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
