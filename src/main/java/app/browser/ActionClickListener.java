/*
 * One click listener type shared by the browser's buttons and splash views, where the id given at
 * construction picks the action. Navigation, reload and share go to whichever of the activity's
 * two web views is current, and every id without its own case falls through to loading the home
 * page.
 */
package app.browser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import app.bootstrap.WebBrowserActivity;
import app.webview.decode.DecodingWebView;

public final class ActionClickListener implements View.OnClickListener {
    public final WebBrowserActivity activity;
    /**
     * Action code; back 4, forward 5, go 7, share 8, reload 1 and 10, landscape 3, portrait 6,
     * splash link 12, anything else home.
     */
    public final int id;

    public ActionClickListener(WebBrowserActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        // The X5 view counts only when currentView is a DecodingWebView; anything else is treated
        // as the system WebView.
        boolean x5 = activity.currentView instanceof DecodingWebView;
        switch (id) {
            case 4: {
                if (x5) {
                    activity.x5WebView.goBack();
                } else {
                    activity.systemWebView.goBack();
                }
                // The history position changed, so the back and forward buttons are refreshed.
                activity.updateNavButtons();
                return;
            }
            case 5: {
                if (x5) {
                    activity.x5WebView.goForward();
                } else {
                    activity.systemWebView.goForward();
                }
                activity.updateNavButtons();
                return;
            }
            case 7: {
                // The typed text goes to loadUrl as it is.
                activity.loadUrl(activity.addressBar.getText().toString());
                return;
            }
            case 8: {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                // The current page URL is shared as plain text through the system chooser.
                send.putExtra(Intent.EXTRA_TEXT, x5 ? activity.x5WebView.getUrl() : activity.systemWebView.getUrl());
                activity.startActivity(Intent.createChooser(send, null));
                return;
            }
            case 1:
            case 10: {
                if (x5) {
                    activity.x5WebView.reload();
                } else {
                    activity.systemWebView.reload();
                }
                return;
            }
            case 3: {
                // Locks the screen to landscape until another orientation is requested.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            }
            case 6: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
            case 12: {
                // the splash's web address opens in the page
                activity.splashLayout.setVisibility(View.GONE);
                // The view must be a TextView here; its text is taken as the URL.
                activity.loadUrl(((TextView) v).getText().toString());
                return;
            }
            default: {
                // 2 and 9 home; the splash's other views leave it for home
                activity.loadDefaultUrl();
                return;
            }
        }
    }
}
