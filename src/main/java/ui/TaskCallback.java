/*
 * A Tencent SDK download listener that ignores every argument except the URL. It queues a
 * TaskRunner, built with itself, 8 and that URL, on WebViewManager's single worker thread.
 */
package ui;

import com.tencent.smtt.sdk.DownloadListener;

import app.bootstrap.WebBrowserActivity;
import app.task.TaskRunner;
import app.webview2.WebViewManager;

public final class TaskCallback implements DownloadListener {
    public final WebBrowserActivity browser;

    public TaskCallback(WebBrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        WebViewManager.getInstance().submit(new TaskRunner(this, 8, url));
    }
}
