/*
 * Hosts a browser-style screen that shows web content in one of two web view types, picked by the
 * runtime type of currentView, and manages the toolbar, splash, dialogs, permissions and file
 * picking around it. onCreate reads AppConfig and ConfigStore to set window flags, orientation,
 * layout and listeners, runs the notice, update and expiry checks, and registers with EventBus so
 * message() can later load URLs or restart the countdown. Navigation methods branch on whether
 * currentView is a DecodingWebView and delegate to x5WebView or to systemWebView, so the matching
 * field must be set whenever currentView is. File chooser results go from onActivityResult to
 * handleFileChooserResult or cancelFileCallbacks, and both hand the Uris to the pending callback
 * and then clear it so it fires at most once. Many string literals are produced at runtime by
 * passing decodeText output through StringDecoder.decode.
 */
package app.bootstrap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.browser.ActionClickListener;
import app.browser.ChooserClickListener;
import app.browser.DialogCancelListener;
import app.browser.MessageDialog;
import app.browser.PageCountdownTimer;
import app.browser.SearchKeyListener;
import app.browser.ToolbarClickListener;

import app.task.AddressTextWatcher;
import app.task.FocusChangeListener;
import app.task.TaskRunner;
import app.task.TouchListener;

import app.webview.CancelListener;

import app.webview.decode.DecodingWebView;
import app.webview.touch.TouchDecodingWebView;
import app.webview.touch.TouchWebView;

import app.webview2.AnalyticsEvent;
import app.webview2.AppUtils;
import app.webview2.ConfigStore;
import app.webview2.DialogConfirmListener;
import app.webview2.UpdateCancelListener;
import app.webview2.UpdateTask;

import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import app.cache.CacheConfig;

import app.dialog.AppDialog;
import app.dialog.DialogBuilder;
import app.dialog.DialogParams;
import app.dialog.MessageHandler;

import app.compat.ActivityHelper;

import app.progress.ProgressListenerBase;

import app.runner.InitRunnable;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.window.WindowCompat;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

import app.main.R;

public class WebBrowserActivity extends Activity {
    public WebView webView;
    public ViewGroup splashLayout;
    public LinearLayout loadingLayout;
    public TextView hintView;

    public FrameLayout offlineContainer;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton homeButton;
    public ImageButton shareButton;
    public ImageView logoView;
    public EditText addressBar;
    public ImageButton searchButton;
    /**
     * Used whenever currentView is not a DecodingWebView; loadUrl, back handling, button updates
     * and onDestroy all reach it through that type test.
     */
    public TouchWebView systemWebView;
    /**
     * Used whenever currentView is a DecodingWebView; it must hold the same view that currentView
     * points to, or the type branch calls the wrong object.
     */
    public TouchDecodingWebView x5WebView;
    /**
     * The view that the instanceof tests branch on; while it is null, loadUrl returns without
     * loading and onNewIntent ignores incoming links.
     */
    public ViewGroup currentView;
    /**
     * Set in onCreate only when the launching intent carries an http or https address; when
     * present, loadDefaultUrl loads it instead of the configured home URL.
     */
    public URL startUrl;
    public FrameLayout progressContainer;
    public final Handler mainHandler = AppBootstrap.mainHandler;
    public PopupWindow popupMenu;
    /**
     * Each entry is computed once, at class initialization, through the same two-step decoding
     * used throughout this class.
     */
    public static final String[] stringTable = {
            StringDecoder.decode(decodeText("")),
            StringDecoder.decode(decodeText(""))
    };

    /**
     * Base64-decodes the input with the platform decoder, builds a String from the bytes in the
     * default charset, splits it, and returns the second piece after turning escaped single quotes
     * into plain ones and applying further character replacements. Any exception, such as invalid
     * Base64 or a split yielding fewer than two pieces, is caught and the original input is
     * returned, so a non-null input always gives a non-null result.
     */
    public static String decodeText(String input) {
        try {
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            String decodedString = new String(decoded);
            String[] parts = decodedString.split("");
            return parts[1].replace("\\'", "'").replace("", "\n").replace("", "");
        } catch (Exception e) {
            return input;
        }
    }

    /**
     * Bound to this activity; onCreate queues message 1 after 10 ms, and onDestroy removes every
     * pending message so none runs against a destroyed activity.
     */
    public final MessageHandler uiHandler = new MessageHandler(this);
    /**
     * Handed to the pending file callback when request code 11 returns RESULT_OK in
     * onActivityResult.
     */
    public Uri cameraUri;
    /**
     * Written by checkStoragePermission and by onRequestPermissionsResult for request code 1, so
     * it holds the latest known answer rather than a live check.
     */
    public boolean hasStoragePermission = false;
    /**
     * Single-Uri callback used only with the DecodingWebView; it is set to null after each
     * delivery so the same callback never receives two answers.
     */
    public ValueCallback uriCallback;
    /**
     * Array callback used only with the DecodingWebView; onActivityResult prefers it over
     * uriCallback when both are pending.
     */
    public ValueCallback uriArrayCallback;
    /**
     * Static, so the double-press timing in handleExitRequest is shared by every instance of this
     * activity; zero means no earlier press.
     */
    public static long lastBackPressTime = 0L;
    /**
     * Self-reference assigned at the start of onCreate; handleExitRequest and setFullScreen
     * dereference it, so they must not run before onCreate.
     */
    public WebBrowserActivity activity;

