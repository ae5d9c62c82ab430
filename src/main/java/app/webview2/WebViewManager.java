/*
 * A process-wide singleton whose one worker thread runs submitted tasks one at a time, in the
 * order they were submitted. TaskCallback's TaskRunner is one such task.
 */
package app.webview2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WebViewManager {
    private static final WebViewManager INSTANCE = new WebViewManager();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    public void submit(Runnable task) {
        executor.submit(task);
    }
}
