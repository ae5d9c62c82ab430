/*
 * A system android.webkit.WebView built from a context, with nothing added.
 */
package app.webview.touch;

import android.content.Context;
import android.webkit.WebView;

public class TouchWebView extends WebView {
    public TouchWebView(Context context) {
        super(context);
    }
}
