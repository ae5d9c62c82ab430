/*
 * One dialog click listener for several browser dialogs, with the id chosen at construction
 * deciding the step. It can open the all-files-access settings screen for this package, ask for
 * storage write permission, answer the upload menu by starting the camera or a file picker, or
 * quit the app. Any other id only dismisses the dialog.
 */
package app.browser;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import app.bootstrap.WebBrowserActivity;
import app.compat.ActivityHelper;

public final class ChooserClickListener implements DialogInterface.OnClickListener {
    public final WebBrowserActivity activity;
    public final int id;

    public ChooserClickListener(WebBrowserActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (id) {
            case 0: {
                // The package: URI scopes the settings screen to this app.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                return;
            }
            case 2: {
                // The answer arrives in onRequestPermissionsResult with request code 1.
                ActivityHelper.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                return;
            }
            case 3: {
                // the upload menu: camera, files, cancel
                if (which == 0) {
                    // A new empty MediaStore image row gives the camera a target; cameraUri keeps
                    // it so the result under request code 11 can find the photo.
                    activity.cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraUri);
                    activity.startActivityForResult(capture, 11);
                } else if (which == 1) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.addCategory(Intent.CATEGORY_OPENABLE);
                    pick.setType("*/*");
                    // Request code 10000 marks a file pick for the activity's result handling.
                    activity.startActivityForResult(Intent.createChooser(pick, null), 10000);
                } else {
                    // Any other item, the cancel entry, goes to cancelFileCallbacks, the same call
                    // DialogCancelListener makes.
                    activity.cancelFileCallbacks();
                }
                return;
            }
            case 5: {
                // closes the app as a second back press does
                activity.finish();
                // finish alone would leave the process and its static settings alive; System.exit
                // ends it.
                System.exit(0);
                return;
            }
            default: {
                dialog.dismiss();
                return;
            }
        }
    }
}
