/*
 * An AlertDialog built from a DialogParams: it always sets the title, and adds the message, a
 * tappable item list and the positive and negative buttons only where those params are set. The
 * cancel listener is attached as given. Tapping an item dismisses the dialog and reports the
 * item's position to the params' item listener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public final class AppDialog extends AlertDialog implements AdapterView.OnItemClickListener {
    public final DialogParams params;

    public AppDialog(DialogParams params) {
        super(params.context);
        this.params = params;
        setTitle(params.title);
        if (params.message != null) {
            setMessage(params.message);
        }
        if (params.items != null) {
            // The items appear in a ListView of simple one-line rows, set as the dialog's content
            // view.
            ListView list = new ListView(params.context);
            list.setAdapter(new ArrayAdapter<CharSequence>(params.context, android.R.layout.simple_list_item_1, params.items));
            list.setOnItemClickListener(this);
            setView(list);
        }
        // A button is added only when its listener is set; a label without a listener shows
        // nothing.
        if (params.positiveListener != null) {
            setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        }
        if (params.negativeButtonListener != null) {
            setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeButtonText, params.negativeButtonListener);
        }
        // A null cancel listener leaves no cancel callback.
        setOnCancelListener(params.cancelListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed first, then the index reported; itemClickListener must be set whenever items
        // are, or the tap throws NullPointerException.
        dismiss();
        params.itemClickListener.onClick(this, position);
    }

    public void dismissDialog() {
        // Skips dismiss when the dialog is not showing.
        if (isShowing()) {
            dismiss();
        }
    }
}
