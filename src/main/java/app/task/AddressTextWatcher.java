/*
 * Shows the search button while the address bar holds text and removes it from the layout when the
 * text is cleared. Only afterTextChanged acts.
 */
package app.task;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.bootstrap.WebBrowserActivity;

public final class AddressTextWatcher implements TextWatcher {
    public final WebBrowserActivity activity;
    public final int mode;

    public AddressTextWatcher(WebBrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example deleting the last character gives length 0, and the button becomes GONE.
        activity.searchButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
