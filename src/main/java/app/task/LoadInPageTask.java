package app.task;

import app.browser.DownloadHandler;
import ui.TaskCallback;

// the fallback when openLink refused a download: the URL loads in the page
public final class LoadInPageTask implements Runnable {
    public final int mode;
    public final TaskRunner task;

    public LoadInPageTask(int mode, TaskRunner task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public void run() {
        switch (mode) {
            case 10:
                ((TaskCallback) task.first).browser.loadUrl((String) task.second);
                return;
            default:
                ((DownloadHandler) task.first).webBrowser.loadUrl((String) task.second);
        }
    }
}
