/*
 * Handles browser-chrome callbacks for the app's web view: JavaScript alert and confirm boxes and
 * geolocation prompts become MessageDialog popups, fullscreen video is moved into the activity's
 * decor view and back, page progress drives the progress bar and web view visibility, and
 * file-chooser requests are parked on the hosting activity. The handlers read and write the shared
 * WebViewController, whose customView and customViewCallback are filled by onShowCustomView and
 * cleared by onHideCustomView. Several handlers cast the controller's context to Activity or
 * WebBrowserActivity and throw ClassCastException if it is anything else.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.bootstrap.AppBootstrap;
import app.bootstrap.StringDecoder;
import app.bootstrap.WebBrowserActivity;
import app.browser.MessageDialog;
import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;
import app.task.TaskRunner;
import app.webview2.AnalyticsEvent;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;

import app.main.R;

public final class WebChromeHandler2 extends WebChromeClient {
    public final WebViewController state;

    public static void logDebug(String a, String b) {}

    public static String marker() { return ""; }

    /**
     * Base64-decodes the input, keeps one piece of a split and applies text replacements; any
     * exception while decoding or indexing returns the input unchanged.
     */
    public static String decodeString(String encoded_str) {
        String part;
        try {
            byte[] bytes = android.util.Base64.decode(encoded_str, android.util.Base64.DEFAULT);
            part = new String(bytes).split("")[1];
        } catch (Exception e){
            // Not in the encoded format; the input is returned unchanged
            return encoded_str;
        }
        return part.replace("\\'","'").replace("","\n").replace("","");
    }

    public WebChromeHandler2(WebViewController state) {
        super();
        this.state = state;
        marker();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // The loading view is inflated once and cached in the shared controller, so later calls
        // return the same instance.
        if (this.state.customViewContainer ==null){

            final Context context=this.state.context;
            final LayoutInflater inflater= LayoutInflater.from(context);
            // With a null root the inflater applies no container layout params and leaves the view
            // detached.
            this.state.customViewContainer =inflater.inflate(R.layout.ag, null);


        }

        return this.state.customViewContainer;

    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        final WebViewController webViewer = state;

        //Message dialog ui builder
        MessageDialog messageUi = null;
        String customPath = StringDecoder.decode(decodeString(""));
        try {
            messageUi = new MessageDialog(webViewer.context);
            messageUi.message = webViewer.context.getString(R.string.au);
            // new URL throws for a null or malformed page URL, and the catch then skips the dialog
            // entirely.
            String hostName = new URL(webViewer.webView.getUrl()).getHost();
            final StringBuilder promptMessage = new StringBuilder(customPath);

            //Prompt message
            promptMessage.append(hostName).append(StringDecoder.decode(decodeString("")));
            messageUi.htmlMessage = promptMessage.toString();
            //Permit button
            String permitButtonText = StringDecoder.decode(decodeString(""));
            // The permit listener receives the origin and callback so it can answer the request;
            // the deny listener receives only this handler.
            CancelListener listener = new CancelListener(this, callback, origin);
            messageUi.positiveText = permitButtonText;
            messageUi.positiveListener = listener;
            //Deny button
            String denyButtonText = StringDecoder.decode(decodeString(""));
            GeoPermissionDenyListener denyListener = new GeoPermissionDenyListener(0, this);
            messageUi.negativeText = denyButtonText;
            messageUi.negativeListener = denyListener;
            //Popup message dialog
            messageUi.show();
        }catch (Exception e){
            // Dialog could not be built; fall through to the default handling
        }
        // The superclass handling runs after the dialog attempt whether or not the dialog was
        // shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        marker();
    }

    @Override
    public final void onHideCustomView() {
        // With fullscreen disabled onShowCustomView attaches no view, so there is nothing to undo
        // here.
        if (!AppConfig.fullscreenDisabled) {
            final WebViewController webViewer = this.state;
            if (webViewer.customView == null) {
                marker();
                return;
            }
            Context activityContext = webViewer.context;
            // Recover orientation
            String orientationValue = AppConfig.screenOrientation;
            Activity act = (Activity) webViewer.context;
            // The orientation comes from comparing the configured value with a decoded constant:
            // unequal gives portrait, equal gives landscape.
            int requestedOrientation = !orientationValue.equals(decodeString(""))
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            act.setRequestedOrientation(requestedOrientation);
            webViewer.customView.setVisibility(View.GONE);
            // Remove fullscreen view from the window's decor view
            ViewGroup videoLayout = (ViewGroup) ((Activity) webViewer.context).getWindow().getDecorView();
            videoLayout.removeView(webViewer.customView);
            // Clearing the field lets the next onShowCustomView attach a new view instead of
            // taking its early return.
            webViewer.customView = null;
            //WebView visibility configuration
            webViewer.customViewCallback.onCustomViewHidden();
            webViewer.webView.setVisibility(View.VISIBLE);
            //Restore the configured fullscreen mode
            if (activityContext instanceof WebBrowserActivity) {
                ((WebBrowserActivity) activityContext).setFullScreen(AppConfig.fullScreen);
            }
        }
        marker();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true means the app owns the JsResult; the page's script waits until a button
        // listener or the catch completes it.
        try{
        final Context context = this.state.context;

            MessageDialog messageDialog = new MessageDialog(context);
            messageDialog.message = context.getString(R.string.au);
            messageDialog.htmlMessage = message;
            //Setup positive button
            messageDialog.positiveText = context.getString(R.string.ak);
            // The shared JsDialogListener takes a mode code; alerts pass 1 for the positive button
            // and 0 for the negative.
            messageDialog.positiveListener = new JsDialogListener(result, 1);
            //Setup negative button
            messageDialog.negativeText = context.getString(R.string.ai);
            messageDialog.negativeListener = new JsDialogListener(result, 0);
            messageDialog.show();

    }catch (Exception e){
        // Dialog could not be shown; the alert is cancelled and reported as handled
        result.cancel();
    }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // No catch surrounds this dialog, so an exception while building or showing it propagates
        // to the caller.
        final Context context = this.state.context;

        MessageDialog messageDialog = new MessageDialog(context);
        // Uses a different title string from the alert and listener codes 3 and 2.
        messageDialog.message = context.getString(R.string.av);
        messageDialog.htmlMessage = message;
        //Setup positive button
        messageDialog.positiveText = context.getString(R.string.ak);
        messageDialog.positiveListener = new JsDialogListener(result, 3);
        //Setup negative button
        messageDialog.negativeText = context.getString(R.string.ai);
        messageDialog.negativeListener = new JsDialogListener(result, 2);
        messageDialog.show();

        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        final WebViewController webViewer = this.state;
        final Context context = webViewer.context;
        final Activity activity = (Activity) context;
        // Request is handled on the UI thread
        activity.runOnUiThread(new TaskRunner(this, 11, permissionRequest));
        marker();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        WebViewController webViewer = this.state;
        int oldProgress = webViewer.progressValue;
        // Once the stored progress is 95 or more, any report of 40 or above animates to 100 over
        // 100 ms; e.g. stored 96 and new 50 animates 96 to 100.
        if (oldProgress >= 95 && newProgress >= 40) {
            webViewer.animateProgress(oldProgress, 100, 100);
        }


        // The bar hides from 40 but the web view only appears from 60, so a report of 45 hides the
        // bar while the page is still invisible.
        if (newProgress >= 40 && webViewer.progressBar.getVisibility() == View.VISIBLE)
        {
            webViewer.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && webViewer.webView.getVisibility() != View.VISIBLE)
        {
            webViewer.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        marker();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        marker();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        final WebViewController webViewer = this.state;
        WebBrowserActivity webBrowserActivity = webViewer.owner;
        // When owner is null the title is ignored.
        if (webBrowserActivity != null) {
            webBrowserActivity.setAddressAndLoad(title);
        }
        marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        marker();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // The event and both AppBootstrap flags are set on every call, even when fullscreen is
        // disabled.
        EventBus.getDefault().post(new AnalyticsEvent(332341));
        AppBootstrap.enabled = true;
        AppBootstrap.inFullScreen = true;

        //Enabling main context fullscreen mode
        final WebViewController webViewer = this.state;
        final Context context = webViewer.context;
        if (context instanceof WebBrowserActivity && !AppConfig.fullscreenDisabled) {
            WebBrowserActivity webBrowserActivity = (WebBrowserActivity) context;
            webBrowserActivity.setFullScreen(true);
        }
        if (AppConfig.fullscreenDisabled) {
            // Answering at once tells the player fullscreen was refused, since the config disables
            // it.
            callback.onCustomViewHidden();
        } else {
            //Hide default webview
            webViewer.webView.setVisibility(View.GONE);

            // A custom view is already shown
            if (webViewer.customView != null) {
                // Only one custom view is kept: a second request is dismissed and returns early,
                // skipping the popup below.
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }
            // A View can have only one parent; addView throws IllegalStateException if the view is
            // still attached elsewhere.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webViewer.customView = view;
            ViewGroup videoLayout = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            videoLayout.addView(webViewer.customView, layoutParams);
            // Saved so onHideCustomView can report the view's removal to the player.
            webViewer.customViewCallback = callback;
        }

        // Runs in both the fullscreen and the disabled case and casts the context without checking
        // its type.
        if (AppConfig.popupEnabled) {
            WebBrowserActivity webBrowserActivity = (WebBrowserActivity) context;
            PopupWindow popupWindow = webBrowserActivity.popupMenu;
            popupWindow.showAsDropDown(webBrowserActivity.findViewById(R.id.dm));
            // The popup is anchored below view R.id.dm and handed to a PopupDismisser that is
            // started straight away.
            new PopupDismisser(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
        marker();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        WebViewController webViewer = this.state;
        Context activity = webViewer.context;
        WebBrowserActivity webBrowserActivity = (WebBrowserActivity) activity;
        webBrowserActivity.uriArrayCallback = filePathCallback;
        webBrowserActivity.showMenuDialog();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        Context activity = this.state.context;
        WebBrowserActivity webBrowserActivity = (WebBrowserActivity) activity;
        webBrowserActivity.uriCallback = uploadFile;
        webBrowserActivity.showMenuDialog();
        marker();
    }
}
