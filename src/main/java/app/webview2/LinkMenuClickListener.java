/*
 * Handles the chosen item of the image long-press menu for the system WebView, taking the image
 * URL from the hit test. Its static onItem is shared with the Tencent engine's listener: item 0
 * saves the image, 1 copies the URL to the clipboard, 2 loads it in the browser, and any other
 * item only closes the menu. The dialog is dismissed after every item.
 */
package app.webview2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import app.bootstrap.WebBrowserActivity;
import app.browser.DownloadHandler;
import app.webview.DownloadTask;
import ui.TaskCallback;

public final class LinkMenuClickListener implements DialogInterface.OnClickListener {
    public final ImageLongClickListener owner;
    public final WebView.HitTestResult result;

    public LinkMenuClickListener(ImageLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // owner.activity is cast to WebBrowserActivity, so the menu has to be built from that
        // activity.
        onItem(dialog, (WebBrowserActivity) owner.activity, result.getExtra(), which, false);
    }

    // the image menu: save, copy its address, open it, cancel
    public static void onItem(DialogInterface dialog, WebBrowserActivity activity, String url, int which, boolean x5) {
        switch (which) {
            case 0: {
                // a data URL is written here, any other goes the page's download way
                if (url.startsWith("data:")) {
                    new DownloadTask(activity, "", url, 0).run();
                } else if (x5) {
                    new TaskCallback(activity).onDownloadStart(url, null, null, null, 0);
                } else {
                    new DownloadHandler(activity).onDownloadStart(url, null, null, null, 0);
                }
                break;
            }
            case 1: {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The URL serves as both the clip's label and its text.
                clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                break;
            }
            case 2: {
                activity.loadUrl(url);
                break;
            }
            default:
                break;
        }
        dialog.dismiss();
    }
}
