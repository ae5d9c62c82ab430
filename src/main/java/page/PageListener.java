package page;

/**
 * Callback that is told when a PageState changes and receives that state.
 */
public interface PageListener {
    void onStateChanged(PageState state);
}
