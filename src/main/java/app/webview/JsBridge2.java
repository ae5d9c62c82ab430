/*
 * Exposes methods that page JavaScript can call through a WebView bridge: a download request
 * handed to the hosting activity, a page-supplied string that sets or clears the global
 * AppBootstrap.enabled flag, and an image hook that does nothing. Each call reaches the activity
 * through the WebViewController passed in at construction.
 */
package app.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.bootstrap.AppBootstrap;
import app.bootstrap.WebBrowserActivity;

public final class JsBridge2 {
    public final WebViewController state;

    public JsBridge2(WebViewController state) {
        super();
        this.state = state;
        marker();
    }

    public static void logDebug(String a, String b) {}

    public static String marker() { return "alxj6stl5inpqd7zg2ekgt178hpy73t3"; }

    /**
     * Base64-decodes the input, splits it on a fixed three-character delimiter, keeps the second
     * piece and unescapes quotes and newlines while dropping carriage-return escapes; bad Base64
     * or a missing delimiter throws inside the try, so the input comes back unchanged.
     */
    public static String decodeString(String encoded_str) {
        try {
            byte[] bytes = android.util.Base64.decode(encoded_str, android.util.Base64.DEFAULT);
            String[] in_arr = new String(bytes).split("\ue7c8\u01dc\u010f");
            encoded_str = in_arr[1].replace("\\'","'").replace("\\n","\n").replace("\\r","");
        } catch (Exception e){
            // Not in the encoded format; the input is returned unchanged
        }
        return encoded_str;
    }
    @JavascriptInterface
    public void down(String urlString, String filename) {
        Context contextActivity = this.state.context;
        // The controller's context must be a WebBrowserActivity or this cast throws
        // ClassCastException.
        WebBrowserActivity webBrowserActivity = (WebBrowserActivity) contextActivity;
        webBrowserActivity.runOnUiThread(new DownloadTask(contextActivity, filename, urlString, 1));
        marker();
    }

    @JavascriptInterface
    public void getSource(String htmlSource) {
        marker();
        String reference = decodeString("YcecxI/un4jHnMSPdHJ1Ze6fiMecxI9ix5bEkQ==");
        // A match on the first decoded constant sets the flag true; a match on the second sets it
        // false, since the equality test there is false; any other input leaves the flag as it
        // was.
        if (!reference.equals(htmlSource)) {
            marker();
            if (decodeString("YseYxJHun4jHnMSPZmFsc2Xun4jHnMSPx5hlxJM=").equals(htmlSource)) {
                AppBootstrap.enabled = reference.equals(htmlSource);
            }
        } else {
            AppBootstrap.enabled = reference.equals(htmlSource);
        }
        marker();
    }

    @JavascriptInterface
    public void openImage(String imgURL) {
        // Image opening is not handled
        marker();
    }
}
