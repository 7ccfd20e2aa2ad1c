package com.lanrivio.googledriverest;

import android.os.Build;

import java.util.Locale;

/**
 * Stand-in for the Google sign-in used with the com.lanrivio.googledriverest Drive client (a
 * sign-in service that can't be had here). Signing in answers at once with a local account named
 * after the device, e.g. "pixel4@device.local".
 */
public class GDAuthManager {

    /**
     * Signs in and returns the account's e-mail.
     */
    public static String signIn() {
        return Build.MODEL.replace(" ", "").toLowerCase(Locale.ROOT) + "@device.local";
    }
}
