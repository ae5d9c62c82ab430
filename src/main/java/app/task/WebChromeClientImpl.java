/*
 * Plain holder of a page state, a content view, the active host and a pending runnable.
 */
package app.task;

import page.PageState;

public final class WebChromeClientImpl {
    public PageState state;
    public Object contentView;
    public BrowserHost activeHost;
    public Runnable pendingRunnable;
}
