/*
 * Configures a TouchWebView for the browser activity: registers a JavaScript bridge, applies a
 * stored text zoom, sets JavaScript, storage, cache, zoom and user-agent options, styles the
 * progress bar, and installs the page and chrome clients. The instance is handed to the bridge,
 * chrome handler and web client, which reach its views and fields through it. animateProgress
 * drives progress through one reusable ValueAnimator.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.bootstrap.AppBootstrap;
import app.bootstrap.StringDecoder;
import app.bootstrap.WebBrowserActivity;
import app.webview.touch.TouchWebView;
import app.browser.BrowserWebClient;
import app.config.AppConfig;
import app.progress.ProgressListenerBase;

public final class WebPageView {
    public View loadingView;
    public final WebBrowserActivity host;
    public final TouchWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;
    public View fullscreenView;
    public int progress = 0;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Holds the latest animation; animateProgress cancels a running one before replacing it.
     */
    public ValueAnimator progressAnimator;

    public static void logDebug(String a, String b) {}

    public static String marker() { return "qix88dhgfr5n1k2et3muyu7p6asoilgz25zhxcl2hf0vpg"; }

    public WebPageView(WebBrowserActivity host,
                       TouchWebView webView,
                       ProgressBar progressBar,
                       WebBrowserActivity context) {
        super();
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();

        // The clients get this instance now but are only installed at the end, after every setting
        // is applied.
        BrowserWebClient webClient = new BrowserWebClient(1, this);
        WebChromeHandler chromeHandler = new WebChromeHandler(this);

        //Bundle split decode
        String jsBridgeInterfaceName = StringDecoder.decode(decodeString("YWLEiceYx5zEiXhhdkhsc1NEeDVSbXhJTnFZWFpoWDI5aWFzZVVac1NEWnNlV3hJTT3HmMecxInun4hjxIs="));
        //Instantiate Native Javascript bridge
        JsBridge bridge = new JsBridge(this);
        //Set interface
        webView.addJavascriptInterface(bridge, jsBridgeInterfaceName);

        //Network images are never blocked
        this.settings.setBlockNetworkImage(false);

        //Set text zoom
        Context mContext = AppBootstrap.context;
        // AppBootstrap.context must already be set; otherwise construction stops here, before the
        // bridge's settings work continues and before any preference is read.
        if (mContext == null) {
            throw new IllegalStateException();
        }
        int textSize = ProgressListenerBase.textSize;
        SharedPreferences preferences = AppConfig.preferences;
        marker();
        // The preferences file spn is opened lazily in multi-process mode and shared through
        // AppConfig.
        if (preferences == null) {
            //Set preferences data
            AppConfig.preferences = mContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        //Preferences data
        preferences = AppConfig.preferences;
        //Set text size
        textSize = preferences.getInt("ts", textSize);
        ProgressListenerBase.textSize = textSize;
        // The zoom stored under key ts defaults to the current ProgressListenerBase.textSize;
        // values below 50 reset to 100 and are written back, e.g. stored 30 becomes 100 while
        // stored 120 is used as is.
        if (textSize < 50) {
            textSize = 100;
            ProgressListenerBase.textSize = textSize;
            Context pContext = AppBootstrap.context;
            if (pContext == null) {
                throw new IllegalStateException();
            }
            int size = ProgressListenerBase.textSize;
            if(AppConfig.preferences ==null){
                AppConfig.preferences = pContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the corrected value is saved before the zoom is
            // applied.
            AppConfig.preferences.edit().putInt("ts", size).commit();

        }
        textSize = ProgressListenerBase.textSize;
        // setTextZoom takes a percentage, so 100 means the default text size.
        this.settings.setTextZoom(textSize);

        //Configure webview settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //Set support zoom to false
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);

        String ua = AppConfig.userAgent;

        //Set custom user-agent
        if (!"".equals(ua)) {
            // An empty configured user agent leaves the web view's default in place.
            webSettings.setUserAgentString(AppConfig.userAgent);
        }

        //Set webview cache mode
        int mode;
        boolean cacheEnabled = AppConfig.cacheEnabled;
        // LOAD_DEFAULT lets the web view use its cache normally, while LOAD_NO_CACHE always loads
        // from the network.
        if (cacheEnabled) {
            webView.getContext();
            mode = WebSettings.LOAD_DEFAULT;
        } else {
            mode = WebSettings.LOAD_NO_CACHE;
        }
        webSettings.setCacheMode(mode);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // getDir creates the named app directory if it is missing; the returned path is not kept.
        webView.getContext().getApplicationContext().getDir(StringDecoder.decode(decodeString("YsecxIvHmMecxIl4NXJIbU1TRng1Um14SU5qWVdOb1pjZVVac1NEWmNPNnhJVT3HmMecxIljw7zEjQ==")), Context.MODE_MULTI_PROCESS).getPath();
        // Database storage goes into a separate app directory whose name is decoded at runtime.
        webSettings.setDatabasePath(webView.getContext().getDir(StringDecoder.decode(decodeString("ZMO6xI3HmMecxIlZOE82eElmSGxHYkVnMlJoZEdGaVlYTmx4NVJteElQSGxPNmZpTVNIx5jHnMSJx5zHlMSP")), Context.MODE_MULTI_PROCESS).getPath());
        // Pages loaded over HTTPS may not load HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding( -5 , 0 , -5 , 0 );
        progressBar.setSecondaryProgress( 0 );
        //Configuring clients
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeHandler);
        marker();
    }

    /**
     * Same scheme as the bridge's decoder with a different delimiter: Base64-decode, keep the
     * second piece, unescape, and return the input unchanged on any failure.
     */
    public static String decodeString(String encoded_str) {
        try {
            byte[] bytes = android.util.Base64.decode(encoded_str, android.util.Base64.DEFAULT);
            String[] in_arr = new String(bytes).split("\u01d8\u01dc\u0109");
            encoded_str = in_arr[1].replace("\\'","'").replace("\\n","\n").replace("\\r","");
        } catch (Exception e){
            // Not in the encoded format; the input is returned unchanged
        }
        return encoded_str;
    }
    public final void animateProgress(int from, int to, int duration) {
        // Update listeners are removed before cancel so the old animation pushes no more values;
        // its animator listener still receives the cancel.
        if (this.progressAnimator != null && progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        // A fresh animator per call; e.g. animateProgress(96, 100, 100) steps integers 96 to 100
        // over 100 ms, slowing near the end under the decelerate interpolator.
        this.progressAnimator = ValueAnimator.ofInt(from, to);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        marker();
    }
}
