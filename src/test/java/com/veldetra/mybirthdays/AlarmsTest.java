/*
 * Drives the app's reminder alarms through Robolectric's shadow AlarmManager and
 * NotificationManager. Each test stores persons with addPerson and lets SpecialMethods.setAlarms,
 * a boot broadcast or the refresh receiver schedule alarms. It then fires a saved PendingIntent by
 * hand and inspects the alarms or the notification that results. Alarms are tied to a person only
 * through the name and surname extras in their saved intent, so alarmsOf is the filter behind
 * every count. settle() follows each send or broadcast because receivers and AsyncTasks run only
 * when the paused executor and the main looper are drained.
 */
package com.veldetra.mybirthdays;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.veldetra.mybirthdays.Activity.CelebrationBirthday;
import com.veldetra.mybirthdays.Activity.ProfilePerson;
import com.veldetra.mybirthdays.BroadcastReceivers.AlarmBootReceiver;
import com.veldetra.mybirthdays.BroadcastReceivers.ReceiverAlarmNotification;
import com.veldetra.mybirthdays.BroadcastReceivers.ReceiverRestartAlarms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-16: birthday notifications, alarms after reboot and the periodic alarm refresh. */
public class AlarmsTest extends AppTestCase {

    /**
     * Lists every alarm the shadow AlarmManager currently holds, whatever receiver it targets;
     * callers filter the result themselves.
     */
    private List<ScheduledAlarm> scheduled() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
    }

    /**
     * Recovers the Intent the PendingIntent was built from, so its extras and target can be
     * checked without firing it.
     */
    private static Intent saved(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /**
     * An implicit intent has no component and yields false here instead of a NullPointerException.
     */
    private static boolean targets(Intent intent, Class<?> cls) {
        return intent.getComponent() != null
                && intent.getComponent().getClassName().equals(cls.getName());
    }

    /** The scheduled reminder alarms of one person. */
    private List<ScheduledAlarm> alarmsOf(String name, String surname) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : scheduled()) {
            Intent intent = saved(alarm.operation);
            // Only reminder alarms count, so the refresh alarm is skipped; name and surname must
            // match exactly and case-sensitively, so "ANNA" would not match "Anna".
            if (targets(intent, ReceiverAlarmNotification.class)
                    && name.equals(intent.getStringExtra(SpecialMethods.getKeyName()))
                    && surname.equals(intent.getStringExtra(SpecialMethods.getKeySurname()))) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** Stores a person, sets the alarms as the app does, fires one and returns the notification. */
    private Notification notifyFromAlarm(String name, String surname, String birthday) throws Exception {
        // The row ID is kept because the posted notification is looked up under that same ID
        // below.
        int id = (int) addPerson(name, surname, birthday, "600111222");
        SpecialMethods.setAlarms(context, name, surname, birthday);
        List<ScheduledAlarm> alarms = alarmsOf(name, surname);
        // Two reminder alarms per person are expected. Only the first is fired, after checking
        // that it carries the stored birthday string unchanged.
        assertEquals(2, alarms.size());
        assertEquals(birthday, saved(alarms.get(0).operation).getStringExtra(SpecialMethods.getKeyBirthday()));
        // Sending the PendingIntent delivers the broadcast as AlarmManager would; settle() then
        // lets the receiver's work finish before the notification is read.
        alarms.get(0).operation.send();
        settle();
        Notification notification = shadowOf((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertNotNull("notification posted under the person's id", notification);
        return notification;
    }

    private void assertOpens(PendingIntent pendingIntent, Class<?> screen, String nameSurname) {
        Intent intent = saved(pendingIntent);
        assertTrue(intent.getComponent().toString(), targets(intent, screen));
        assertEquals(nameSurname, intent.getStringExtra(context.getString(R.string.name)));
    }

    /** From Android 8 the notification's channel decides importance, vibration and sound. */
    private void assertAlerts(Notification n, boolean high, boolean vibrate, boolean sound) {
        // Priority is read from the Notification itself, while importance, vibration and sound
        // come from the channel whose ID the notification names.
        assertEquals(high ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT, n.priority);
        NotificationChannel channel = ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId());
        assertEquals(high ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT,
                channel.getImportance());
        assertEquals("vibration", vibrate, channel.shouldVibrate());
        // Sound counts as on whenever the channel has any sound URI, whichever one it is.
        assertEquals("sound", sound, channel.getSound() != null);
    }

    @Test
    public void job14_alarmOnTheDay_postsHighPriorityNotificationOpeningProfileAndCelebration() throws Exception {
        // birthdayFromToday(0, 30) gives today's day and month 30 years back, so this alarm falls
        // on the birthday itself.
        Notification n = notifyFromAlarm("Ana", "Lopez", birthdayFromToday(0, 30));

        assertEquals("Ana Lopez", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.birthday_today),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // High priority, with vibration and sound still at their default true preferences.
        assertAlerts(n, true, true, true);
        assertOpens(n.contentIntent, ProfilePerson.class, "Ana Lopez");
        assertEquals(context.getString(R.string.wish_now), n.actions[0].title.toString());
        assertOpens(n.actions[0].actionIntent, CelebrationBirthday.class, "Ana Lopez");
    }

    @Test
    public void job14_alarmBeforeTheDay_countdownDefaultPrioritySilentWhenOff_opensItsOwnPerson() throws Exception {
        // Ana is notified first so that Bea's later notification can be checked for opening Bea
        // rather than the earlier person.
        notifyFromAlarm("Ana", "Lopez", birthdayFromToday(0, 30));
        // commit() writes synchronously, so the receiver already sees vibration and sound switched
        // off when Bea's alarm fires.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("vibrate", false).putBoolean("sound", false).commit();
        // Unless the test runs on 31 December, this birthday still lies ahead in the current year,
        // so the text is a countdown.
        String birthday = "31/12/" + (Calendar.getInstance().get(Calendar.YEAR) - 20);

        Notification n = notifyFromAlarm("Bea", "Ruiz", birthday);

        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text must equal getMessageNotification for the same birthday string and must contain
        // the localized days word.
        assertEquals(SpecialMethods.getMessageNotification(context, birthday), text);
        assertTrue(text, text.contains(context.getString(R.string.days)));
        assertAlerts(n, false, false, false);
        // A later notification must open its own person, not the one notified first.
        assertOpens(n.contentIntent, ProfilePerson.class, "Bea Ruiz");
        assertOpens(n.actions[0].actionIntent, CelebrationBirthday.class, "Bea Ruiz");
    }

    @Test
    public void job15_mainEnablesBootReceiver_bootSetsEveryPersonsAlarms() {
        // Building MainActivity is what is expected to switch the boot receiver on; settle() lets
        // the work started there finish.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ComponentName boot = new ComponentName(context, AlarmBootReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(boot));
        // These rows go straight into the database, so no alarms exist for them until the boot
        // broadcast, as the next check confirms.
        addPerson("Ana", "Lopez", "7/8/1990", "1");
        addPerson("Luis_Mario", "Gil", "1/1/1985", "2");
        assertEquals(0, alarmsOf("Ana", "Lopez").size());

        // The broadcast is made explicit with the receiver's component, so it reaches
        // AlarmBootReceiver directly.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(boot));
        settle();

        assertEquals(2, alarmsOf("Ana", "Lopez").size());
        assertEquals(2, alarmsOf("Luis_Mario", "Gil").size());
    }

    @Test
    public void job16_mainSchedulesFiveHourRefresh_whichResetsEveryPersonsAlarms() throws Exception {
        addPerson("Ana", "Lopez", "7/8/1990", "1");
        // Alarms left from before Ana was deleted and added again with another birthday.
        SpecialMethods.setAlarms(context, "Ana", "Lopez", "3/3/1991");
        addPerson("Eva", "Sanz", "1/1/1985", "2");

        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // If several alarms target ReceiverRestartAlarms, the last one found is kept.
        ScheduledAlarm refresh = null;
        for (ScheduledAlarm alarm : scheduled()) {
            if (targets(saved(alarm.operation), ReceiverRestartAlarms.class)) refresh = alarm;
        }
        assertNotNull("refresh alarm scheduled", refresh);
        // The repeat interval is 5 × 60 × 60 × 1000 = 18,000,000 ms, which is five hours.
        assertEquals(5 * 60 * 60 * 1000L, refresh.interval);

        // Firing the refresh by hand stands in for one interval passing.
        refresh.operation.send();
        settle();

        List<ScheduledAlarm> ana = alarmsOf("Ana", "Lopez");
        // Two alarms, not four: the refresh replaced the alarms set with 3/3/1991 instead of
        // adding to them, and each remaining alarm carries the 7/8/1990 stored in the database.
        assertEquals(2, ana.size());
        for (ScheduledAlarm alarm : ana) {
            assertEquals("7/8/1990", saved(alarm.operation).getStringExtra(SpecialMethods.getKeyBirthday()));
        }
        assertEquals(2, alarmsOf("Eva", "Sanz").size());
    }
}