    public static void ignore(String first, String second) {
    }

    public static String empty() {
        return "";
    }

    /**
     * EventBus delivers these on the main thread, so loading and timer start touch views directly.
     * Code 33221 casts event.data to String, so any other payload type raises ClassCastException;
     * code 332341 starts a 1500 ms countdown ticking every 500 ms in mode 1, shorter than the
     * 3000/1000 mode 0 timer started in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(AnalyticsEvent event) {
        if (event.code == 33221) {
            loadUrl((String) event.data);
        }
        if (event.code == 332341) {
            new PageCountdownTimer(this, 1500L, 500L, 1).start();
        }
    }

    /**
     * Holds at most one storage-permission dialog; checkStoragePermission dismisses and drops any
     * earlier one before building a new one.
     */
    public AppDialog permissionDialog;
    public TextView titleText;
    public Button leftMenuButton;
    public Button centerMenuButton;
    public Button rightMenuButton;
    public View bottomLayout;

    /**
     * The text is shown in the address bar first, then tested against four substrings in order;
     * the first match loads its fixed address and later tests are skipped. If nothing matches,
     * only the address bar text changes and no page is loaded.
     */
    public final void setAddressAndLoad(String addressOrKeyword) {
        addressBar.setText(addressOrKeyword);
        if (addressOrKeyword.contains(StringDecoder.decode(decodeText("")))) {
            loadUrl(StringDecoder.decode(decodeText("")));
        } else if (addressOrKeyword.contains(StringDecoder.decode(decodeText("")))) {
            loadUrl(StringDecoder.decode(decodeText("")));
        } else if (addressOrKeyword.contains(StringDecoder.decode(decodeText("")))) {
            loadUrl(StringDecoder.decode(decodeText("")));
        } else if (addressOrKeyword.contains(StringDecoder.decode(decodeText("")))) {
            loadUrl(StringDecoder.decode(decodeText("")));
        }
    }

    /**
     * Reuses this activity for later launches: only intents with http or https data are loaded,
     * and only once a web view exists; any other data is ignored.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        if (intent != null && currentView != null && intent.getData() != null) {
            String urlText = intent.getData().toString();
            if (isWebUrl(urlText)) {
                loadUrl(urlText);
            }
        }
    }

    private static boolean isWebUrl(String urlText) {
        String scheme = Uri.parse(urlText).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Pending handler messages are removed and the EventBus subscription dropped before the web
     * view is destroyed, so no queued work or event reaches a dead view.
     */
    @Override
    public final void onDestroy() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        if (currentView != null) {
            if (currentView instanceof DecodingWebView) {
                x5WebView.destroy();
            } else {
                systemWebView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onBackPressed() {
        // A null currentView fails the instanceof test and falls to the else branch, where the
        // null check sends it straight to handleExitRequest without touching systemWebView.
        if (currentView instanceof DecodingWebView) {
            if (currentView != null && x5WebView.canGoBack()) {
                x5WebView.goBack();
            } else {
                handleExitRequest();
            }
        } else {
            if (currentView != null && systemWebView.canGoBack()) {
                systemWebView.goBack();
            } else {
                handleExitRequest();
            }
        }
    }

    /**
     * Only a back key pressed while AppBootstrap.inFullScreen is set is intercepted: the flag is
     * cleared, the configured orientation and full-screen state are restored, and with
     * backNavigation enabled the page history is stepped back and the key consumed. Every other
     * key, and back with no history, goes to the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && AppBootstrap.inFullScreen) {
            AppBootstrap.inFullScreen = false;
            if (!"".equals(AppConfig.screenOrientation)) {
                setRequestedOrientation(decodeText("").equals(AppConfig.screenOrientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setFullScreen(AppConfig.fullScreen);
            if (AppConfig.backNavigation) {
                if (currentView instanceof DecodingWebView) {
                    if (currentView != null && x5WebView.canGoBack()) {
                        x5WebView.goBack();
                        // Build.VERSION.SDK is the API level as text, so it is parsed before
                        // comparing; the buttons are refreshed only from API 16 onward.
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                }
                if (currentView != null && systemWebView.canGoBack()) {
                    systemWebView.goBack();
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                        updateNavButtons();
                    }
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs only when the X5 extension object exists; it builds a Bundle with two boolean flags and
     * the integer 2 and passes it to invokeMiscMethod under a decoded method name.
     */
    public final void enableX5Features() {
        if (x5WebView != null && x5WebView.getX5WebViewExtension() != null) {
            Bundle settings = new Bundle();
            settings.putBoolean(StringDecoder.decode(decodeText("")), true);
            settings.putBoolean(StringDecoder.decode(decodeText("")), false);
            settings.putInt(StringDecoder.decode(decodeText("")), 2);
            x5WebView.getX5WebViewExtension().invokeMiscMethod(StringDecoder.decode(decodeText("")), settings);
        }
    }

    /**
     * Two exit modes. Without exitConfirm, two back presses within 2000 ms close the app: a press
     * at 10000 ms shows the toast and records 10000, a press at 11500 ms (gap 1500) finishes,
     * while a press at 12500 ms (gap 2500) only shows the toast again and resets the time. With
     * exitConfirm, a dialog is shown whose buttons route to ChooserClickListener modes 5 and 4.
     */
    public final void handleExitRequest() {
        if (!AppConfig.exitConfirm) {
            // a second back press within two seconds closes the app
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                Toast.makeText(getApplicationContext(), getString(R.string.b3), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // Ends the whole process right after finish, so other activities and background
                // threads of the app stop as well.
                System.exit(0);
            }
            return;
        }
        MessageDialog dialog = new MessageDialog(this);
        dialog.message = activity.getString(R.string.b6);
        dialog.htmlMessage = getString(R.string.an);
        String positiveText = activity.getString(R.string.ak);
        ChooserClickListener positiveListener = new ChooserClickListener(this, 5);
        dialog.positiveText = positiveText;
        dialog.positiveListener = positiveListener;
        String negativeText = getString(R.string.az);
        ChooserClickListener negativeListener = new ChooserClickListener(this, 4);
        dialog.negativeText = negativeText;
        dialog.negativeListener = negativeListener;
        dialog.show();
    }

    /**
     * AppConfig.prepare runs before the dialog is built; the three string resources become list
     * items, a tap on any of them goes to ChooserClickListener mode 3, and dismissing without a
     * choice goes to DialogCancelListener.
     */
    public final void showMenuDialog() {
        AppConfig.prepare(WebBrowserActivity.this);
        String[] items = new String[]{getString(R.string.ag), getString(R.string.at), getString(R.string.ae)};
        DialogBuilder builder = new DialogBuilder(WebBrowserActivity.this);
        ChooserClickListener listener = new ChooserClickListener(WebBrowserActivity.this, 3);
        DialogParams params = builder.params;
        params.items = items;
        params.itemClickListener = listener;
        params.cancelListener = new DialogCancelListener(WebBrowserActivity.this);
        builder.create().show();
    }

    /**
     * Progress is reported on a 0 to 100 scale; if the custom drawable cannot be loaded the
     * exception is swallowed and the default look stays.
     */
    public final void initProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.dn);
        progressBar.setMax(100);
        try {
            progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.cm));
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the address begins with any of four decoded prefixes, checked in order
     * with short-circuit evaluation.
     */
    public static boolean isSpecialScheme(WebBrowserActivity activity, String url) {
        return url.startsWith(StringDecoder.decode(decodeText("")))
                || url.startsWith(StringDecoder.decode(decodeText("")))
                || url.startsWith(StringDecoder.decode(decodeText("")))
                || url.startsWith(StringDecoder.decode(decodeText("")));
    }

