/*
 * The Tencent engine's counterpart of LinkMenuClickListener. It reads the URL from the SDK's hit
 * test and calls the same onItem with x5 set, so saving an image goes through TaskCallback instead
 * of DownloadHandler.
 */
package app.webview2;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import app.bootstrap.WebBrowserActivity;

public final class TbsImageMenuClickListener implements DialogInterface.OnClickListener {
    public final TbsImageLongClickListener owner;
    public final WebView.HitTestResult result;

    public TbsImageMenuClickListener(TbsImageLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LinkMenuClickListener.onItem(dialog, (WebBrowserActivity) owner.activity, result.getExtra(), which, true);
    }
}
