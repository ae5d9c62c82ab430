package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import app.main.R;

/*
 * Fetches the update file (version, url and message, as properties) on its own thread;
 * when it announces a newer version than the app's, shows it on the UI thread.
 */
public final class UpdateTask implements Runnable {
    public final Activity activity;
    public final String url;
    // a forced update closes the app when cancelled
    public final boolean force;
    public Properties update;

    public UpdateTask(Activity activity, String url, boolean force) {
        this.activity = activity;
        this.url = url;
        this.force = force;
    }

    @Override
    public void run() {
        if (update == null) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                Properties answer = new Properties();
                InputStream in = conn.getInputStream();
                answer.load(in);
                in.close();
                conn.disconnect();
                int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                if (Integer.parseInt(answer.getProperty("version", "0").trim()) > current) {
                    update = answer;
                    activity.runOnUiThread(this);
                }
            } catch (Exception e) {
                // no update is announced
            }
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.b6))
                .setMessage(update.getProperty("message", "") + "\n" + update.getProperty("url", ""))
                .setCancelable(false)
                .setNegativeButton(activity.getString(R.string.ai), new UpdateCancelListener(!force))
                .setPositiveButton(activity.getString(R.string.ak), new DialogConfirmListener(activity, update.getProperty("url", "")))
                .create()
                .show();
    }
}
