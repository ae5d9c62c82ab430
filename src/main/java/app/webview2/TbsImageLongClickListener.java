package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.Locale;

import app.bootstrap.WebBrowserActivity;
import app.webview.touch.TouchDecodingWebView;
import app.config.AppConfig;

import app.main.R;

/**
 * A custom OnLongClickListener for handling long clicks on images in a WebView.
 */
public final class TbsImageLongClickListener implements View.OnLongClickListener {

	public final Activity activity;
	public final WebView webView;

	/**
	 * Constructs an TbsImageLongClickListener with the provided activity and WebView.
	 *
	 * @param activity The necessary activity.
	 * @param webView The WebView to handle the long click on. 
	 */
	public TbsImageLongClickListener(WebBrowserActivity activity, TouchDecodingWebView webView) {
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
	
		// 5: image, 8: image inside a link
		if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			if (!AppConfig.menuEnabled) {
				return true;
			}
			AppConfig.prepare(this.activity);
	
			final String[] menuItems = {activity.getString(R.string.b4), activity.getString(R.string.b8), activity.getString(R.string.b7), activity.getString(R.string.ai)};
			final AlertDialog alertDialog = new AlertDialog.Builder(this.activity).setSingleChoiceItems(menuItems, 0, new TbsImageMenuClickListener(this, result)).create();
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
            Locale.getDefault();
            byte[] bytes = Base64.decode(value, Base64.DEFAULT);
            String text = new String(bytes);
            fillerString();
            String[] parts = text.split("a\u00f9\u0105");
            ViewConfiguration.getLongPressTimeout();
            decoded = parts[1];
        } catch (Exception e) {
            fillerString();
            return value;
        }
        Collections.emptyList();
        fillerString();
        Looper.getMainLooper();
        fillerString();
        noOp("'", "'");
        decoded = decoded.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        fillerString();
        ViewConfiguration.getPressedStateDuration();
        fillerString();
        ViewConfiguration.getLongPressTimeout();
        decoded = decoded.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        fillerString();
        noOp("\\r", "\\r");
        fillerString();
        Resources.getSystem();
        decoded = decoded.replace("\\r", "");
        Collections.emptySet();
        fillerString();
        return decoded;
    }

    public static String fillerString() { return "h4vcdjezf7rljz"; }
}
