/*
 * TaskRunner is a Runnable that holds two untyped payloads, first and second, and an integer
 * taskId; run() casts the payloads to the types that taskId calls for and performs a single
 * action. The actions cover page-state notification and showing a host view, lifecycle listener
 * setup and removal, a reflective call, message delivery, registry token release, event posting,
 * link opening with a fallback, WebView permission handling for two web engines, a file broadcast
 * with a confirmation dialog, and a toast. Callers must pair the payload types and their order
 * with the taskId, because a mismatch only shows up as a ClassCastException when the task runs.
 * The static decodeText and StringDecoder.decode together produce every literal string the
 * branches use.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;

import app.bootstrap.StringDecoder;
import app.bootstrap.WebBrowserActivity;
import app.browser.DownloadHandler;
import app.compat.ActivityHelper;
import compat.LifecycleListener;
import compat.Reflector;
import events.Event;
import org.greenrobot.eventbus.EventBus;
import listeners.DialogClickListener;
import page.PageListener;
import page.PageState;
import registry.Registry;
import registry.Sink;
import registry.Token;
import app.dialog.DialogBuilder;
import app.dialog.DialogParams;
import ui.TaskCallback;
import app.webview2.AppUtils;
import app.webview.WebChromeHandler;
import app.webview.WebChromeHandler2;
import app.webview2.ClientInterceptor;
import app.webview2.ClientMessage;

import app.main.R;

public final class TaskRunner implements Runnable {
    /**
     * Payload whose type depends on taskId. For case 7 it is a WebBrowserActivity, and for case 12
     * it is a File.
     */
    public final Object first;
    public final Object second;
    /**
     * Selects the branch in run(). Values 0 to 12 have their own cases, and any other value falls
     * to the default toast, which expects first to be a String and second a Context.
     */
    public final int taskId;

    /**
     * Parameters come in the order first, id, second.
     */
    public TaskRunner(Object first, int id, Object second) {
        this.taskId = id;
        this.first = first;
        this.second = second;
        emptyString();
    }

    /**
     * Sets the same fields as the other two-payload constructor but takes second before first.
     * Swapping the two constructors swaps the payloads, and run() then fails with a
     * ClassCastException.
     */
    public TaskRunner(Object second, Object first, int id) {
        this.taskId = id;
        this.second = second;
        this.first = first;
        emptyString();
    }

    /**
     * Fixes taskId at 6. run() posts whatever findSession returns from the ClientInterceptor
     * created here with 10.
     */
    public TaskRunner(EventBus eventBus) {
        this.taskId = 6;
        this.first = eventBus;
        this.second = new ClientInterceptor(10);
        emptyString();
    }

    @Override
    public final void run() {
        // Every case ends with a return or a throw, so no case falls through to the next one.
        switch (this.taskId) {
            case 0: {
                // The page listener hears about the state first. The host is only considered when
                // the client's content view has a window token, which means the view is attached
                // to a window.
                WebChromeClientImpl client = (WebChromeClientImpl) this.first;
                PageState state = client.state;
                if (state != null) {
                    PageListener listener = state.listener;
                    if (listener != null) {
                        listener.onStateChanged(state);
                    }
                }
                View contentView = (View) client.contentView;
                if (contentView != null && contentView.getWindowToken() != null) {
                    BrowserHost host = (BrowserHost) this.second;
                    boolean shown = false;
                    // A host that is not yet showing is shown at offset 0,0 only if it has an
                    // anchor view. Without an anchor view, shown stays false and the host is not
                    // recorded.
                    if (!host.isShowing()) {
                        if (host.anchorView != null) {
                            host.show(0, 0, false, false);
                            shown = true;
                        }
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        // activeHost is set only when the host is on screen after the step above.
                        client.activeHost = host;
                    }
                }
                // Cleared on every path of this case, including when the view is detached, so the
                // client no longer refers to this task once it has run.
                client.pendingRunnable = null;
                emptyString();
                return;
            }
            case 1: {
                ((LifecycleListener) this.second).token = this.first;
                emptyString();
                return;
            }
            case 2: {
                Application application = (Application) this.second;
                LifecycleListener lifecycleListener = (LifecycleListener) this.first;
                SystemClock.elapsedRealtime();
                // After this call the application sends no further activity callbacks to this
                // listener.
                application.unregisterActivityLifecycleCallbacks(lifecycleListener);
                emptyString();
                return;
            }
            case 3: {
                try {
                    // Uses the three-argument hookMethod when it is resolved, passing token, false
                    // and a decoded string. Otherwise it calls the two-argument fallbackMethod
                    // with token and false.
                    Method method = Reflector.hookMethod;
                    Object token = this.first;
                    Object receiver = this.second;
                    if (method != null) {
                        Object[] args = new Object[3];
                        args[0] = token;
                        args[1] = Boolean.FALSE;
                        emptyString();
                        args[2] = StringDecoder.decode(decodeText(""));
                        System.currentTimeMillis();
                        method.invoke(receiver, args);
                    } else {
                        Reflector.fallbackMethod.invoke(receiver, token, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        emptyString();
                        ignoreArgs("", "");
                        if (message.startsWith(StringDecoder.decode(decodeText("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable th) {
                    emptyString();
                    System.nanoTime();
                    String tag = StringDecoder.decode(decodeText(""));
                    emptyString();
                    SystemClock.elapsedRealtime();
                    Log.e(tag, StringDecoder.decode(decodeText("")), th);
                }
                emptyString();
                return;
            }
            case 4: {
                ClientInterceptor clientInterceptor = (ClientInterceptor) this.first;
                ClientMessage message = (ClientMessage) this.second;
                // A null message is not delivered; it ends in IllegalArgumentException instead.
                if (message != null) {
                    emptyString();
                    ignoreArgs("", "");
                    String key = StringDecoder.decode(decodeText(""));
                    // If no handler list is found, the lookup is repeated while holding the
                    // monitor of the interned key string. If the list is still absent, the case
                    // returns without delivering anything.
                    LinkedList<Object> handlers = clientInterceptor.handlers.get(key);
                    if (handlers == null) {
                        synchronized (key.intern()) {
                            handlers = clientInterceptor.handlers.get(key);
                            if (handlers == null) {
                                emptyString();
                                return;
                            }
                        }
                    }
                    ClientInterceptor.deliver(handlers, message);
                    emptyString();
                    return;
                }
                clientInterceptor.getClass();
                emptyString();
                Looper.getMainLooper();
                String error = StringDecoder.decode(decodeText(""));
                throw new IllegalArgumentException(error);
            }
            case 5: {
                Registry registry = (Registry) this.first;
                // Releases the token in the registry's sink first, then drops the registry's entry
                // for token.id.
                Sink sink = registry.holder.sink;
                Token token = (Token) this.second;
                sink.release(token);
                registry.tokens.remove(Integer.valueOf(token.id));
                emptyString();
                return;
            }
            case 6: {
                Event event = ((ClientInterceptor) this.second).findSession();
                // Throws instead of posting when findSession gives null, so the bus never receives
                // a null event.
                if (event == null) {
                    emptyString();
                    Runtime.getRuntime();
                    String error = StringDecoder.decode(decodeText(""));
                    throw new IllegalStateException(error);
                }
                ((EventBus) this.first).post(event);
                emptyString();
                return;
            }
            case 7: {
                ((WebBrowserActivity) this.first).loadUrl((String) this.second);
                emptyString();
                return;
            }
            case 8: {
                TaskCallback taskCallback = (TaskCallback) this.first;
                WebBrowserActivity browser = taskCallback.browser;
                // When openLink with the browser's activity returns false, a LoadInPageTask built
                // with 10 and this task is posted to the main handler, so the fallback runs later
                // on that handler's thread rather than inline.
                if (!browser.openLink(browser.activity, (String) this.second)) {
                    browser.mainHandler.post(new LoadInPageTask(10, this));
                }
                emptyString();
                return;
            }
            case 9: {
                DownloadHandler downloadHandler = (DownloadHandler) this.first;
                WebBrowserActivity host = downloadHandler.webBrowser;
                // Same flow as case 8, but the browser comes from the download handler and the
                // fallback task is built with 11.
                if (!host.openLink(host.activity, (String) this.second)) {
                    host.mainHandler.post(new LoadInPageTask(11, this));
                }
                emptyString();
                return;
            }
            case 10: {
                // Answers a web page's PermissionRequest by mapping its resources to one Android
                // permission and checking whether the app holds that permission.
                WebChromeHandler webChromeHandler = (WebChromeHandler) this.first;
                String[] resources = ((PermissionRequest) this.second).getResources();
                int defaultValue = WebChromeHandler.NONE;
                webChromeHandler.getClass();
                int length = resources.length;
                emptyString();
                Runtime.getRuntime();
                String permission = "";
                // Each resource is tested by two if-chains of two decoded markers each, and every
                // match overwrites permission. The last match wins: with resources [A, B], where A
                // matches a marker in the first chain and B one in the second, the result comes
                // from B.
                for (int index = 0; index < length; index++) {
                    String resource = resources[index];
                    emptyString();
                    Collections.emptySet();
                    if (resource.contains(StringDecoder.decode(decodeText("")))) {
                        emptyString();
                        Thread.currentThread();
                        permission = StringDecoder.decode(decodeText(""));
                    } else {
                        emptyString();
                        Collections.emptyList();
                        if (resource.contains(StringDecoder.decode(decodeText("")))) {
                            emptyString();
                            Thread.currentThread();
                            permission = StringDecoder.decode(decodeText(""));
                        }
                    }
                    emptyString();
                    System.nanoTime();
                    if (resource.contains(StringDecoder.decode(decodeText("")))) {
                        emptyString();
                        permission = StringDecoder.decode(decodeText(""));
                    } else {
                        emptyString();
                        ignoreArgs("", "");
                        if (resource.contains(StringDecoder.decode(decodeText("")))) {
                            emptyString();
                            permission = StringDecoder.decode(decodeText(""));
                        }
                    }
                }
                // If no resource matched, permission stays empty and the request is granted below
                // without any Android permission check.
                if (!"".equals(permission)) {
                    Context context = webChromeHandler.host.context;
                    String[] permissions = {permission};
                    // With a null context the check is skipped and the request is granted.
                    if (context != null) {
                        boolean granted;
                        // Runtime permissions exist only from API 23 (M). Below that, install-time
                        // permissions apply, so granted is true.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String name : permissions) {
                                if (ActivityHelper.checkPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // The context must be an Activity here. The system dialog appears
                                // asynchronously, so this web request is denied now and the page
                                // has to ask again after the user decides.
                                ActivityHelper.requestPermissions((Activity) context, permissions);
                                granted = false;
                            } else {
                                granted = true;
                            }
                        } else {
                            granted = true;
                        }
                        if (!granted) {
                            Context toastContext = webChromeHandler.host.context;
                            emptyString();
                            ignoreArgs("", "");
                            AppUtils.showMessage(toastContext, StringDecoder.decode(decodeText("")));
                            ((PermissionRequest) this.second).deny();
                            return;
                        }
                    }
                }
                ((PermissionRequest) this.second).grant(((PermissionRequest) this.second).getResources());
                emptyString();
                return;
            }
            case 11: {
                // Mirrors case 10 for the other web engine's PermissionRequest type, but reads the
                // context from state instead of host.
                WebChromeHandler2 webChromeHandler2 = (WebChromeHandler2) this.first;
                String[] resources = ((com.tencent.smtt.export.external.interfaces.PermissionRequest) this.second).getResources();
                webChromeHandler2.getClass();
                int length = resources.length;
                emptyString();
                ignoreArgs("", "");
                String permission = "";
                for (int index = 0; index < length; index++) {
                    String resource = resources[index];
                    emptyString();
                    ignoreArgs("", "");
                    if (resource.contains(StringDecoder.decode(decodeText("")))) {
                        emptyString();
                        ViewConfiguration.getLongPressTimeout();
                        permission = StringDecoder.decode(decodeText(""));
                    } else {
                        emptyString();
                        System.nanoTime();
                        if (resource.contains(StringDecoder.decode(decodeText("")))) {
                            emptyString();
                            ViewConfiguration.getLongPressTimeout();
                            permission = StringDecoder.decode(decodeText(""));
                        }
                    }
                    emptyString();
                    ViewConfiguration.getPressedStateDuration();
                    if (resource.contains(StringDecoder.decode(decodeText("")))) {
                        emptyString();
                        Thread.currentThread();
                        permission = StringDecoder.decode(decodeText(""));
                    } else {
                        emptyString();
                        ignoreArgs("", "");
                        if (resource.contains(StringDecoder.decode(decodeText("")))) {
                            emptyString();
                            Thread.currentThread();
                            permission = StringDecoder.decode(decodeText(""));
                        }
                    }
                }
                // If permission stays empty, the request is granted below without a check, as in
                // case 10.
                if (!"".equals(permission)) {
                    Context context = webChromeHandler2.state.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        boolean granted;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String name : permissions) {
                                if (ActivityHelper.checkPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // As in case 10, the context must be an Activity, and the web
                                // request is denied while the system asks the user.
                                ActivityHelper.requestPermissions((Activity) context, permissions);
                                granted = false;
                            } else {
                                granted = true;
                            }
                        } else {
                            granted = true;
                        }
                        if (!granted) {
                            Context toastContext = webChromeHandler2.state.context;
                            emptyString();
                            VelocityTracker.obtain();
                            AppUtils.showMessage(toastContext, StringDecoder.decode(decodeText("")));
                            ((com.tencent.smtt.export.external.interfaces.PermissionRequest) this.second).deny();
                            return;
                        }
                    }
                }
                ((com.tencent.smtt.export.external.interfaces.PermissionRequest) this.second).grant(((com.tencent.smtt.export.external.interfaces.PermissionRequest) this.second).getResources());
                emptyString();
                return;
            }
            case 12: {
                Context context = (Context) this.second;
                File file = (File) this.first;
                // Uri.parse of a bare absolute path such as /sdcard/a.txt gives a URI with no
                // scheme, only a path.
                Uri uri = Uri.parse(file.getAbsolutePath());
                emptyString();
                Parcel.obtain();
                String action = StringDecoder.decode(decodeText(""));
                // Broadcasts an intent with a decoded action and that URI before building the
                // dialog.
                context.sendBroadcast(new Intent(action, uri));
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = builder.params;
                params.title = params.context.getText(R.string.b6);
                // File is formatted through its toString, which gives its path.
                String message = String.format(context.getString(R.string.ap), file);
                params.message = message;
                // Both button listeners receive this task, with 1 for the positive button and 0
                // for the negative one.
                DialogClickListener dialogClickListener = new DialogClickListener(this, 1);
                params.positiveText = params.context.getText(R.string.ai);
                params.positiveListener = dialogClickListener;
                builder.setNegativeListener(new DialogClickListener(this, 0));
                Dialog dialog = builder.create();
                // Not cancelable, so the back key and outside touches cannot dismiss the dialog.
                dialog.setCancelable(false);
                dialog.show();
                emptyString();
                return;
            }
            default: {
                Context context = (Context) this.second;
                // Shows the first payload as a long toast in the context held by second.
                Toast.makeText(context, (String) this.first, Toast.LENGTH_LONG).show();
                emptyString();
                return;
            }
        }
    }

    /**
     * Always returns the empty string and has no side effects.
     */
    public static String emptyString() {
        return "";
    }

    /**
     * Does nothing with either argument.
     */
    public static void ignoreArgs(String str, String str2) {
    }

    // Returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        String decoded;
        try {
            Thread.yield();
            // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, which the
            // catch below turns into returning the input unchanged.
            byte[] bytes = Base64.decode(encoded, 0);
            // Bytes are turned into text with the platform default charset.
            String text = new String(bytes);
            emptyString();
            ViewConfiguration.getPressedStateDuration();
            String[] pieces = text.split("");
            Thread.yield();
            // If split yields fewer than two pieces, the ArrayIndexOutOfBoundsException is also
            // caught and the input is returned.
            decoded = pieces[1];
        } catch (Exception e) {
            emptyString();
            return encoded;
        }
        Calendar.getInstance();
        emptyString();
        ignoreArgs("\\'", "\\'");
        emptyString();
        Runtime.getRuntime();
        // Turns each backslash-quote pair into a plain single quote.
        String unescaped = decoded.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        ignoreArgs("", "");
        emptyString();
        String replaced = unescaped.replace("", "\n");
        SystemClock.elapsedRealtime();
        emptyString();
        ignoreArgs("", "");
        emptyString();
        ignoreArgs("", "");
        String result = replaced.replace("", "");
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        return result;
    }
}
