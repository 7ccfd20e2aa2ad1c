/*
 * Requests one runtime permission through Dexter for the given activity and sends the result to a
 * single PermissionListener.
 */
package com.veldetra.mybirthdays.Activity.dexter;

import android.app.Activity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.single.PermissionListener;

public class DexterProductObject implements DexterProduct {

    private final String permission;
    private final Activity activity;
    private final PermissionListener listener;

    public DexterProductObject(String permission, Activity activity, PermissionListener listener) {
        this.permission = permission;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void check() {
        // Each call builds a fresh Dexter request from the stored fields. onSameThread delivers
        // the callbacks on the calling thread.
        Dexter.withActivity(activity).withPermission(this.permission).withListener(this.listener).onSameThread().check();
    }


}
