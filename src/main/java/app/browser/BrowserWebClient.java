/*
 * Decides, for the WebView it is attached to, which URLs stay in the view, which go to other apps,
 * and what runs when a page starts, finishes or fails. Each callback branches on mode and casts
 * target to match: mode 0 drives the browser activity's navigation rules and injects scripts after
 * each page load, while the other modes drive an embedded page view's progress bar and address
 * display. The JavaScript and URL prefixes used here are built by passing encoded constants
 * through decodeSegment and then StringDecoder.decode. The instance holds no state beyond its two
 * final fields, so the same client can serve every callback of its view.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Collections;
import java.util.Locale;

import app.bootstrap.StringDecoder;
import app.bootstrap.WebBrowserActivity;
import app.config.AppConfig;
import app.webview.WebPageView;

public final class BrowserWebClient extends WebViewClient {

    // 0: target is a WebBrowserActivity, any other value: target is a WebPageView
    public final int mode;
    /**
     * Cast in every callback to the type that mode implies, so a mismatched owner fails with a
     * ClassCastException on the first callback that touches it.
     */
    public final Object target;

    public BrowserWebClient(int discriminator, Object owner) {
        super();
        this.mode = discriminator;
        this.target = owner;
        placeholder();
    }

    // Base64-decodes the value, takes the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeSegment(String key) {
        String part3;
        // Any failure in this block, such as a malformed Base64 value or a decoded text with no
        // second piece, returns key unchanged.
        try {
            byte[] raw = Base64.decode(key, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String step1 = new String(raw);
            placeholder();
            logStep("", "");
            String[] halves = step1.split("");
            System.currentTimeMillis();
            part3 = halves[1];
        } catch (Exception fallback) {
            placeholder();
            return key;
        }
        placeholder();
        logStep("\\'", "\\'");
        placeholder();
        logStep("'", "'");
        // The unescaping runs outside the try, after a successful split, so its result is returned
        // as it stands.
        String step4 = part3.replace("\\'", "'");
        placeholder();
        logStep("", "");
        placeholder();
        logStep("\n", "\n");
        String step5 = step4.replace("", "\n");
        Collections.emptySet();
        placeholder();
        logStep("", "");
        placeholder();
        logStep("", "");
        String step6 = step5.replace("", "");
        SystemClock.uptimeMillis();
        placeholder();
        return step6;
    }

    public static String placeholder() {
        return "";
    }

    public static void logStep(String value, String checkpoint) {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only mode 1 routes request-based calls to the String overload below; mode 0 and any
        // other value get WebViewClient's own handling.
        switch (mode) {
            case 1: {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            default: {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1: {
                // The host is null when the page view is not attached to a browser activity, in
                // which case the start of a load updates nothing.
                WebBrowserActivity backing = ((WebPageView) target).host;

                if (backing != null) {
                    backing.setAddressAndLoad(url);
                }

                placeholder();
                return;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                placeholder();
                return;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                WebBrowserActivity activityRef = (WebBrowserActivity) target;

                // Special-scheme URLs stay in the WebView only if they contain one of the
                // configured keywords; with an empty keyword list every special-scheme URL stays.
                if (WebBrowserActivity.isSpecialScheme(activityRef, url.toLowerCase())) {
                    final String specialCheckValue = AppConfig.internalUrlKeywords;
                    final String emptyValue = "";
                    placeholder();
                    logStep("", "");

                    if (!specialCheckValue.equals(emptyValue)) {
                        String delimiter = ",";
                        placeholder();
                        logStep(",", ",");

                        String[] urlPrefixes = AppConfig.internalUrlKeywords.split(delimiter);
                        int count = urlPrefixes.length;
                        int index = 0;
                        boolean matchesPrefix = false;

                        while (index < count) {
                            String currentPrefix = urlPrefixes[index];
                            boolean containsPrefix = url.toLowerCase().contains(currentPrefix.toLowerCase());

                            if (containsPrefix) {
                                matchesPrefix = true;
                                break;
                            }

                            index++;
                        }

                        // URLs matching none of the keywords leave the WebView
                        if (!matchesPrefix) {
                            WebBrowserActivity.openInBrowserApp(activityRef.activity, url);
                            return true;
                        }
                    }

                    // Returning false lets the WebView load the URL itself.
                    return false;
                } else {
                    // URLs that are not special schemes are handed off, and the true below stops
                    // the WebView from loading them too.
                    WebBrowserActivity.openExternalUrl(activityRef, url);
                }

                return true;
            }
            default: {
                // Every break out of this block skips the hand-off to other apps and reaches the
                // in-page load at the end of this case.
                loadInPage: {
                    Uri uri;
                    boolean startsWithFirst;
                    try {
                        placeholder();
                        if (url.startsWith(StringDecoder.decode(decodeSegment("")))) {
                            break loadInPage;
                        }
                        placeholder();
                        logStep("", "");
                        if (url.startsWith(StringDecoder.decode(decodeSegment("")))) {
                            break loadInPage;
                        }
                        placeholder();
                        logStep("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInPage;
                        }
                        // The parsed Uri is kept for the Intent built further down; a URL without
                        // a scheme loads in the page instead.
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
                        placeholder();
                        logStep("", "");
                        startsWithFirst = url.startsWith(StringDecoder.decode(decodeSegment("")));
                    } catch (Exception e) {
                        // Any exception while testing prefixes, including one from decoding, also
                        // falls back to loading in the page.
                        break loadInPage;
                    }
                    placeholder();
                    Collections.emptyList();
                    // Decoded once here because it is tested twice in the chain below.
                    String secondScheme = StringDecoder.decode(decodeSegment(""));
                    try {
                        // Each level tests one more decoded prefix; a URL that matches none of
                        // them returns true, so it is consumed and nothing is loaded or started.
                        if (!startsWithFirst) {
                            placeholder();
                            logStep("", "");
                            if (!url.startsWith(StringDecoder.decode(decodeSegment("")))) {
                                placeholder();
                                logStep("", "");
                                if (!url.startsWith("")) {
                                    placeholder();
                                    Looper.getMainLooper();
                                    if (!url.startsWith(StringDecoder.decode(decodeSegment("")))) {
                                        placeholder();
                                        Locale.getDefault();
                                        if (!url.startsWith(StringDecoder.decode(decodeSegment("")))) {
                                            placeholder();
                                            SystemClock.elapsedRealtime();
                                            if (!url.startsWith(StringDecoder.decode(decodeSegment("")))) {
                                                placeholder();
                                                logStep("", "");
                                                if (!url.startsWith(StringDecoder.decode(decodeSegment("")))) {
                                                    placeholder();
                                                    Thread.currentThread();
                                                    if (!url.startsWith(StringDecoder.decode(decodeSegment("")))
                                                            && !url.startsWith(secondScheme)) {
                                                        placeholder();
                                                        logStep("", "");
                                                        if (!url.startsWith(StringDecoder.decode(decodeSegment("")))) {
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
                        url.startsWith(secondScheme);
                        placeholder();
                        logStep("", "");
                        // Hand the URL to another app through an intent
                        String action = StringDecoder.decode(decodeSegment(""));
                        // The action string is decoded at the time of the call and paired with the
                        // Uri parsed above, so the system picks which app receives the URL.
                        Intent intent = new Intent(action, uri);
                        ((WebPageView) target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // no app could take it; load it in the page instead
                    }
                }
                WebPageView pageRef = (WebPageView) target;
                // The stored progress and the bar are reset to 0 before the animation starts, so
                // the value from the previous page does not show.
                pageRef.progress = 0;
                ProgressBar progressBar = pageRef.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                pageRef.animateProgress(0, 95, 400);
                // Returning false lets the WebView load the URL after the progress bar has been
                // prepared.
                return false;
            }
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        // Both branches only call the base class.
        switch (mode) {
            case 1: {
                super.onLoadResource(view, url);
                placeholder();
                return;
            }
            default: {
                super.onLoadResource(view, url);
                placeholder();
                return;
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 1: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                placeholder();
                return;
            }
            default: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                placeholder();
                return;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1: {
                // In mode 1 the load with the certificate error is cancelled outright; other modes
                // leave it to WebViewClient's default handling.
                handler.cancel();
                placeholder();
                return;
            }
            default: {
                super.onReceivedSslError(view, handler, error);
                placeholder();
                return;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);

                WebBrowserActivity activityRef = (WebBrowserActivity) target;

                // Posts message 0 to the activity's handler 5000 ms after each page finishes; a
                // page that finishes again before then queues another message.
                activityRef.uiHandler.sendEmptyMessageDelayed(0, 5000);

                // Build.VERSION.SDK is a string, so it is parsed before it is compared with
                // JELLY_BEAN (API 16).
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activityRef.updateNavButtons();
                }

                String customJs = AppConfig.customScript;
                placeholder();

                // An empty custom script is not evaluated.
                if ("".equals(customJs)) {
                    // skip
                } else {
                    activityRef.systemWebView.evaluateJavascript(customJs, null);
                }

                // Unless it is turned off in the config, a decoded script is run on every finished
                // page, after the custom script.
                if (!AppConfig.disableInjectedScript) {
                    final String scriptKey = "";
                    final String checkpoint = "";
                    placeholder();
                    logStep(scriptKey, checkpoint);

                    String decoderOutput = decodeSegment(scriptKey);
                    String decodedScript = StringDecoder.decode(decoderOutput);
                    activityRef.systemWebView.evaluateJavascript(decodedScript, null);
                }

                WebView refWeb = activityRef.systemWebView;
                placeholder();

                VelocityTracker.obtain();

                // The last injection is built from a leading part, an optional middle part and an
                // end part and is evaluated as one script; when includeMiddleScript is false the
                // middle part is the empty string, so the leading and end parts are joined
                // directly.
                String blankDecode = decodeSegment("");
                String leadingScript = StringDecoder.decode(blankDecode);
                StringBuilder jsBuilder = new StringBuilder(leadingScript);

                String middleJs = "";
                boolean shouldInjectMiddle = AppConfig.includeMiddleScript;

                if (shouldInjectMiddle) {
                    final String mid = "";
                    final String alt = "";
                    placeholder();
                    logStep(mid, alt);

                    String midDecodeInput = decodeSegment(mid);
                    middleJs = StringDecoder.decode(midDecodeInput);
                }

                jsBuilder.append(middleJs);
                placeholder();

                String endKey = "";
                String endDecodeInput = decodeSegment(endKey);
                String endScript = StringDecoder.decode(endDecodeInput);

                jsBuilder.append(endScript);

                String finalScript = jsBuilder.toString();
                refWeb.evaluateJavascript(finalScript, null);

                placeholder();
                return;
            }
            default: {
                WebPageView pageRef = (WebPageView) target;

                // Once the page finishes, the progress bar is hidden and the web view is shown.
                pageRef.progressBar.setVisibility(View.GONE);
                pageRef.webView.setVisibility(View.VISIBLE);

                WebBrowserActivity hostRef = pageRef.host;
                if (hostRef != null) {
                    // The page title, not the URL, is passed to the host here, so the address
                    // shown after a load can differ from the one set in onPageStarted.
                    hostRef.setAddressAndLoad(view.getTitle());
                }

                super.onPageFinished(view, url);
                placeholder();
                return;
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1: {
                // Mode 1 returns null without calling the base class, so every request is left to
                // the WebView's normal loading.
                WebResourceResponse result = null;

                placeholder();

                return result;
            }
            default: {
                WebResourceResponse result = super.shouldInterceptRequest(view, url);
                placeholder();
                return result;
            }
        }
    }
}
