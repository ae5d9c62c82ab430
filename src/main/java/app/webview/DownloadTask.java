/*
 * Saves a data URL sent from a web page as a file in a download folder, as a Runnable that
 * JsBridge.down posts to the UI thread. run() first resolves its paths, messages, permission names
 * and name alphabet through decodeString and StringDecoder.decode. It then checks storage
 * permission and builds a random file name from the mime type when none was given. It refuses
 * names that leave the download folder, strips the data URL header, hands the payload to
 * AppConfig.saveToFile and reports the result. Exceptions raised while saving end in a user
 * message instead of leaving run().
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Random;

import app.bootstrap.WebBrowserActivity;
import app.bootstrap.StringDecoder;
import app.compat.ActivityHelper;
import app.files.FileDigester;
import app.cache.CacheConfig;
import app.config.AppConfig;
import app.webview2.AppUtils;

import app.main.R;

public final class DownloadTask
implements Runnable {
    /**
     * mode selects the switch branch in run(). JsBridge.down passes 0, and any other value reaches
     * the default branch, which does the same work.
     */
    public final int mode;
    public final Context context;
    /**
     * fileName may be empty, in which case run() generates one from the data URL's mime type; a
     * non-empty name is used as given once it passes the folder check.
     */
    public final String fileName;
    /**
     * Expected in the form data:<mime>;<encoding>,<payload>; run() reads the mime type from it and
     * keeps only what follows the first comma.
     */
    public final String dataUrl;

    public DownloadTask(Context context, String fileName, String dataUrl, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        DownloadTask.marker();
    }

    public static void hookPair(String string2, String string3) {
    }

    public static String marker() {
        return "";
    }

    /**
     * Reports whether pathPrefix + fileName lands directly in the folder that pathPrefix names,
     * after canonicalisation resolves .. and symbolic links; appending _ gives a dummy child whose
     * parent is that folder. With a prefix of /d/dl/, a.png gives parent /d/dl and passes, while
     * ../a.png resolves to parent /d and sub/a.png to /d/dl/sub, so both are rejected.
     * getCanonicalFile can throw IOException, which run() turns into its error message.
     */
    private static boolean isInsideFolder(String pathPrefix, String fileName) throws IOException {
        File base = new File(pathPrefix + "_").getCanonicalFile().getParentFile();
        File target = new File(pathPrefix + fileName).getCanonicalFile().getParentFile();
        return base != null && base.equals(target);
    }

    /*
     * Decodes an encoded string; returns the input unchanged if it cannot be decoded.
     */
    public static String decodeString(String string2) {
        // Malformed Base64, or a split that yields fewer than two parts, throws inside the try,
        // and the catch hands back the argument as it is.
        String decoded;
        try {
            Thread.currentThread();
            byte[] bytes = Base64.decode(string2, 0);
            ViewConfiguration.getPressedStateDuration();
            String text = new String(bytes);
            DownloadTask.marker();
            decoded = text.split("")[1];
        }
        catch (Exception exception) {
            DownloadTask.marker();
            return string2;
        }
        DownloadTask.marker();
        SystemClock.uptimeMillis();
        DownloadTask.marker();
        DownloadTask.hookPair("'", "'");
        String unescaped = decoded.replace("\\'", "'");
        Collections.emptySet();
        DownloadTask.marker();
        DownloadTask.hookPair("", "");
        DownloadTask.marker();
        Runtime.getRuntime();
        String withNewlines = unescaped.replace("", "\n");
        Thread.yield();
        DownloadTask.marker();
        Looper.getMainLooper();
        DownloadTask.marker();
        DownloadTask.hookPair("", "");
        String result = withNewlines.replace("", "");
        Thread.yield();
        DownloadTask.marker();
        return result;
    }

    /**
     * Every string the method needs is resolved before mode is looked at, so both switch branches
     * share the same values.
     */
    @Override
    public final void run() {
        DownloadTask.marker();
        Thread.currentThread();
        String alphabet = StringDecoder.decode(DownloadTask.decodeString(""));
        DownloadTask.marker();
        DownloadTask.hookPair("", "");
        String namePrefix = StringDecoder.decode(DownloadTask.decodeString(""));
        int mode = this.mode;
        DownloadTask.marker();
        VelocityTracker.obtain();
        String pathPrefix = StringDecoder.decode(DownloadTask.decodeString(""));
        DownloadTask.marker();
        DownloadTask.hookPair("", "");
        String memoryErrorMessage = StringDecoder.decode(DownloadTask.decodeString(""));
        DownloadTask.marker();
        String directoryPath = StringDecoder.decode(DownloadTask.decodeString(""));
        DownloadTask.marker();
        DownloadTask.hookPair(":", ":");
        DownloadTask.marker();
        DownloadTask.hookPair(";", ";");
        String dataUrl = this.dataUrl;
        DownloadTask.marker();
        DownloadTask.hookPair(".", ".");
        DownloadTask.marker();
        Runtime.getRuntime();
        String invalidNameMessage = StringDecoder.decode(DownloadTask.decodeString(""));
        DownloadTask.marker();
        DownloadTask.hookPair("", "");
        String extraPermission = StringDecoder.decode(DownloadTask.decodeString(""));
        DownloadTask.marker();
        DownloadTask.hookPair("", "");
        String fileName = this.fileName;
        DownloadTask.marker();
        DownloadTask.hookPair("", "");
        String errorMessage = StringDecoder.decode(DownloadTask.decodeString(""));
        Context context = this.context;
        DownloadTask.marker();
        DownloadTask.hookPair("", "");
        String checkedPermission = StringDecoder.decode(DownloadTask.decodeString(""));
        DownloadTask.marker();
        DownloadTask.marker();
        String placeholderSuffix = StringDecoder.decode(DownloadTask.decodeString(""));
        switch (mode) {
            case 0: {
                save: {
                    try {
                        // On API levels above 21, a missing checkedPermission triggers a request
                        // for both extraPermission and checkedPermission. The cast needs context
                        // to be an Activity; a ClassCastException lands in the catch below.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && ActivityHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                            ActivityHelper.requestPermissions((Activity)context, new String[]{extraPermission, checkedPermission});
                        }
                        // Saving continues only when the activity's checkStoragePermission reports
                        // true; otherwise run() ends without any message.
                        if (((WebBrowserActivity)context).checkStoragePermission()) {
                            // An empty name means one is built from the mime type. For
                            // data:image/png;base64,AAAA the text before the first ; is
                            // data:image/png, and the part after the first : is image/png, which
                            // MimeTypeMap maps to png. A URL without ; makes substring throw and
                            // reach the catch.
                            if (fileName.equals("")) {
                                // data URL: take the mime type between ':' and ';'
                                String mimeType = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                // A mime type with no known extension abandons the save with the
                                // invalid-name message; break save skips the rest of the labeled
                                // block but still reaches the return after it.
                                if (extension == null) {
                                    AppUtils.showMessage(context, invalidNameMessage);
                                    break save;
                                }
                                StringBuilder builder = new StringBuilder();
                                Random random = new Random();
                                StringBuilder randomPart = new StringBuilder(4);
                                // Four characters are drawn from positions 0 to 35 of alphabet, so
                                // alphabet needs at least 36 characters or charAt throws into the
                                // catch. The name is namePrefix, the four characters, a dot and
                                // the extension, such as namePrefix + K3Z9.png.
                                for (int i = 0; i < 4; i++) {
                                    randomPart.append(alphabet.charAt(random.nextInt(36)));
                                }
                                fileName = builder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                        .append(".").append(extension).toString();
                            }
                            // Names without a dot, or names that climb out of the download folder
                            // or into its subfolders, are refused. This applies to caller-supplied
                            // and generated names alike.
                            if (fileName.contains(".") && DownloadTask.isInsideFolder(pathPrefix, fileName)) {
                                // Only the payload after the first comma is kept, so
                                // data:image/png;base64,AAAA becomes AAAA, and without a comma the
                                // whole string goes on. OutOfMemoryError is an Error, not an
                                // Exception, so it needs its own catch to show the memory message.
                                if (dataUrl.contains(",")) {
                                    try {
                                        dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                    }
                                    catch (OutOfMemoryError error) {
                                        AppUtils.showMessage(context, memoryErrorMessage);
                                        break save;
                                    }
                                }
                                // The target directory and any missing parents are created before
                                // the write.
                                File directory = new File(directoryPath);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }
                                String path = pathPrefix + fileName;
                                AppConfig.saveToFile(dataUrl, path);
                                // A path ending in placeholderSuffix gets its real extension from
                                // FileDigester.detectExtension, which is given the file already
                                // written. path is updated so the message and the notification
                                // name the renamed file.
                                if (path.endsWith(placeholderSuffix)) {
                                    new FileDigester(context);
                                    String renamed = path.replace(placeholderSuffix, "." + FileDigester.detectExtension(new File(path)));
                                    new File(path).renameTo(new File(renamed));
                                    path = renamed;
                                }
                                // R.string.ar is used as a format string that receives the final
                                // path; notifyNewFile then reports the new file through
                                // CacheConfig.
                                AppUtils.showMessage(context, String.format(context.getString(R.string.ar), path));
                                CacheConfig.notifyNewFile(context, new File(path));
                            } else {
                                AppUtils.showMessage(context, invalidNameMessage);
                            }
                        }
                    }
                    catch (Exception exception) {
                        AppUtils.showMessage(context, errorMessage);
                    }
                }
                DownloadTask.marker();
                return;
            }
            // Any mode other than 0 runs the same steps as case 0, so a change to one branch has
            // to be made in the other as well.
            default: {
                save: {
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && ActivityHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                            ActivityHelper.requestPermissions((Activity)context, new String[]{extraPermission, checkedPermission});
                        }
                        if (((WebBrowserActivity)context).checkStoragePermission()) {
                            if (fileName.equals("")) {
                                // data URL: take the mime type between ':' and ';'
                                String mimeType = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (extension == null) {
                                    AppUtils.showMessage(context, invalidNameMessage);
                                    break save;
                                }
                                StringBuilder builder = new StringBuilder();
                                Random random = new Random();
                                StringBuilder randomPart = new StringBuilder(4);
                                for (int i = 0; i < 4; i++) {
                                    randomPart.append(alphabet.charAt(random.nextInt(36)));
                                }
                                fileName = builder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                        .append(".").append(extension).toString();
                            }
                            if (fileName.contains(".") && DownloadTask.isInsideFolder(pathPrefix, fileName)) {
                                if (dataUrl.contains(",")) {
                                    try {
                                        dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                    }
                                    catch (OutOfMemoryError error) {
                                        AppUtils.showMessage(context, memoryErrorMessage);
                                        break save;
                                    }
                                }
                                File directory = new File(directoryPath);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }
                                String path = pathPrefix + fileName;
                                AppConfig.saveToFile(dataUrl, path);
                                if (path.endsWith(placeholderSuffix)) {
                                    new FileDigester(context);
                                    String renamed = path.replace(placeholderSuffix, "." + FileDigester.detectExtension(new File(path)));
                                    new File(path).renameTo(new File(renamed));
                                    path = renamed;
                                }
                                AppUtils.showMessage(context, String.format(context.getString(R.string.ar), path));
                                CacheConfig.notifyNewFile(context, new File(path));
                            } else {
                                AppUtils.showMessage(context, invalidNameMessage);
                            }
                        }
                    }
                    catch (Exception exception) {
                        AppUtils.showMessage(context, errorMessage);
                    }
                }
                DownloadTask.marker();
                return;
            }
        }
    }
}
