package com.veldetra.mybirthdays.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.veldetra.mybirthdays.MainActivity;
import com.veldetra.mybirthdays.R;
import com.veldetra.mybirthdays.SpecialMethods;

/**
 * Settings screen. Shows res/xml/preferences (style, vibrate, sound and fast message), which the
 * framework saves in the default shared preferences that SpecialMethods reads.
 */
public class MyPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework themes keep the title bar that an AppCompat theme would hide here.
        if (SpecialMethods.getPreferencesStyleMode(this).equals(getResources().getString(R.string.light))) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_DarkActionBar);
        } else {
            setTheme(android.R.style.Theme_DeviceDefault);
        }
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * MainActivity reads the style once, in onCreate, so going back starts it anew on a cleared
     * task, as UpdateBirthday does after a change, and the list shows the saved style.
     */
    @Override
    public void onBackPressed() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
    }
}
