package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.bootstrap.WebBrowserActivity;
import app.webview.touch.TouchWebView;
import app.config.AppConfig;

import app.main.R;

/**
 * A custom OnLongClickListener for handling long clicks on images in a WebView.
 */
public final class ImageLongClickListener implements View.OnLongClickListener {
	public final Activity activity;
	public final WebView webView;

	/**
	 * Constructs an ImageLongClickListener with the provided activity and WebView.
	 *
	 * @param activity The necessary activity.
	 * @param webView The WebView to handle the long click on. 
	 */
	public ImageLongClickListener(WebBrowserActivity activity, TouchWebView webView) {
		this.activity = activity;
		this.webView = webView;
		fillerString();
	}

	/**
	 * Handles a long click event on the WebView.
	 *
	 * @param v The View that was long clicked.
	 * @return True if the event was consumed, false otherwise.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (!((WebBrowserActivity)activity).checkStoragePermission()) {
			return false;
		} 
	
		final WebView.HitTestResult result = webView.getHitTestResult();
	
		if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			if (!AppConfig.menuEnabled) {
				return true;
			}
			AppConfig.prepare(this.activity);
	
			final String[] menuItems = {activity.getString(R.string.b4), activity.getString(R.string.b8), activity.getString(R.string.b7), activity.getString(R.string.ai)};
			final AlertDialog alertDialog = new AlertDialog.Builder(this.activity).setSingleChoiceItems(menuItems, 0, new LinkMenuClickListener(this, result)).create();
			alertDialog.setCancelable(true);
			alertDialog.setTitle(activity.getString(R.string.b6));		
			alertDialog.show();
	
			return true;
		}
	
		return false;
	}

    public static void noOp(String s1, String s2) {
    }

    /**
     * Decodes a Base64 value, keeps the part after the separator and unescapes it.
     * Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeBase64(String value) {
        String decoded;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = Base64.decode(value, Base64.DEFAULT);
            String text = new String(bytes);
            fillerString();
            SystemClock.uptimeMillis();
            String[] parts = text.split("b\u00f9\u0107");
            SystemClock.uptimeMillis();
            decoded = parts[1];
        } catch (Exception e) {
            fillerString();
            return value;
        }
        Parcel.obtain();
        fillerString();
        TimeUnit.values();
        fillerString();
        noOp("'", "'");
        decoded = decoded.replace("\\'", "'");
        fillerString();
        noOp("\\n", "\\n");
        fillerString();
        Thread.yield();
        decoded = decoded.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        fillerString();
        Locale.getDefault();
        fillerString();
        noOp("", "");
        decoded = decoded.replace("\\r", "");
        VelocityTracker.obtain();
        fillerString();
        return decoded;
    }

    public static String fillerString() { return "dgwortesehb72o9fu"; }
}
