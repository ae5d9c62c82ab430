/*
 * Runnable whose action depends on mode: mode 3 queues the URL with Android's DownloadManager into
 * the public Downloads folder and tells the user, and every other mode does nothing. The file name
 * comes from AppUtils.settings when it holds an entry for this URL, otherwise it is guessed from
 * the URL.
 */
package app.runner;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import app.bootstrap.WebBrowserActivity;
import app.main.R;
import app.webview2.AppUtils;

public final class InitRunnable implements Runnable {
    public final WebBrowserActivity browser;
    public final Activity activity;
    public final String url;
    // 3: hand a checked download to Android's DownloadManager
    public final int mode;

    public InitRunnable(WebBrowserActivity browser, Activity activity, String url, int mode) {
        this.browser = browser;
        this.activity = activity;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 3: {
                // settings may be null; an entry stored under this URL supplies the file name.
                Object stored = AppUtils.settings == null ? null : AppUtils.settings.get(url);
                // Guessed without content disposition or MIME type, for example a URL ending in
                // /a/report.pdf gives report.pdf.
                String fileName = stored != null ? stored.toString() : URLUtil.guessFileName(url, null, null);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // The notification stays visible during the download and after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                // The message is R.string.downloading formatted with the file name.
                AppUtils.showMessage(activity, activity.getString(R.string.downloading, fileName));
                return;
            }
            default:
                return;
        }
    }
}
