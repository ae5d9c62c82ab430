/*
 * Sets up a Tencent X5 web view and its progress bar for a browser activity. The constructor
 * builds a web view client, a chrome handler and a JavaScript bridge, each given this controller.
 * It then applies text zoom from shared preferences and turns on JavaScript, storage and a cache
 * mode chosen by AppConfig.cacheEnabled. It also sends extra options to the X5 extension when one
 * is present, and attaches both clients last. Names used for the bridge, storage directories and
 * extension options are built at runtime by decodeBase64Truncated and StringDecoder.decode.
 * animateProgress drives the bar through one ValueAnimator held in a public field.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.bootstrap.AppBootstrap;
import app.bootstrap.StringDecoder;
import app.bootstrap.WebBrowserActivity;
import app.webview.touch.TouchDecodingWebView;
import app.browser.BrowserWebViewClient;

import app.cache.CacheConfig;
import app.config.AppConfig;
import app.progress.ProgressListenerBase;

public final class WebViewController {
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View customViewContainer;
    /**
     * The most recent animator started by animateProgress; null until its first call.
     */
    public ValueAnimator progressAnimator;
    public int progressValue = 0;
    public final WebBrowserActivity owner;
    public final TouchDecodingWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;

    /**
     * All setup runs here. this.settings must be assigned before the zoom step, because
     * setTextZoom goes through that field rather than a fresh getSettings call.
     */
    public WebViewController(WebBrowserActivity owner,
                                   TouchDecodingWebView touchDecodingWebView,
                                   ProgressBar progressBarView,
                                   WebBrowserActivity context) {
        new ArrayList<>();
        // Both handlers are created now but attached to the web view only at the end, after every
        // setting below has been applied.
        BrowserWebViewClient listener = new BrowserWebViewClient(1, this);
        WebChromeHandler2 chromeClient = new WebChromeHandler2(this);
        this.owner = owner;
        this.webView = touchDecodingWebView;
        this.progressBar = progressBarView;
        this.context = context;
        this.settings = touchDecodingWebView.getSettings();
        JsBridge2 bridge = new JsBridge2(this);
        blank();
        ignore("",
                "");
        // The bridge's JavaScript name is decoded at runtime, so pages reach it under whatever
        // name that decoding yields.
        touchDecodingWebView.addJavascriptInterface(bridge,
                StringDecoder.decode(decodeBase64Truncated("")));
        WebSettings currentSettings = this.settings;
        int cacheMode = CacheConfig.mode;
        currentSettings.setBlockNetworkImage(false);
        Context baseContext = AppBootstrap.context;
        // AppBootstrap.context must be set before this controller is built; otherwise construction
        // fails with IllegalStateException.
        if (baseContext == null) {
            throw new IllegalStateException();
        }
        // The current static text size serves as the default when no zoom has been stored.
        int defaultZoom = ProgressListenerBase.textSize;
        SharedPreferences cachedPrefs = AppConfig.preferences;
        blank();
        ignore("", "");
        // Shared preferences are opened once and cached in AppConfig.preferences, so later reads
        // reuse the same instance.
        if (cachedPrefs == null) {
            AppConfig.preferences = baseContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences prefs = AppConfig.preferences;
        blank();
        ViewConfiguration.getPressedStateDuration();
        // Zoom values below 50 are reset to 100 and saved
        if ((ProgressListenerBase.textSize = prefs.getInt("", defaultZoom)) < 50) {
            ProgressListenerBase.textSize = 100;
            Context resetContext = AppBootstrap.context;
            if (resetContext == null) {
                throw new IllegalStateException();
            }
            // For example, a stored 40 becomes 100 and 100 is written back, while a stored 50 is
            // kept as is. commit writes synchronously, so the reset value is saved before
            // construction continues.
            int savedZoom = ProgressListenerBase.textSize;
            if (AppConfig.preferences == null) {
                AppConfig.preferences = resetContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.preferences.edit().putInt("", savedZoom).commit();
        }
        // The assignment inside the condition above also updates the static
        // ProgressListenerBase.textSize, so other readers see the loaded zoom.
        int textZoom = ProgressListenerBase.textSize;
        this.settings.setTextZoom(textZoom);
        WebSettings webSettings = touchDecodingWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // User zoom and its controls are off, so text size is scaled by the textZoom set above.
        // The wide viewport with overview mode fits the page to the screen width.
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        blank();
        Thread.yield();
        // An empty configured user agent leaves the web view's default string in place.
        if (!"".equals(userAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }
        int webCacheMode;
        // One flag chooses between LOAD_DEFAULT and LOAD_NO_CACHE and also turns the app cache on
        // or off further down.
        if (AppConfig.cacheEnabled) {
            touchDecodingWebView.getContext();
            webCacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            webCacheMode = WebSettings.LOAD_NO_CACHE;
        }
        webSettings.setCacheMode(webCacheMode);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setAppCacheEnabled(AppConfig.cacheEnabled);
        // Long.MAX_VALUE leaves the app cache size unbounded by this setting.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        Context applicationContext = touchDecodingWebView.getContext().getApplicationContext();
        blank();
        ignore("",
                "");
        // The app cache and database live in private directories under the app's data folder, with
        // directory names decoded at runtime.
        webSettings.setAppCachePath(applicationContext.getDir(StringDecoder.decode(decodeBase64Truncated("")),
                Context.MODE_MULTI_PROCESS).getPath());
        Context viewContext = touchDecodingWebView.getContext();
        blank();
        ignore("",
                "");
        webSettings.setDatabasePath(viewContext.getDir(StringDecoder.decode(decodeBase64Truncated("")),
                Context.MODE_MULTI_PROCESS).getPath());
        // HTTPS pages will not load any HTTP subresources.
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The extension exists only when the X5 core is in use. The bundle carries two boolean
        // flags and one int, and is passed to a misc method whose name is decoded.
        if (touchDecodingWebView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            blank();
            ignore("",
                    "");
            bundle.putBoolean(StringDecoder.decode(decodeBase64Truncated("")),
                    true);
            blank();
            ignore("",
                    "");
            bundle.putBoolean(StringDecoder.decode(decodeBase64Truncated("")),
                    false);
            blank();
            System.currentTimeMillis();
            bundle.putInt(StringDecoder.decode(decodeBase64Truncated("")),
                    1);
            IX5WebViewExtension extension = touchDecodingWebView.getX5WebViewExtension();
            blank();
            ignore("",
                    "");
            extension.invokeMiscMethod(StringDecoder.decode(decodeBase64Truncated("")),
                    bundle);
        }
        IX5WebViewExtension x5Extension = touchDecodingWebView.getX5WebViewExtension();
        if (x5Extension != null) {
            // Disabling fading keeps the scrollbars visible instead of hiding them after scrolling
            // stops.
            x5Extension.setScrollBarFadingEnabled(false);
        }
        // The focus requests let the page take key input, for example in form fields, without a
        // tap first.
        touchDecodingWebView.setEnabled(true);
        touchDecodingWebView.requestFocus();
        touchDecodingWebView.requestFocus(View.FOCUS_DOWN);
        touchDecodingWebView.requestFocusFromTouch();
        progressBarView.setProgress(0);
        // A maximum of 100 lets progress values be used directly as percentages.
        progressBarView.setMax(100);
        progressBarView.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBarView.setPadding(-5, 0, -5, 0);
        progressBarView.setSecondaryProgress(0);
        touchDecodingWebView.setWebViewClient(listener);
        touchDecodingWebView.setWebChromeClient(chromeClient);
        blank();
    }

    public static String blank() {
        return "";
    }

    public static void ignore(String a, String b){

    }

    /**
     * Decodes a Base64 string, takes its second segment and applies character replacements.
     * Returns the input unchanged if decoding fails.
     */
    public static String decodeBase64Truncated(String s) {
        String part;
        try {
            System.nanoTime();
            // Flag 0 is Base64.DEFAULT. Malformed input throws, and the catch block below then
            // returns the input unchanged.
            byte[] decodedBytes = Base64.decode(s, 0);
            String decodedStr = new String(decodedBytes);
            blank();
            Collections.emptySet();
            String[] splitParts = decodedStr.split("");
            Calendar.getInstance();
            // If the decoded text splits into fewer than two parts, this index throws, and that
            // case also returns the input unchanged.
            part = splitParts[1];
        } catch (Exception e) {
            blank();
            return s;
        }
        blank();
        System.nanoTime();
        blank();
        VelocityTracker.obtain();
        // Turns escaped single quotes (backslash followed by a quote) into plain quotes.
        String unescaped = part.replace("\\'", "'");
        VelocityTracker.obtain();
        blank();
        System.currentTimeMillis();
        blank();
        Locale.getDefault();
        String withNewlines = unescaped.replace("", "\n");
        blank();
        ignore("", "");
        blank();
        ignore("", "");
        String result = withNewlines.replace("", "");
        Collections.emptyList();
        blank();
        return result;
    }

    /**
     * Any running animator is stopped first. Its update listeners are removed before cancel so it
     * sends no more values to the bar. Its ProgressAnimatorListener stays attached and still gets
     * the cancel and end callbacks.
     */
    public final void animateProgress(int initial, int target, int milliseconds){
        if (progressAnimator != null){
            if (progressAnimator.isRunning()){
                progressAnimator.removeAllUpdateListeners();
                progressAnimator.cancel();
            }
        }
        // For example, animateProgress(30, 100, 500) produces ints from 30 to 100 over 500 ms. The
        // decelerate interpolator covers most of that range early and slows near 100.
        progressAnimator = ValueAnimator.ofInt(initial , target);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        progressAnimator.addListener(new ProgressAnimatorListener(1, this));
        // A negative duration makes ValueAnimator throw IllegalArgumentException.
        progressAnimator.setDuration(milliseconds);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        blank();
    }

}
