package app.cache;

import android.content.Context;

import java.io.File;

import app.bootstrap.AppBootstrap;
import app.task.TaskRunner;

public final class CacheConfig {
    public static int cacheVersion = 1;
    public static int mode = 0;

    // tells the media scanner and the user that a file was saved
    public static void notifyNewFile(Context context, File file) {
        AppBootstrap.mainHandler.post(new TaskRunner(file, 12, context));
    }
}
