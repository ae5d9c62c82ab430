/*
 * Two-button dialog whose message, HTML text, button labels, size and listeners are set through
 * public fields before it is first shown. onCreate then inflates a layout and binds those fields
 * to its views. Both constructors size the window from a dimension resource, with its height
 * wrapping its content. The one-argument form blocks cancelling by the back key and by outside
 * touches, while the two-argument form allows both. Any setup failure is reported through a
 * separate alert dialog rather than thrown.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.main.R;

public final class MessageDialog extends Dialog {
    public final Context context;
    public CharSequence message = null;
    public String htmlMessage = null;
    /**
     * These are fallbacks for onCreate if the constructor's resource lookup throws before
     * assigning them; the content is then laid out 0 px wide and 300 px high.
     */
    public int dialogWidth = 0;
    public int dialogHeight = 300;
    public String positiveText = null;
    public String negativeText = null;
    public DialogInterface.OnClickListener positiveListener = null;
    public DialogInterface.OnClickListener negativeListener = null;

    public MessageDialog(Context context) {
        super(context, R.style.ij);
        this.context = context;
        try {
            context.getResources();
            Window window = getWindow();
            this.dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.cc);
            this.dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = this.dialogWidth;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception e) {
            // The exception is not passed to the caller. Only its localized message reaches the
            // user, through showError.
            showError(context, e.getLocalizedMessage());
        }
    }

    /**
     * Returns quietly for a null context. Otherwise it builds a one-button alert whose title, icon
     * and button label come from resources.
     */
    public static void showError(Context context, String message) {
        if (context == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.au)).setMessage(message).setIcon(R.drawable.bd).setPositiveButton(context.getString(R.string.ak), new OkClickListener()).create();
        // The system-alert window type lets this alert show apart from any activity window, so it
        // can be raised with the failing constructor's context.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        View content = View.inflate(this.context, R.layout.ad, null);
        TextView negativeButton = (TextView) content.findViewById(R.id.d1);
        TextView messageView = (TextView) content.findViewById(R.id.e8);
        TextView positiveButton = (TextView) content.findViewById(R.id.e0);
        ((TextView) content.findViewById(R.id.d2)).setText(Html.fromHtml(this.htmlMessage));
        messageView.setText(this.message);
        // Each ButtonClickListener gets this dialog and an index: 0 for the negative button, 1 for
        // the positive one.
        negativeButton.setOnClickListener(new ButtonClickListener(this, 0));
        positiveButton.setOnClickListener(new ButtonClickListener(this, 1));
        negativeButton.setText(this.negativeText);
        positiveButton.setText(this.positiveText);
        addContentView(content, new ViewGroup.LayoutParams(this.dialogWidth, this.dialogHeight));
    }

    @Override
    public final void show() {
        // The context must be an Activity, since the cast fails for any other Context. Showing is
        // skipped while that activity is finishing or destroyed, because no window can be attached
        // then.
        Activity activity = (Activity) this.context;
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }

    /**
     * Performs the same window setup as the one-argument constructor, except that the dialog can
     * be cancelled and closes on outside touches; variant is not read.
     */
    public MessageDialog(Context context, int variant) {
        super(context, R.style.ij);
        this.context = context;
        try {
            context.getResources();
            Window window = getWindow();
            this.dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.cc);
            this.dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = this.dialogWidth;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } catch (Exception e) {
            showError(context, e.getLocalizedMessage());
        }
    }
}
