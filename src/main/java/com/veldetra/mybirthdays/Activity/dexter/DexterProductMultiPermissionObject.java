/*
 * Requests several runtime permissions in one Dexter request for an activity. The combined result
 * goes to one MultiplePermissionsListener each time check is called.
 */
package com.veldetra.mybirthdays.Activity.dexter;

import android.app.Activity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class DexterProductMultiPermissionObject implements DexterProduct {

    private final Collection<String> permissionsCollection;
    private final Activity activity;
    private final MultiplePermissionsListener listener;

    public DexterProductMultiPermissionObject(Activity activity, MultiplePermissionsListener listener, String... permissions) {
        this.activity = activity;
        this.listener = listener;

        // An anonymous ArrayList subclass whose initializer calls addAll copies the varargs into a
        // new list. Later writes to the caller's array do not reach the stored collection.
        this.permissionsCollection = new ArrayList<String>() {{
            addAll(Arrays.asList(permissions));
        }};
    }

    @Override
    public void check() {
        // onSameThread makes Dexter call the listener on the thread that calls check, not on the
        // main thread.
        Dexter.withActivity(activity).withPermissions(this.permissionsCollection).withListener(this.listener).onSameThread().check();
    }
}
