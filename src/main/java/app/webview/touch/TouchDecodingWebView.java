/*
 * Extends DecodingWebView with only the context constructor and nothing else added.
 */
package app.webview.touch;

import android.content.Context;

import app.webview.decode.DecodingWebView;

public class TouchDecodingWebView extends DecodingWebView {
    public TouchDecodingWebView(Context context) {
        super(context);
    }
}
