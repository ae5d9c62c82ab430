/*
 * Routes X5 WebView callbacks to one of two hosts chosen by mode: mode 0 treats owner as a
 * WebBrowserActivity, while other modes treat it as a WebViewController. For page finish and
 * string URL overriding, mode 0 is split from every other value; page start, SSL errors,
 * interception and request overriding split mode 1 from everything else. Mode 0 finishes a page by
 * tinting the status bar, scheduling a UI message and injecting scripts from AppConfig and decoded
 * text. For the controller, URL loads either launch an intent or restart the progress bar, and the
 * bar is hidden again when the page finishes.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.bootstrap.StringDecoder;
import app.bootstrap.WebBrowserActivity;
import app.config.AppConfig;
import app.progress.ProgressListenerBase;
import app.webview.WebViewController;

/**
 * WebViewClient shared by the browser activity (mode 0) and the embedded
 * WebView controller (any other mode).
 */
public final class BrowserWebViewClient extends WebViewClient {

    /**
     * Branch selector fixed at construction. A mode other than 0 or 1 reaches the controller casts
     * in onPageFinished and the string overload of shouldOverrideUrlLoading, but takes the super
     * paths in the callbacks that only test for mode 1.
     */
    public final int mode;
    /**
     * Cast to WebBrowserActivity or WebViewController depending on mode, so it must match the mode
     * or those casts throw ClassCastException.
     */
    public final Object owner;

    /**
     * No check ties mode to the owner's type; a mismatch only shows up later, as a
     * ClassCastException inside a callback.
     */
    public BrowserWebViewClient(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        emptyString();
    }

    public static void ignore(String a, String b) {
        // Intentionally empty
    }

