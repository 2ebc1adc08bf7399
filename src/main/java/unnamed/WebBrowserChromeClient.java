/*
 * WebChromeClient for WebBrower that overrides progress updates with an empty body, so page-load
 * progress is ignored.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import valmefen.babystory.activity.WebBrower;

public class WebBrowserChromeClient extends WebChromeClient {
    final WebBrower browser;

    public WebBrowserChromeClient(WebBrower browser) {
        this.browser = browser;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
    }
}
