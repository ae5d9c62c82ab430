/*
 * A Tencent SDK WebView built from a context, with no behaviour of its own added.
 */
package app.webview.decode;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

public class DecodingWebView extends WebView {
    public DecodingWebView(Context context) {
        super(context);
    }
}
