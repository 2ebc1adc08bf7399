/*
 * Keeps link navigation inside the same WebView. Each requested URL is loaded here after gb2312 is
 * set as the default text encoding, and returning true tells WebView the load was handled.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import valmefen.babystory.activity.WebBrower;

public class WebBrowserViewClient extends WebViewClient {
    final WebBrower browser;

    public WebBrowserViewClient(WebBrower browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        webView.getSettings().setDefaultTextEncodingName("gb2312");
        webView.loadUrl(url);
        return true;
    }
}
