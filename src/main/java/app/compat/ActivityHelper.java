/*
 * Permission helpers: checkPermission tests a permission for this process's pid and uid, and
 * requestPermissions asks for permissions with the fixed request code 1.
 */
package app.compat;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public final class ActivityHelper {
    public static int checkPermission(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    // answered in onRequestPermissionsResult with request code 1
    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
