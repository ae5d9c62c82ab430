/*
 * Main-looper handler for the browser activity. Message 0 hides the loading layout. Message 1
 * builds the web view for the engine AppConfig.x5Engine selects, wires its page client, download
 * listener, long-press listener and progress controller, stores it in the activity's fields and
 * fills frame R.id.dl with it. It then loads the home page at once only when the splash is off.
 * Other messages go to Handler's default handling.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.bootstrap.WebBrowserActivity;
import app.browser.BrowserWebClient;
import app.browser.BrowserWebViewClient;
import app.browser.DownloadHandler;
import app.config.AppConfig;
import app.main.R;
import app.webview.WebPageView;
import app.webview.WebViewController;
import app.webview.touch.TouchDecodingWebView;
import app.webview.touch.TouchWebView;
import app.webview2.ImageLongClickListener;
import app.webview2.TbsImageLongClickListener;
import ui.TaskCallback;

public final class MessageHandler extends Handler {
    public final WebBrowserActivity activity;

    public MessageHandler(WebBrowserActivity activity) {
        // Bound to the main looper, so handleMessage runs on the UI thread whatever thread sends.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                activity.loadingLayout.setVisibility(View.GONE);
                return;
            }
            case 1: {
                // The progress bar is built first because both controllers below receive it.
                activity.initProgressBar();
                if (AppConfig.x5Engine) {
                    TouchDecodingWebView view = new TouchDecodingWebView(activity);
                    // The controller is constructed and not kept; its constructor receives the
                    // view, the progress bar and the activity.
                    new WebViewController(activity, view, activity.progressBar, activity);
                    view.setWebViewClient(new BrowserWebViewClient(0, activity));
                    view.setDownloadListener(new TaskCallback(activity));
                    view.setOnLongClickListener(new TbsImageLongClickListener(activity, view));
                    // Both x5WebView and currentView now point at the new view;
                    // ActionClickListener reads currentView to choose the engine.
                    activity.x5WebView = view;
                    activity.currentView = view;
                } else {
                    TouchWebView view = new TouchWebView(activity);
                    new WebPageView(activity, view, activity.progressBar, activity);
                    view.setWebViewClient(new BrowserWebClient(0, activity));
                    view.setDownloadListener(new DownloadHandler(activity));
                    view.setOnLongClickListener(new ImageLongClickListener(activity, view));
                    activity.systemWebView = view;
                    activity.currentView = view;
                }
                FrameLayout frame = activity.findViewById(R.id.dl);
                // The view fills the frame in both directions.
                frame.addView(activity.currentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // With the splash on, loading waits for a splash tap or the end of the splash
                // countdown.
                if (!AppConfig.showSplash) {
                    activity.loadDefaultUrl();
                }
                return;
            }
            default:
                super.handleMessage(msg);
        }
    }
}
