/*
 * Pairs a fixed integer code with a data object that can be set later.
 */
package app.webview2;

public final class AnalyticsEvent {
    public final int code;
    public Object data;

    public AnalyticsEvent(int code) {
        this.code = code;
    }
}
