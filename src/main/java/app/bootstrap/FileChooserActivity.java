/*
 * Hosts one X5 WebView with JavaScript on, loads the URL carried in the launching intent's data,
 * and passes itself to FileChooserClient so the page's file inputs can reach the system picker.
 * openFileChooser starts a content picker under FILE_REQUEST, and onActivityResult turns what was
 * picked into Uri values for whichever of the two pending callbacks is set. Nothing here sets
 * those callback fields; onActivityResult only reads them, answers each once and clears it.
 */
package app.bootstrap;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import app.browser.FileChooserClient;

// an X5 page whose file inputs go through FileChooserClient to the system picker
public class FileChooserActivity extends Activity {
    /**
     * Request code checked in onActivityResult; results under any other code are ignored.
     */
    public static final int FILE_REQUEST = 1;
    public WebView webView;
    /**
     * Single-value callback, answered with the first picked Uri or with null.
     */
    public ValueCallback uploadMessage;
    /**
     * Array callback, answered with every picked Uri or with null.
     */
    public ValueCallback uploadMessageArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new FileChooserClient(this));
        // Without intent data no page is loaded and the view stays blank.
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getDataString());
        }
    }

    public static void openFileChooser(FileChooserActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is offered; CATEGORY_OPENABLE keeps to items that can be opened as
        // streams.
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), FILE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FILE_REQUEST) {
            return;
        }
        Uri[] results = null;
        // A cancelled pick or a missing result intent leaves results null, so both callbacks
        // receive null.
        if (resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // ClipData carries a multi-select, for example three files give a three-element array;
            // otherwise the single getData Uri makes a one-element array.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                results = new Uri[]{data.getData()};
            }
        }
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        }
        if (uploadMessage != null) {
            // The single-value callback gets only the first Uri of a multi-pick.
            uploadMessage.onReceiveValue(results == null ? null : results[0]);
            uploadMessage = null;
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the activity itself goes down.
        webView.destroy();
        super.onDestroy();
    }
}
