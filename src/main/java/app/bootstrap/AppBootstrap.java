package app.bootstrap;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class AppBootstrap extends Application {
    public static Context context;
    public static Handler mainHandler;
    public static int mainThreadId;
    // set while a video is shown full screen; the back key reads it
    public static boolean inFullScreen;
    public static boolean enabled;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        mainHandler = new Handler(Looper.getMainLooper());
        mainThreadId = Process.myTid();
    }
}
