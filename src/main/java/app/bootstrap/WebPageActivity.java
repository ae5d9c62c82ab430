/*
 * Shows one X5 WebView with JavaScript on, exposes an X5ExtensionBridge built with this activity
 * to the page's script, and loads the URL carried in the launching intent's data.
 */
package app.bootstrap;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;

import app.browser.X5ExtensionBridge;

// an X5 page whose script reaches X5ExtensionBridge
public class WebPageActivity extends Activity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The interface name comes from decodeText through StringDecoder.decode, which returns its
        // input unchanged; it is added before loadUrl so the first page can see it.
        webView.addJavascriptInterface(new X5ExtensionBridge(this), StringDecoder.decode(X5ExtensionBridge.decodeText("")));
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getDataString());
        }
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
