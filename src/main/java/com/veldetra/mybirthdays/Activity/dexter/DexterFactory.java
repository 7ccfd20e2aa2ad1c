/*
 * Picks a permission checker from how many permissions are passed. More than one builds a
 * multi-permission checker with the multiple listener; otherwise it builds a single checker from
 * the first permission and the single listener.
 */
package com.veldetra.mybirthdays.Activity.dexter;

import android.app.Activity;

import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

public class DexterFactory {
    public DexterProduct getDexter(Activity activity, PermissionListener permissionListener, MultiplePermissionsListener multiplePermissionsListener, String... permissions) {
        // With zero permissions this takes the else branch, and permissions[0] throws
        // ArrayIndexOutOfBoundsException. The listener not chosen is never stored.
        if (permissions.length > 1)
            return new DexterProductMultiPermissionObject(activity, multiplePermissionsListener, permissions);
        else
            return new DexterProductObject(permissions[0], activity, permissionListener);
    }
}