    /**
     * Parses the address as an intent: URI, then adds CATEGORY_BROWSABLE and clears the component
     * and selector so it is resolved only by implicit matching. If no activity resolves it, a
     * fallback intent is built from the raw address with one of two actions chosen by a substring
     * test. Any failure, including no activity to start, is logged and nothing is launched.
     */
    public static void openExternalUrl(WebBrowserActivity activity, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                if (url.contains(StringDecoder.decode(decodeText("")))) {
                    String action = StringDecoder.decode(decodeText(""));
                    intent = new Intent(action);
                    Uri data = Uri.parse(url);
                    intent.setData(data);
                } else {
                    String action = StringDecoder.decode(decodeText(""));
                    Uri data = Uri.parse(url);
                    intent = new Intent(action, data);
                }
            }
            activity.startActivity(intent);
        } catch (Exception ignored) {
            Log.e("==", ignored.getMessage());
        }
    }

    /**
     * Lists activities matching a decoded action and category, lowercases each app label with
     * Locale.ROOT and launches the first whose label contains any of three substrings, targeting
     * that activity explicitly. Without such a match it shows a system chooser, and only if some
     * activity can handle the address; otherwise nothing happens.
     */
    public static void openInBrowserApp(WebBrowserActivity activity, String url) {
        PackageManager pm = activity.getPackageManager();
        String action = StringDecoder.decode(decodeText(""));
        Intent webIntent = new Intent(action, null);
        String category = StringDecoder.decode(decodeText(""));
        webIntent.addCategory(category);
        List<ResolveInfo> list = pm.queryIntentActivities(webIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String mainAction = StringDecoder.decode(decodeText(""));
        if (list != null && list.size() > 0) {
            for (ResolveInfo ri : list) {
                String pn = pm.getApplicationLabel(ri.activityInfo.applicationInfo).toString().toLowerCase(Locale.ROOT);
                if (pn.contains(StringDecoder.decode(decodeText("")))
                        || pn.contains(StringDecoder.decode(decodeText("")))
                        || pn.contains(StringDecoder.decode(decodeText("")))) {
                    Intent in = new Intent();
                    in.setAction(mainAction);
                    in.setData(Uri.parse(url));
                    ActivityInfo aInfo = ri.activityInfo;
                    in.setClassName(aInfo.packageName, aInfo.name);
                    activity.startActivity(in);
                    return;
                }
            }
        }
        Intent in = new Intent();
        in.setAction(mainAction);
        in.setData(Uri.parse(url));
        if (in.resolveActivity(activity.getPackageManager()) != null) {
            in.resolveActivity(activity.getPackageManager());
            activity.startActivity(Intent.createChooser(in, activity.getString(R.string.aj)));
        }
    }

    /**
     * 主页
     */
    public final void loadDefaultUrl() {
        // The configured home address may hold several addresses separated by commas.
        currentUrl = AppConfig.homeUrl;
        /* 有多个网址 则随机选取一个 */
        if (currentUrl.contains(",")) {
            // For "a,b,c" the array has three entries and nextInt(3) returns 0 to 2; trailing
            // empty segments are dropped by split, so "a,," yields only "a".
            String[] arr = currentUrl.split(",");
            int nextInt = new Random().nextInt(arr.length);
            currentUrl = arr[nextInt];
        }
        StringBuilder urlBuilder = new StringBuilder().append(currentUrl);
        String separator = "?";
        if (currentUrl.contains("?")) {
            separator = "&";
        }
        // Appends a fixed parameter fragment; the device identifier computed below becomes its
        // value at the end of this method.
        urlBuilder.append(separator).append(StringDecoder.decode(decodeText("")));

        // device id built from a secure setting, the package name and the serial
        String uid = Settings.Secure.getString(getContentResolver(), StringDecoder.decode(decodeText(""))) + getPackageName() + Build.SERIAL;
        try {
            // Uses the digest algorithm named by the literal; if it is unavailable, the catch
            // leaves uid as the raw concatenated identifier, neither hashed nor shortened.
            MessageDigest mdInst = MessageDigest.getInstance("");
            byte[] md = mdInst.digest(uid.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < md.length; i++) {
                /* parses each byte in 'md' to a hex value then attaches to sb */
                int c = md[i] & 0xFF;
                /* if the current hex is only 1 digit, i.e.: '0', add a preceding zero to keep a 2 digit format */
                if (Integer.toHexString(c).length() < 2) {
                    sb.append(0);
                }
                /* add the newly converted hex value */
                sb.append(Integer.toHexString(c));
            }
            // Keeps the first ten hex characters, which are the first five digest bytes; for
            // example bytes 0x0a, 0xff, 0x03, 0x10, 0x7c give "0aff03107c".
            uid = sb.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // currentUrl always holds this built address, even when startUrl is the one actually
        // loaded below.
        currentUrl = urlBuilder.append(uid).toString();
        // The loading overlay is shown before the load and the splash hidden after it, so the user
        // sees the overlay rather than the splash while the page starts.
        loadingLayout.setVisibility(View.VISIBLE);
        loadUrl(startUrl == null ? currentUrl : startUrl.toString());
        splashLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing while no web view is set; any exception from the load is swallowed, and focus
     * is requested afterwards so key input goes to the page.
     */
    public final void loadUrl(String urlText) {
        try {
            if (currentView == null) {
                return;
            }
            if (currentView instanceof DecodingWebView) {
                x5WebView.loadUrl(urlText);
            } else {
                systemWebView.loadUrl(urlText);
            }
            currentView.requestFocus();
        } catch (Exception e) {
        }
    }

    /**
     * Pending chooser callback for the system web view; cleared after every delivery so each
     * chooser request is answered once.
     */
    public android.webkit.ValueCallback fileCallback;

    /**
     * Acts only on request code 10000 with a pending callback. With RESULT_OK and an intent,
     * ClipData items fill a Uri array, but a non-null data string then replaces that array with a
     * single Uri. Cancellation or a missing intent leaves results null, which the web view takes
     * as no file chosen; the callback is cleared in every handled case.
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        if (currentView instanceof DecodingWebView) {
            if (requestCode != 10000 || uriArrayCallback == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            uriArrayCallback.onReceiveValue(results);
            uriArrayCallback = null;
        } else {
            if (requestCode != 10000 || fileCallback == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            fileCallback.onReceiveValue(results);
            fileCallback = null;
        }
    }

    /**
     * Alpha 0xFF (255) is fully opaque for an available step, while 0x78 (120, about 47 percent)
     * dims a back or forward button that has no history.
     */
    public final void updateNavButtons() {
        if (currentView instanceof DecodingWebView) {
            if (x5WebView.canGoBack()) {
                backButton.setAlpha(0xFF);
            } else {
                backButton.setAlpha(0x78);
            }
            if (!x5WebView.canGoForward()) {
                forwardButton.setAlpha(0x78);
            } else {
                forwardButton.setAlpha(0xFF);
            }
        } else {
            if (systemWebView.canGoBack()) {
                backButton.setAlpha(0xFF);
            } else {
                backButton.setAlpha(0x78);
            }
            if (!systemWebView.canGoForward()) {
                forwardButton.setAlpha(0x78);
            } else {
                forwardButton.setAlpha(0xFF);
            }
        }
    }

    /**
     * Returns whether the link was handled. If external links are disabled, it shows a message and
     * returns false. A first prefix match shows a message and, on a second prefix match, posts a
     * built string to currentView through TaskRunner mode 7, returning true either way. Other
     * addresses are probed with a GET request, and only after the header checks pass is
     * InitRunnable mode 3 run.
     */
    public final boolean openLink(Activity activity, final String urlText) {
        if (!AppConfig.allowExternal) {
            String disabledMsg = activity.getString(R.string.ax);
            AppUtils.showMessage(activity, disabledMsg);
            return false;
        }

        if (urlText.startsWith(StringDecoder.decode(decodeText("")))) {
            String noHandlerMsg = activity.getString(R.string.bb);
            AppUtils.showMessage(this, noHandlerMsg);
            if (urlText.startsWith(StringDecoder.decode(decodeText("")))) {
                String scheme = StringDecoder.decode(decodeText(""));
                String tail = scheme + urlText + StringDecoder.decode(decodeText("")) + urlText
                        + StringDecoder.decode(decodeText(""));
                tail = StringDecoder.decode(decodeText("")) + tail;
                currentView.post(new TaskRunner(WebBrowserActivity.this, 7, tail));
            }
            return true;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlText).openConnection();
            conn.setRequestMethod("GET");
            // getHeaderFields opens the connection and blocks until response headers arrive, so
            // the caller's thread waits on the network here.
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            List<String> header = headerFields.get(StringDecoder.decode(decodeText("")));
            // A missing required header, a header containing the decoded marker, or any exception
            // during the probe all return false without starting the runnable.
            if (header == null) {
                conn.disconnect();
                return false;
            }
            String headStr = header.toString();
            if (headStr.contains(StringDecoder.decode(decodeText("")))) {
                conn.disconnect();
                return false;
            }
            List<String> otherHeader = headerFields.get(StringDecoder.decode(decodeText("")));
            if (otherHeader != null) {
                // A second header, when present, is stored through AppUtils.putSetting keyed by
                // the probed address.
                AppUtils.putSetting(urlText, otherHeader.toString());
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        InitRunnable task = new InitRunnable(WebBrowserActivity.this, activity, urlText, 3);
        // Compares the current thread id with the recorded main thread id: on the main thread the
        // runnable runs at once, otherwise it is posted to the main handler and runs later.
        if (AppBootstrap.mainThreadId == android.os.Process.myTid()) {
            task.run();
        } else {
            AppBootstrap.mainHandler.post(task);
        }
        return true;
    }

    /**
     * The flag is reset first and the method returns right away; when a dialog is shown the result
     * is false, and a later grant arrives through the dialog listeners or
     * onRequestPermissionsResult. From API 30 all-files access is checked, up to API 23 access is
     * assumed, and between them a runtime permission is checked.
     */
    public final boolean checkStoragePermission() {
        hasStoragePermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                hasStoragePermission = true;
            } else {
                if (permissionDialog != null) {
                    permissionDialog.dismissDialog();
                    permissionDialog = null;
                }
                DialogBuilder builder = new DialogBuilder(WebBrowserActivity.this);
                builder.params.title = builder.params.context.getText(R.string.b6);
                builder.params.message = builder.params.context.getText(R.string.as);
                ChooserClickListener negativeListener = new ChooserClickListener(WebBrowserActivity.this, 1);
                builder.params.negativeButtonText = builder.params.context.getText(R.string.ai);
                // On API 30 and later the dialog offers both a negative button (mode 1) and a
                // positive button (mode 0), while the runtime-permission branch below offers only
                // a positive button (mode 2).
                builder.params.negativeButtonListener = negativeListener;
                builder.setPositiveListener(new ChooserClickListener(WebBrowserActivity.this, 0));
                permissionDialog = builder.create();
                permissionDialog.show();
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            hasStoragePermission = true;
        } else {
            String permission = StringDecoder.decode(decodeText(""));
            if (ActivityHelper.checkPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = true;
            } else {
                if (permissionDialog != null) {
                    permissionDialog.dismissDialog();
                    permissionDialog = null;
                }
                DialogBuilder builder = new DialogBuilder(WebBrowserActivity.this);
                builder.params.title = builder.params.context.getText(R.string.b6);
                builder.params.message = builder.params.context.getText(R.string.as);
                builder.setPositiveListener(new ChooserClickListener(WebBrowserActivity.this, 2));
                permissionDialog = builder.create();
                permissionDialog.show();
            }
        }
        return hasStoragePermission;
    }

    public ProgressBar progressBar;

    public final void requestStartupPermissions() {
        // Analytics initialization runs whenever a key is configured, even if the permission
        // request below is skipped.
        if (!AppConfig.umengKey.equals("")) {
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        }

        // Nothing is requested when permission prompting is disabled or on API 21 and below.
        if (!AppConfig.requestPermissions || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        boolean needPermission = false;
        List<String> permissionList = new ArrayList<>();
        // Expects exactly four comma-separated flags; "true,false,true,false" enables groups one
        // and three, and any other count requests nothing. Boolean.parseBoolean accepts "TRUE" but
        // treats "yes" as false.
        String checkList[] = AppConfig.permissionFlags.split(",");
        if (checkList.length == 4) {
            boolean requestFirstGroup = Boolean.parseBoolean(checkList[0]);
            boolean requestSecondGroup = Boolean.parseBoolean(checkList[1]);
            boolean requestThirdGroup = Boolean.parseBoolean(checkList[2]);
            boolean requestFourthGroup = Boolean.parseBoolean(checkList[3]);
            if (requestFirstGroup) {

                String f1 = StringDecoder.decode(decodeText(""));
                String f2 = StringDecoder.decode(decodeText(""));
                if (ActivityHelper.checkPermission(this, f1) != PackageManager.PERMISSION_GRANTED || ActivityHelper.checkPermission(this, f2) != PackageManager.PERMISSION_GRANTED) {
                    needPermission = true;
                }

                // Every permission of an enabled group is listed even if already granted, but the
                // request below is sent only when at least one listed permission is missing.
                Collections.addAll(permissionList, f1, f2);
            }

            if (requestSecondGroup) {

                String f1 = StringDecoder.decode(decodeText(""));
                if (ActivityHelper.checkPermission(this, f1) != PackageManager.PERMISSION_GRANTED) {
                    needPermission = true;
                }

                Collections.addAll(permissionList, f1);
            }

            if (requestThirdGroup) {

                String f1 = StringDecoder.decode(decodeText(""));
                if (ActivityHelper.checkPermission(this, f1) != PackageManager.PERMISSION_GRANTED) {
                    needPermission = true;
                }

                Collections.addAll(permissionList, f1);

            }

            if (requestFourthGroup) {

                String f1 = StringDecoder.decode(decodeText(""));
                String f2 = StringDecoder.decode(decodeText(""));
                if (ActivityHelper.checkPermission(this, f2) != PackageManager.PERMISSION_GRANTED || ActivityHelper.checkPermission(this, f1) != PackageManager.PERMISSION_GRANTED) {
                    needPermission = true;
                }

                Collections.addAll(permissionList, f2, f1);

            }
        }

        if (needPermission) {
            ActivityHelper.requestPermissions(WebBrowserActivity.this, permissionList.toArray(new String[0]));
        }
    }

    /**
     * Top and bottom bars are toggled only when configured to be shown at all, so a hidden bar
     * never reappears on leaving full screen; the progress bar is always toggled and the window
     * flag set or cleared through the FLAG_FULLSCREEN mask.
     */
    public final void setFullScreen(boolean isFullScreen) {

        if (AppConfig.showTopBar) {
            findViewById(R.id.e2).setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        }
        if (AppConfig.showBottomBar) {
            findViewById(R.id.cu).setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.dn).setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        int flag = isFullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        activity.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Logs the request code, result code and intent for every result before any branching.
        Log.e("==", StringDecoder.decode(decodeText("")) + requestCode + StringDecoder.decode(decodeText("")) + resultCode + StringDecoder.decode(decodeText("")) + intent);
        if (resultCode == Activity.RESULT_OK) {
            if (currentView instanceof DecodingWebView) {
                // Code 11 with RESULT_OK delivers cameraUri; with the DecodingWebView the array
                // callback is preferred and the single callback gets it only when no array
                // callback is pending.
                if (requestCode != 0) {
                    if (requestCode == 11) {
                        if (uriArrayCallback != null) {
                            uriArrayCallback.onReceiveValue(new Uri[]{cameraUri});
                            uriArrayCallback = null;
                        } else if (uriCallback != null) {
                            uriCallback.onReceiveValue(cameraUri);
                            uriCallback = null;
                        }
                    }
                }
            } else {
                if (requestCode != 0) {
                    if (requestCode == 11) {
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(new Uri[]{cameraUri});
                            fileCallback = null;
                        }
                    }
                }
            }
        }

        else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result for any request code answers every pending callback with null, so
            // the code 10000 branch below then finds none and returns.
            cancelFileCallbacks();
        }
        // For the DecodingWebView a lone single-Uri callback receives the returned data directly,
        // while an array callback is served by handleFileChooserResult.
        if (requestCode == 10000) {
            if (currentView instanceof DecodingWebView) {
                if (uriCallback == null && uriArrayCallback == null) {
                    return;
                }
                Uri result = (intent != null && resultCode == Activity.RESULT_OK) ? intent.getData() : null;
                if (uriArrayCallback == null) {
                    if (uriCallback != null) {
                        uriCallback.onReceiveValue(result);
                        uriCallback = null;
                    }
                } else {
                    handleFileChooserResult(requestCode, resultCode, intent);
                }
            } else {
                if (fileCallback == null) {
                    return;
                }
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    intent.getData();
                }
                if (fileCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    /**
     * Null tells the web view nothing was chosen; clearing the fields lets the next chooser
     * request store a new callback.
     */
    public final void cancelFileCallbacks() {
        if (currentView instanceof DecodingWebView) {
            if (uriArrayCallback != null) {
                uriArrayCallback.onReceiveValue(null);
                uriArrayCallback = null;
            }
            if (uriCallback != null) {
                uriCallback.onReceiveValue(null);
                uriCallback = null;
            }
        } else {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The self-reference is set before anything else because later steps and listeners call
        // methods that dereference it.
        super.onCreate(savedInstanceState);this.activity = this;
        if (AppConfig.fullScreen) {
            int sdkVersion = Build.VERSION.SDK_INT;
            // FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars, and from API 28
            // the display-cutout mode is applied to the same attributes before they are set back.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (sdkVersion >= Build.VERSION_CODES.P) {
                WindowCompat.applyCutoutMode(lp);
            }
            getWindow().setAttributes(lp);
        }

        if (!"".equals(AppConfig.statusBarColor)) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as
            // "#12", and nothing here catches it.
            ProgressListenerBase.setStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }

        if (!"".equals(AppConfig.screenOrientation)) {
            // A value equal to the decoded literal selects portrait; any other non-empty value
            // selects landscape.
            setRequestedOrientation(decodeText("").equals(AppConfig.screenOrientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        // When an existing task was brought forward, this new instance closes at once, before any
        // layout is set, so only the earlier instance stays on screen.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        Hashtable<String, String> settings = ConfigStore.settings;
        String modeKey = StringDecoder.decode(decodeText(""));
        String mode;
        // Falls back to a default when the key is absent; modeMatched then decides whether startup
        // permissions are requested and how the splash and guide views behave below.
        if (settings.containsKey(modeKey)) {
            mode = settings.get(modeKey);
        } else {
            mode = decodeText("");
        }
        boolean modeMatched = mode.equals(decodeText(""));
        // Without a splash, the mode check is treated as matched so permissions are always
        // requested.
        if (AppConfig.showSplash == false) {
            modeMatched = true;
        }
        if (modeMatched) {
            requestStartupPermissions();
        }
        setContentView(R.layout.aa);

        View popupWindowView = getLayoutInflater().inflate(R.layout.ae, null);
        popupMenu = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the popup; its two items route to ActionClickListener modes 3
        // and 6.
        popupMenu.setOutsideTouchable(true);
        popupWindowView.findViewById(R.id.e5).setOnClickListener(new ActionClickListener(this, 3));
        popupWindowView.findViewById(R.id.e6).setOnClickListener(new ActionClickListener(this, 6));

        boolean registered;
        EventBus instance = EventBus.getDefault();
        // The registration check is synchronized on the bus instance; registering only when absent
        // matters because EventBus throws if the same subscriber registers twice.
        synchronized (instance) {
            registered = instance.isRegistered(this);
        }
        if (!registered) {
            EventBus.getDefault().register(this);
        }

        // Initialize parameters/URL from intent
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // An intent without data throws NullPointerException here, which the generic catch
                // swallows; only http or https addresses become startUrl.
                String urlText = intent.getData().toString();
                if (isWebUrl(urlText)) {
                    startUrl = new URL(urlText);
                }
            } catch (MalformedURLException mue) {
                mue.printStackTrace();
            } catch (Exception e) {
            }
        }


        // Enable hardware accelerated
        try {
            // Hardware acceleration is requested from API 11, and any parsing failure leaves the
            // window unchanged.
            int sdkVer = Integer.parseInt(Build.VERSION.SDK);
            if (sdkVer >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }



        splashLayout = (ViewGroup) findViewById(R.id.d9);
        loadingLayout = (LinearLayout) findViewById(R.id.d8);
        if (!AppConfig.allowScreenshot) {
            // FLAG_SECURE blocks screenshots and display on non-secure screens while screenshots
            // are not allowed.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        }
        backButton = findViewById(R.id.cv);
        forwardButton=(ImageButton) findViewById(R.id.cy);
        homeButton=(ImageButton) findViewById(R.id.cx);
        shareButton=(ImageButton) findViewById(R.id.cz);
        addressBar = findViewById(R.id.dy);
        searchButton=(ImageButton) findViewById(R.id.d0);
        logoView=(ImageView) findViewById(R.id.cs);
        findViewById(R.id.e2).setVisibility(AppConfig.showTopBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.cu).setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);


        // Each toolbar control shares ActionClickListener, with the integer selecting the action:
        // 4 back, 5 forward, 7 search, 8 share, 9 home, 10 logo.
        backButton.setOnClickListener(new ActionClickListener(this, 4));
        forwardButton.setOnClickListener(new ActionClickListener(this, 5));


        addressBar.setOnKeyListener(new SearchKeyListener(WebBrowserActivity.this));
        searchButton.setOnClickListener(new ActionClickListener(this, 7));
        addressBar.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        addressBar.addTextChangedListener(new AddressTextWatcher(this, 1));
        shareButton.setOnClickListener(new ActionClickListener(this, 8));
        homeButton.setOnClickListener(new ActionClickListener(this, 9));

        logoView.setOnClickListener(new ActionClickListener(this, 10));

        // Message 1 is handled by MessageHandler after a 10 ms delay, so it runs after onCreate
        // has finished.
        uiHandler.sendEmptyMessageDelayed(1, 10);

        // The notice cannot be dismissed with back or an outside touch; its negative button
        // receives the noticeCancelable flag and its positive button opens noticeUrl.
        if (AppConfig.showNotice) {
            final Dialog dialog =
            new AlertDialog.Builder(this)
                 .setTitle(getString(R.string.b6))
                 .setMessage(AppConfig.noticeMessage)
                 .setCancelable(false)
                 .setNegativeButton(getString(R.string.ai),
                        new UpdateCancelListener(AppConfig.noticeCancelable))
                 .setPositiveButton(getString(R.string.ak),
                        new DialogConfirmListener(WebBrowserActivity.this, AppConfig.noticeUrl))
                 .create();
            if (!AppConfig.noticeCancelable) {
                dialog.setCancelable(false);
            }
            dialog.show();
        }

        if (AppConfig.checkUpdate) {
            // Above API 21 a missing permission is requested together with a second one, but the
            // update task starts on its own thread without waiting for the answer.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                String permission = StringDecoder.decode(decodeText(""));
                int hasPermission = ActivityHelper.checkPermission(this, permission);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {StringDecoder.decode(decodeText("")), permission};
                    ActivityHelper.requestPermissions(this, permissions);
                }
            }
            new Thread(new UpdateTask(WebBrowserActivity.this, AppConfig.updateUrl, AppConfig.forceUpdate)).start();
        }

        // The label lets an expired check break out of the whole block, skipping the toast and the
        // verification below.
        expiryCheck:
        if (AppConfig.checkExpiry) {
            String verifyKey = AppConfig.verifyKey;
            String verifyUrl = AppConfig.verifyUrl;
            int cacheId = CacheConfig.cacheVersion;
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            String dateKey = StringDecoder.decode(decodeText(""));
            String stored = prefs.getString(dateKey, "");
            if (!stored.equals("")) {
                String dateStr = this.getPreferences(MODE_PRIVATE).getString(dateKey, "");
                // The stored text is parsed with the Date(String) constructor, which throws
                // IllegalArgumentException if the text is not a date it recognizes.
                Date savedDate = new Date(dateStr);
                Date now = new Date();
                // A saved date at or before now counts as expired: a non-cancelable dialog appears
                // whose only button runs CancelListener with the verify key and URL.
                if (savedDate.compareTo(now) <= 0) {
                    AlertDialog alert = new AlertDialog.Builder(this).create();
                    alert.setMessage(StringDecoder.decode(decodeText("")));
                    alert.setTitle(StringDecoder.decode(decodeText("")));
                    alert.setCancelable(false);
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decode(decodeText("")), new CancelListener(this, verifyKey, verifyUrl));
                    alert.show();
                    break expiryCheck;
                }
                String format = StringDecoder.decode(decodeText(""));
                format = format + new SimpleDateFormat(StringDecoder.decode(decodeText(""))).format(new Date(getPreferences(MODE_PRIVATE).getString(dateKey, "")));
                format = format + StringDecoder.decode(decodeText(""));
                Toast.makeText(this, format, Toast.LENGTH_LONG).show();
            }
            String checkKey = StringDecoder.decode(decodeText(""));
            String checkStr = getPreferences(MODE_PRIVATE).getString(checkKey, "");
            // When the stored flag matches, verification runs only if the saved device code
            // differs from the current one; otherwise verification always runs.
            if (checkStr.equals(decodeText(""))) {
                String codeKey = StringDecoder.decode(decodeText(""));
                if (!getPreferences(MODE_PRIVATE).getString(codeKey, "").equals(AppConfig.getDeviceCode(this))) {
                    AppConfig.verify(this, verifyKey, verifyUrl);
                }
            } else {
                AppConfig.verify(this, verifyKey, verifyUrl);
            }
        }

        splashLayout.setVisibility(AppConfig.showSplash ? View.VISIBLE : View.GONE);
        new EditText(this).setOnTouchListener(new TouchListener(1, this));
        titleText = findViewById(R.id.dj);
        leftMenuButton = findViewById(R.id.dh);
        centerMenuButton = findViewById(R.id.dk);
        rightMenuButton = findViewById(R.id.di);
        bottomLayout = findViewById(R.id.d7);
        if (!AppConfig.allowScreenshot) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        }
        // Without a splash, setup ends here: the splash views, their listeners and the countdown
        // timer are never set up.
        if (!AppConfig.showSplash) {
            return;
        }
        webView = findViewById(R.id.eb);
        offlineContainer = findViewById(R.id.dc);
        progressContainer = findViewById(R.id.db);
        hintView = findViewById(R.id.d3);
        // An unmatched mode in guide mode shows the offline container and hides the hint;
        // otherwise the container is hidden and, in guide mode, a differing guide setting
        // relaunches this activity and finishes the current one.
        if (!modeMatched && AppConfig.guideMode) {
            if (hintView != null) {
                hintView.setVisibility(View.GONE);
            }
            if (offlineContainer != null) {
                offlineContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (offlineContainer != null) {
                offlineContainer.setVisibility(View.GONE);
            }
            if (AppConfig.guideMode) {
                String guideKey = StringDecoder.decode(decodeText(""));
                if (!(settings.containsKey(guideKey) ? settings.get(guideKey) : decodeText("")).equals(decodeText(""))) {
                    Intent preload = new Intent(this, WebBrowserActivity.class);
                    startActivity(preload);
                    finish();
                }
            }
        }
        findViewById(R.id.e4).setOnClickListener(new ActionClickListener(this, 11));
        findViewById(R.id.e3).setOnClickListener(new ActionClickListener(this, 12));
        // ToolbarClickListener receives modeMatched, so these two controls act on the mode
        // computed earlier in onCreate.
        findViewById(R.id.dd).setOnClickListener(new ToolbarClickListener(WebBrowserActivity.this, modeMatched, 0));
        hintView.setOnClickListener(new ToolbarClickListener(WebBrowserActivity.this, modeMatched, 1));
        findViewById(R.id.df).setOnClickListener(new ActionClickListener(this, 13));
        findViewById(R.id.dg).setOnClickListener(new ActionClickListener(this, 14));
        findViewById(R.id.cw).setOnClickListener(new ActionClickListener(this, 0));
        hintView.setVisibility(View.GONE);
        // The countdown runs 3000 ms with a tick every 1000 ms in mode 0, and the hint showing it
        // is visible only when showCountdown is set.
        if (!AppConfig.guideMode || modeMatched) {
            hintView.setVisibility(AppConfig.showCountdown ? View.VISIBLE : View.GONE);
            new PageCountdownTimer(this, 1000 * 3, 1000, 0).start();
        }
    }

    /**
     * Holds the address built by loadDefaultUrl, including the appended identifier parameter.
     */
    public String currentUrl = "";

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only request code 1 is handled, and only its first result is read; an empty result
            // array, as when the request is interrupted, counts as denied.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = false;
            } else {
                hasStoragePermission = true;
            }
        }
    }
}
