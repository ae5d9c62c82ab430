/*
 * Static helpers for the app's web browser screens. A static initializer fills two string tables:
 * primaryStrings gets five entries and secondaryStrings gets eighteen, each made by passing Base64
 * input through decodeBase64 and then StringDecoder.decode. putSetting records key-value pairs in
 * a shared map that is created on first use, and the first value stored for a key is the one kept.
 * showMessage shows text either through the activity's UI thread or as a toast. showBottomBar
 * reveals and wires the bottom bar of a WebBrowserActivity. Many statements call blankString,
 * doNothing or platform methods and discard the results.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.bootstrap.WebBrowserActivity;
import app.bootstrap.StringDecoder;
import app.browser.ActionClickListener;
import app.browser.ButtonClickListener;
import app.task.TaskRunner;

public abstract class AppUtils {
    public static int counter;
    /**
     * Filled once by the static initializer. The values in slots 3 and 4 are decoded before those
     * in slots 0 to 2, so the write order differs from the decode order.
     */
    public static final String[] primaryStrings;
    public static final String[] secondaryStrings;

    /**
     * Raw HashMap created on the first putSetting call; it stays null until then, so readers must
     * check for null.
     */
    public static HashMap settings;

    static {
        blankString();
        Runtime.getRuntime();
        String[] primary = new String[5];
        String fourth = StringDecoder.decode(decodeBase64(""));
        blankString();
        VelocityTracker.obtain();
        String fifth = StringDecoder.decode(decodeBase64(""));
        blankString();
        doNothing("",
                "");
        primary[0] = StringDecoder.decode(decodeBase64(""));
        blankString();
        ViewConfiguration.getPressedStateDuration();
        primary[1] = StringDecoder.decode(decodeBase64(""));
        blankString();
        Locale.getDefault();
        primary[2] = StringDecoder.decode(decodeBase64(""));
        // Slots 3 and 4 reuse the values decoded at the top of the block, before the first three
        // slots were filled.
        primary[3] = fourth;
        primary[4] = fifth;
        primaryStrings = primary;
        blankString();
        doNothing("",
                "");
        String[] secondary = new String[18];
        secondary[0] = StringDecoder.decode(decodeBase64(""));
        blankString();
        doNothing("",
                "");
        secondary[1] = StringDecoder.decode(decodeBase64(""));
        blankString();
        doNothing("",
                "");
        secondary[2] = StringDecoder.decode(decodeBase64(""));
        blankString();
        Runtime.getRuntime();
        secondary[3] = StringDecoder.decode(decodeBase64(""));
        blankString();
        secondary[4] = StringDecoder.decode(decodeBase64(""));
        blankString();
        VelocityTracker.obtain();
        secondary[5] = StringDecoder.decode(decodeBase64(""));
        blankString();
        Executors.defaultThreadFactory();
        secondary[6] = StringDecoder.decode(decodeBase64(""));
        blankString();
        doNothing("",
                "");
        secondary[7] = StringDecoder.decode(decodeBase64(""));
        blankString();
        doNothing("",
                "");
        secondary[8] = StringDecoder.decode(decodeBase64(""));
        blankString();
        Locale.getDefault();
        secondary[9] = StringDecoder.decode(decodeBase64(""));
        blankString();
        secondary[10] = StringDecoder.decode(decodeBase64(""));
        blankString();
        Executors.defaultThreadFactory();
        secondary[11] = StringDecoder.decode(decodeBase64(""));
        blankString();
        Calendar.getInstance();
        secondary[12] = StringDecoder.decode(decodeBase64(""));
        blankString();
        doNothing("",
                "");
        secondary[13] = StringDecoder.decode(decodeBase64(""));
        blankString();
        doNothing("",
                "");
        secondary[14] = StringDecoder.decode(decodeBase64(""));
        blankString();
        secondary[15] = StringDecoder.decode(decodeBase64(""));
        blankString();
        secondary[16] = StringDecoder.decode(decodeBase64(""));
        blankString();
        SystemClock.uptimeMillis();
        secondary[17] = StringDecoder.decode(decodeBase64(""));
        secondaryStrings = secondary;
        blankString();
    }

    public static void putSetting(String key, String value) {
        if (settings == null) {
            settings = new HashMap<>();
        }
        
        // Keys are never overwritten: once a key is present, even with a null value, later calls
        // return without storing anything.
        if (settings.containsKey(key)) {
            blankString();
            return;
        }

        // values of the form name="value" are stored as the bare value
        if (value != null) {
            blankString();
            Collections.emptySet();
            // Splitting with limit 2 cuts only at the first '=', so any later '=' stays in the
            // value. For example, name="a=b"] splits into "name" and "\"a=b\"]", and is stored as
            // a=b after the quotes and ']' are removed.
            if (value.contains("=")) {
                String[] parts = value.split("=", 2);
                if(parts != null && parts.length >= 2) {
                    String str = parts[1];
                    blankString();
                    Thread.currentThread();
                    blankString();
                    doNothing("", "");
                    str = str.replace("\"", "");
                    blankString();
                    doNothing("]", "]");
                    str = str.replace("]", "");
                    value = str;
                    settings.put(key, value);
                }
            } else {
                settings.put(key, value);
            }
        } else {
            // A null value is stored as null, which HashMap allows, and it still marks the key as
            // taken.
            settings.put(key, value);
        }
                
        blankString();
    }

    /**
     * Shows a toast message with the given text.
     *
     * @param context The application context.
     * @param text The text to display in the toast.
     */
    public static void showMessage(Context context, String text) {
        // From an Activity, the message is handed to TaskRunner with mode 13 and run on the UI
        // thread. Any other Context shows a long toast directly from the calling thread.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new TaskRunner(context, text, 13));
        } else
        Toast.makeText(context, text, Toast.LENGTH_LONG)
                .show();

        blankString();
    }

    /**
     * Decodes Base64 with default flags, turns the bytes into text with the platform default
     * charset, splits the text and keeps the second piece. Any exception along the way, such as
     * invalid Base64 or too few pieces, makes the method return the input unchanged.
     */
    public static String decodeBase64(String value) {        
        String decoded;
        try {
            Calendar.getInstance();
            byte[] bytes = Base64.decode(value, Base64.DEFAULT);
            System.currentTimeMillis();
            String text = new String(bytes);
            blankString();
            Thread.yield();
            String[] parts = text.split("");
            Thread.currentThread();
            decoded = parts[1];
        } catch (Exception e) {
            blankString();
            return value;
        }        
        Executors.defaultThreadFactory();
        blankString();
        VelocityTracker.obtain();
        blankString();      
        doNothing("'", "'");  
        // Turns escaped single quotes, a backslash followed by a quote, into plain quotes.
        decoded = decoded.replace("\\'", "'"); 
        ViewConfiguration.getPressedStateDuration();
        blankString();      
        doNothing("", "");  
        blankString();    
        doNothing("\n", "\n");  
        decoded = decoded.replace("", "\n");   
        blankString();    
        doNothing("", "");  
        blankString();
        doNothing("", "");
        decoded = decoded.replace("", "");
        blankString();         
        return decoded;
    }

    /**
     * The cast throws ClassCastException unless the context is a WebBrowserActivity.
     */
    public static void showBottomBar(Context context, String url) {
        final WebBrowserActivity activity = (WebBrowserActivity) context;
        
        activity.bottomLayout.setVisibility(View.VISIBLE);

        activity.leftMenuButton.setOnClickListener(new ButtonClickListener(activity, url, 2));
        // Clicking the left button right after wiring it runs the new ButtonClickListener once
        // immediately, not only on a later tap.
        activity.leftMenuButton.performClick();

        // The right and center buttons share ActionClickListener and are told apart by codes 1 and
        // 2.
        activity.rightMenuButton.setOnClickListener(new ActionClickListener(activity, 1));

        activity.centerMenuButton.setOnClickListener(new ActionClickListener(activity, 2));    
             
        blankString();
    }    
    
    /**
     * Always returns the empty string; every call in the file ignores the result.
     */
    public static String blankString() { return ""; }

    /**
     * Ignores both arguments and returns without doing anything.
     */
    public static void doNothing(String s1, String s2) {
    }

}
