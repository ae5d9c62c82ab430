/*
 * Collects dialog options in one DialogParams for a context and turns them into an AppDialog. Each
 * button setter stores the listener and fills in that button's label from a string resource.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.main.R;

public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        params.positiveText = params.context.getText(R.string.ak);
        params.positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        // The negative button's label comes from R.string.view.
        params.negativeButtonText = params.context.getText(R.string.view);
        params.negativeButtonListener = listener;
    }

    public AppDialog create() {
        // Every create builds a new dialog over the same params object.
        return new AppDialog(params);
    }
}
