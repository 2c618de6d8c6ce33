package apputils;

import android.content.Context;

import androidx.collection.ArrayMap;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionChecker {
    /**
     * Writes whether each permission is granted into states; true when all are.
     */
    public static boolean hasPermissions(Context context, ArrayMap<String, Boolean> states, String... perms) {
        boolean all = true;
        for (String perm : perms) {
            boolean granted = EasyPermissions.hasPermissions(context, perm);
            states.put(perm, granted);
            all &= granted;
        }
        return all;
    }
}
