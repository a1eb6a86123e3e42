// Stand-in for the chat SDK (not served): runtime permission helper.
package io.rong.imkit.utilities;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionCheckUtil {
    // True when all are granted; otherwise asks for them (request code 100) and returns false.
    public static boolean requestPermissions(Fragment fragment, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), p) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(permissions, 100);
                return false;
            }
        }
        return true;
    }
}
