/*
 * Customises WebView chrome behaviour for a WebPageView by reading and writing its shared fields
 * loadingView, fullscreenView, customViewCallback, progressBar and webView. Full-screen video
 * works as a pair: onShowCustomView places the page's view on the activity's decor view and stores
 * its callback, and onHideCustomView later removes it, calls that callback and restores
 * orientation and the WebView. JavaScript alert and confirm become MessageDialogs answered through
 * JsResultCallback. Page progress decides when the progress bar hides and the WebView appears, and
 * file choosing and permission requests are handed to the activity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.bootstrap.WebBrowserActivity;
import app.bootstrap.AppBootstrap;
import app.task.TaskRunner;
import app.webview2.AnalyticsEvent;
import org.greenrobot.eventbus.EventBus;
import app.config.AppConfig;

import app.main.R;

public final class WebChromeHandler
extends WebChromeClient {
    public static final int NONE = 0;
    public final WebPageView host;

    public WebChromeHandler(WebPageView webPageView) {
        this.host = webPageView;
        new ArrayList<>();
        WebChromeHandler.marker();
    }

    public static void hookPair(String string2, String string3) {
    }

    public static String marker() {
        return "vpqwzdfy889f";
    }

    /*
     * Decodes a Base64 payload, keeps the part after the separator and unescapes
     * quotes and line breaks; returns the input unchanged if it cannot be decoded.
     */
    public static String decodeString(String string2) {
        // The separator differs from the one in JsBridge.decodeString, so a payload built for one
        // class falls back to the raw argument in the other.
        String decoded;
        try {
            Calendar.getInstance();
            byte[] bytes = Base64.decode(string2, 0);
            ViewConfiguration.getLongPressTimeout();
            String text = new String(bytes);
            WebChromeHandler.marker();
            ViewConfiguration.getLongPressTimeout();
            decoded = text.split("\u00f9\u016b\u010d")[1];
        }
        catch (Exception exception) {
            WebChromeHandler.marker();
            return string2;
        }
        Thread.currentThread();
        WebChromeHandler.marker();
        WebChromeHandler.hookPair("\\'", "\\'");
        WebChromeHandler.marker();
        WebChromeHandler.hookPair("'", "'");
        String unescaped = decoded.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        WebChromeHandler.marker();
        WebChromeHandler.marker();
        Runtime.getRuntime();
        String withNewlines = unescaped.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        WebChromeHandler.marker();
        WebChromeHandler.hookPair("\\r", "\\r");
        WebChromeHandler.marker();
        Executors.defaultThreadFactory();
        String result = withNewlines.replace("\\r", "");
        Collections.emptySet();
        WebChromeHandler.marker();
        return result;
    }

    /**
     * The loading view is inflated on the first request and cached in the host, so later calls
     * return the same View instance.
     */
    @Override
    public final View getVideoLoadingProgressView() {
        WebPageView webPageView = this.host;
        if (webPageView.loadingView == null) {
            webPageView.loadingView = LayoutInflater.from(webPageView.context).inflate(R.layout.ag, null);
        }
        View view = webPageView.loadingView;
        WebChromeHandler.marker();
        return view;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    /**
     * Does nothing when full screen is disabled or no custom view is showing. Otherwise it picks
     * landscape when the configured orientation matches the decoded value and portrait for
     * anything else. It then removes the video view from the decor view and clears fullscreenView
     * so the next onShowCustomView can proceed. Finally it tells the page through the stored
     * callback and shows the WebView again.
     */
    @Override
    public final void onHideCustomView() {
        if (!AppConfig.fullscreenDisabled) {
            WebPageView webPageView = this.host;
            if (webPageView.fullscreenView == null) {
                WebChromeHandler.marker();
                return;
            }
            Context context = webPageView.context;
            Activity activity = (Activity)context;
            String orientation = AppConfig.screenOrientation;
            WebChromeHandler.marker();
            Locale.getDefault();
            int requestedOrientation = orientation.equals(WebChromeHandler.decodeString("xavFq8SPw7nFq8SNZmFsc2XDucWrxI3HlseUxI8=")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            activity.setRequestedOrientation(requestedOrientation);
            webPageView.fullscreenView.setVisibility(View.GONE);
            ViewGroup decorView = (ViewGroup)((Activity)context).getWindow().getDecorView();
            decorView.removeView(webPageView.fullscreenView);
            webPageView.fullscreenView = null;
            webPageView.customViewCallback.onCustomViewHidden();
            webPageView.webView.setVisibility(View.VISIBLE);
            // Restores the activity's configured full-screen setting, which onShowCustomView
            // switched on.
            if (context instanceof WebBrowserActivity) {
                ((WebBrowserActivity)context).setFullScreen(AppConfig.fullScreen);
            }
        }
        WebChromeHandler.marker();
    }

    /**
     * Returning true tells WebView that the app answers jsResult itself, and each button gets a
     * JsResultCallback with its own code. If building or showing the dialog throws, the result is
     * cancelled so the page's script is not left waiting.
     */
    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        WebPageView webPageView = this.host;
        try {
            Context context = webPageView.context;
            MessageDialog messageDialog = new MessageDialog(context);
            messageDialog.message = context.getString(R.string.au);
            messageDialog.htmlMessage = message;
            messageDialog.positiveText = context.getString(R.string.ak);
            messageDialog.positiveListener = new JsResultCallback(jsResult, 1);
            messageDialog.negativeText = context.getString(R.string.ai);
            messageDialog.negativeListener = new JsResultCallback(jsResult, 0);
            messageDialog.show();
            return true;
        }
        catch (Exception exception) {
            jsResult.cancel();
            return true;
        }
    }

    /**
     * Builds the same dialog as onJsAlert with a different title string and the codes 3 and 2.
     * There is no catch here, so an exception propagates to the caller.
     */
    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        WebPageView webPageView = this.host;
        Context context = webPageView.context;
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.message = context.getString(R.string.av);
        messageDialog.htmlMessage = message;
        messageDialog.positiveText = context.getString(R.string.ak);
        messageDialog.positiveListener = new JsResultCallback(jsResult, 3);
        messageDialog.negativeText = context.getString(R.string.ai);
        messageDialog.negativeListener = new JsResultCallback(jsResult, 2);
        messageDialog.show();
        return true;
    }

    /**
     * The request is handed to TaskRunner with code 10 on the UI thread instead of being answered
     * in this method.
     */
    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        ((Activity)this.host.context).runOnUiThread(new TaskRunner(this, 10, permissionRequest));
        WebChromeHandler.marker();
    }

    /**
     * Progress drives three separate steps, and host.progress is read but not written here. If the
     * stored progress is already 95 or more and the new value is at least 40, animateProgress runs
     * from the old value to 100, so a stored 96 followed by 50 starts it. From 40 the progress bar
     * is hidden, and from 60 the WebView is made visible if it is not.
     */
    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        WebPageView webPageView = this.host;
        int oldProgress = webPageView.progress;
        if (oldProgress >= 95 && newProgress >= 40) {
            webPageView.animateProgress(oldProgress, 100, 100);
        }
        if (newProgress >= 40 && webPageView.progressBar.getVisibility() == View.VISIBLE) {
            webPageView.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && webPageView.webView.getVisibility() != View.VISIBLE) {
            webPageView.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        WebChromeHandler.marker();
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        WebChromeHandler.marker();
    }

    /**
     * The page title goes to the activity's setAddressAndLoad only when the host has an activity;
     * otherwise it is ignored.
     */
    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        WebPageView webPageView = this.host;
        WebBrowserActivity webBrowserActivity = webPageView.host;
        if (webBrowserActivity != null) {
            webBrowserActivity.setAddressAndLoad(title);
        }
        WebChromeHandler.marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        WebChromeHandler.marker();
    }

    /**
     * Posts AnalyticsEvent 332341 and sets AppBootstrap.enabled and inFullScreen before anything
     * else, so these happen even when full screen is disabled.
     */
    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        AnalyticsEvent hookEvent = new AnalyticsEvent(332341);
        EventBus.getDefault().post(hookEvent);
        AppBootstrap.enabled = true;
        AppBootstrap.inFullScreen = true;
        WebPageView webPageView = this.host;
        Context context = webPageView.context;
        if (context instanceof WebBrowserActivity && !AppConfig.fullscreenDisabled) {
            ((WebBrowserActivity)context).setFullScreen(true);
        }
        // With full screen disabled, the view is refused at once through onCustomViewHidden. If a
        // custom view is already showing, the new one is refused the same way and the method
        // returns early, which skips the popup step.
        if (AppConfig.fullscreenDisabled) {
            customViewCallback.onCustomViewHidden();
        } else {
            webPageView.webView.setVisibility(View.GONE);
            if (webPageView.fullscreenView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                WebChromeHandler.marker();
                return;
            }
            // A View can have only one parent, so it is detached from its current one first;
            // addView would otherwise throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webPageView.fullscreenView = view;
            ViewGroup decorView = (ViewGroup)((Activity)context).getWindow().getDecorView();
            decorView.addView(webPageView.fullscreenView, layoutParams);
            // The callback is kept so onHideCustomView can report the exit later.
            webPageView.customViewCallback = customViewCallback;
        }
        // When popups are enabled, the activity's popup menu is anchored to R.id.dm and a
        // PopupDismisser is started for it.
        if (AppConfig.popupEnabled) {
            WebBrowserActivity webBrowserActivity = (WebBrowserActivity)context;
            PopupWindow popupWindow = webBrowserActivity.popupMenu;
            popupWindow.showAsDropDown(webBrowserActivity.findViewById(R.id.dm));
            new PopupDismisser(popupWindow).start();
        }
        super.onShowCustomView(view, customViewCallback);
        WebChromeHandler.marker();
    }

    /**
     * The callback is stored on the activity to be answered later, and a menu dialog is shown.
     * Returning true tells WebView that the callback will be invoked.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Context context = this.host.context;
        ((WebBrowserActivity)context).fileCallback = valueCallback;
        ((WebBrowserActivity)context).showMenuDialog();
        return true;
    }
}
