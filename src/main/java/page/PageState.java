package page;

/**
 * Holds the single listener to notify about this page's state.
 */
public final class PageState {
    public PageListener listener;
}