    /** Decodes a Base64 payload, takes its second segment and unescapes it. */
    public static String decodeBase64Text(String encoded) {
        String text;
        // Any failure while decoding or splitting returns the input unchanged, so callers always
        // get a non-null string when given one.
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into
            // returning the original text.
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            // Bytes become text with the platform default charset.
            String decoded = new String(decodedBytes);
            emptyString();
            // If the split yields fewer than two elements, the index throws and the catch returns
            // the original input.
            text = decoded.split("")[1];
        } catch (Exception e) {
            emptyString();
            return encoded;
        }
        Collections.emptySet();
        emptyString();
        ignore("\\'", "\\'");
        emptyString();
        // Unescapes quotes: the characters backslash and quote become a single quote, so it\'s
        // becomes it's.
        String text2 = text.replace("\\'", "'");
        Executors.defaultThreadFactory();
        emptyString();
        ignore("", "");
        emptyString();
        System.currentTimeMillis();
        String text3 = text2.replace("", "\n");
        Thread.yield();
        emptyString();
        ignore("", "");
        emptyString();
        ignore("", "");
        String text4 = text3.replace("", "");
        emptyString();
        return text4;
    }

    /** Returns an empty string. */
    public static String emptyString() {
        return "";
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {

        // Both branches call super, so mode has no effect on resource loading.
        switch (mode) {
            default:
                super.onLoadResource(webView, url);
                emptyString();
                return;
            case 1:
                super.onLoadResource(webView, url);
                emptyString();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {

        switch (mode) {
            case 0:
                super.onPageFinished(webView, url);
                // An empty configured status bar colour means the colour is sampled from the
                // rendered page instead.
                String pageColor = AppConfig.statusBarColor;
                emptyString();
                System.nanoTime();
                String extraScript = "";
                if ("".equals(pageColor)) {
                    // The drawing cache can be null, so the pixel at (100, 3) is read only when a
                    // bitmap exists. Bitmap.getPixel throws if the bitmap is narrower than 101 or
                    // shorter than 4 pixels.
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        ProgressListenerBase.setStatusBarColor((WebBrowserActivity) this.owner,
                                drawingCache.getPixel(100, 3));
                    }
                }
                WebBrowserActivity webBrowserActivity = (WebBrowserActivity) this.owner;
                // Message what 0 is posted to the activity's uiHandler with a 5000 ms delay, so it
                // runs five seconds after each finished page.
                webBrowserActivity.uiHandler.sendEmptyMessageDelayed(0,
                        5000L);
                // Build.VERSION.SDK is the API level as a string; it is parsed so the nav button
                // update runs only on API 16 and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    webBrowserActivity.updateNavButtons();
                }
                // A user script from config runs first, and its result is discarded because the
                // callback is null.
                if (!"".equals(AppConfig.customScript)) {
                    webBrowserActivity.x5WebView.evaluateJavascript(AppConfig.customScript, null);
                }
                // The built-in script runs only when the config flag does not disable it. It is
                // decoded through decodeBase64Text and then StringDecoder.
                if (!AppConfig.disableInjectedScript) {
                    WebView scriptView = webBrowserActivity.x5WebView;
                    emptyString();
                    TimeUnit.values();
                    scriptView.evaluateJavascript(StringDecoder.decode(
                            decodeBase64Text("")),
                            null);
                }
                WebView pageView = webBrowserActivity.x5WebView;
                emptyString();
                VelocityTracker.obtain();
                // The final script is prefix + optional middle + suffix, sent in one
                // evaluateJavascript call. With includeMiddleScript false, extraScript stays empty
                // and the call gets prefix + suffix.
                StringBuilder sb = new StringBuilder(StringDecoder.decode(
                        decodeBase64Text("")));
                if (AppConfig.includeMiddleScript) {
                    emptyString();
                    Collections.emptyList();
                    extraScript = StringDecoder.decode(
                            decodeBase64Text(""));
                }
                sb.append(extraScript);
                emptyString();
                Collections.emptySet();
                String script = sb.append(StringDecoder.decode(
                                decodeBase64Text("")))
                        .toString();
                pageView.evaluateJavascript(script, null);
                emptyString();
                return;
            default:
                // Controller path: the progress bar shown by shouldOverrideUrlLoading is hidden
                // and the WebView revealed before super runs.
                WebViewController webViewController = (WebViewController) this.owner;
                webViewController.progressBar.setVisibility(View.GONE);
                webViewController.webView.setVisibility(View.VISIBLE);
                WebBrowserActivity host = webViewController.owner;
                // The controller may have no host activity, in which case the title is not
                // forwarded.
                if (host != null) {
                    host.setAddressAndLoad(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                emptyString();
                return;
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {

        switch (mode) {
            default:
                super.onPageStarted(webView, url, bitmap);
                emptyString();
                return;
            case 1:
                // Mode 1 only forwards the starting URL to the host activity and does not call
                // super.
                WebBrowserActivity webBrowserActivity = ((WebViewController) this.owner).owner;
                if (webBrowserActivity != null) {
                    webBrowserActivity.setAddressAndLoad(url);
                }
                emptyString();
                return;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

        switch (mode) {
            // Both branches defer to super, so errors are handled the same in every mode.
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                return;
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                return;
        }
    }


    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

        switch (mode) {
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                emptyString();
                return;
            // Mode 1 cancels every SSL error, so pages with certificate problems stop loading
            // instead of proceeding.
            case 1:
                sslErrorHandler.cancel();
                emptyString();
                return;
        }
    }


    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

        switch (mode) {
            default:
                WebResourceResponse response = super.shouldInterceptRequest(webView,
                        url);
                emptyString();
                return response;
            // Returning null lets the WebView fetch every resource itself in mode 1.
            case 1:
                emptyString();
                return null;
        }
    }


    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {

        switch (mode) {
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            // Mode 1 converts the request URL to a string and reuses the string overload, so both
            // entry points share one decision path.
            case 1:
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
        }
    }


    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean handled;
        switch (mode) {
            case 0:
                // Mode 0 returns true (WebView does not load) except when isSpecialScheme is true
                // and the URL may stay inside. When isSpecialScheme is false, the URL goes to
                // openExternalUrl.
                WebBrowserActivity webBrowserActivity = (WebBrowserActivity) this.owner;
                boolean isSpecial = WebBrowserActivity.isSpecialScheme(webBrowserActivity,
                        url.toLowerCase());
                handled = true;
                if (isSpecial) {
                    emptyString();
                    if (!AppConfig.internalUrlKeywords.equals("")) {
                        emptyString();
                        ViewConfiguration.getPressedStateDuration();
                        // Entries are not trimmed, so a space after a comma becomes part of that
                        // keyword. An empty entry between two commas matches every URL, because
                        // contains of an empty string is true.
                        String[] keywords = AppConfig.internalUrlKeywords.split(",");
                        int length = keywords.length;
                        int i = 0;
                        boolean matched = false;
                        // Linear scan that stops at the first keyword contained in the lower-cased
                        // URL; matching ignores case on both sides.
                        while (true) {
                            if (i >= length) {
                                break;
                            } else if (url.toLowerCase()
                                    .contains(keywords[i].toLowerCase())) {
                                matched = true;
                                break;
                            } else {
                                i++;
                            }
                        }
                        if (!matched) {
                            WebBrowserActivity.openInBrowserApp(webBrowserActivity.activity,
                                    url);
                            return handled;
                        }
                    }
                    handled = false;
                } else {
                    WebBrowserActivity.openExternalUrl(webBrowserActivity, url);
                }
                return handled;
            default:
                // Each break out of this block skips intent launching and falls through to loading
                // the URL in the WebView with a fresh progress bar.
                loadInWebView:
                {
                    Uri uri;
                    boolean matchesFirstScheme;
                    // Exceptions during the prefix checks or URI parsing also fall back to loading
                    // in the WebView.
                    try {
                        emptyString();
                        Parcel.obtain();
                        if (url.startsWith(StringDecoder.decode(decodeBase64Text("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        ignore("", "");
                        if (url.startsWith(StringDecoder.decode(decodeBase64Text("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        Runtime.getRuntime();
                        // URLs starting with ftp load in the WebView.
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        uri = Uri.parse(url);
                        // A URL that parses without a scheme is loaded in the WebView rather than
                        // handed to an intent.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }
                        emptyString();
                        VelocityTracker.obtain();
                        matchesFirstScheme = url.startsWith(StringDecoder.decode(
                                decodeBase64Text("")));
                    } catch (Exception e) {
                        break loadInWebView;
                    }
                    emptyString();
                    Parcel.obtain();
                    String lastScheme = StringDecoder.decode(decodeBase64Text(""));
                    try {
                        // Each prefix that does not match moves on to the next check. A URL
                        // matching none of them is consumed by returning true with nothing loaded,
                        // while a match anywhere drops out of the chain to the intent launch
                        // below.
                        if (!matchesFirstScheme) {
                            emptyString();
                            Looper.getMainLooper();
                            if (!url.startsWith(StringDecoder.decode(decodeBase64Text("")))) {
                                emptyString();
                                ignore("", "");
                                if (!url.startsWith("")) {
                                    emptyString();
                                    ignore("", "");
                                    if (!url.startsWith(StringDecoder.decode(decodeBase64Text("")))) {
                                        emptyString();
                                        ignore("", "");
                                        if (!url.startsWith(StringDecoder.decode(decodeBase64Text("")))) {
                                            emptyString();
                                            ignore("", "");
                                            if (!url.startsWith(StringDecoder.decode(decodeBase64Text("")))) {
                                                emptyString();
                                                Collections.emptyList();
                                                if (!url.startsWith(StringDecoder.decode(decodeBase64Text("")))) {
                                                    emptyString();
                                                    ignore("", "");
                                                    if (!url.startsWith(StringDecoder.decode(decodeBase64Text("")))
                                                            && !url.startsWith(lastScheme)) {
                                                        emptyString();
                                                        if (!url.startsWith(StringDecoder.decode(decodeBase64Text("")))) {
                                                            // unknown scheme: consume the URL without loading it
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(lastScheme);
                        emptyString();
                        ignore("", "");
                        String action = StringDecoder.decode(
                                decodeBase64Text(
                                        ""));
                        // The decoded action and parsed URI form the intent, started from the
                        // controller's context. Returning true stops the WebView from also loading
                        // the URL.
                        Intent intent = new Intent(action, uri);
                        WebViewController webViewController = (WebViewController) this.owner;
                        webViewController.context.startActivity(intent);
                        // If startActivity throws, for example when no activity handles the
                        // intent, the catch falls through to loading the URL in the WebView.
                        return true;
                    } catch (Exception e) {
                        // fall back to loading the URL in the WebView
                    }
                }
                // Restarts progress from 0, shows the bar and animates it from 0 to 95 with 400 as
                // the last argument. onPageFinished hides the bar again.
                WebViewController webViewController = (WebViewController) this.owner;
                webViewController.progressValue = 0;
                webViewController.progressBar.setProgress(0);
                webViewController.progressBar.setVisibility(View.VISIBLE);
                webViewController.animateProgress(0, 95, 400);
                // False tells the WebView to load the URL itself.
                return false;
        }
    }
}
