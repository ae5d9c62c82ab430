/*
 * Dismisses its dialog, and in mode 0 also opens the task's finished file in a viewer app; any
 * other mode only closes the dialog. Mode 0 requires the task to hold the File in first and a
 * Context in second.
 */
package listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.task.TaskRunner;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final TaskRunner task;
    // 0: view the saved file, 1: close
    public final int mode;

    public DialogClickListener(TaskRunner task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode == 0) {
            File file = (File) task.first;
            // The MIME type comes from the extension: report.pdf gives pdf and then
            // application/pdf. An unknown extension leaves the type null.
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                ((Context) task.second).startActivity(view);
            } catch (Exception e) {
                // no app can show it
            }
        }
    }
}
