/*
 * Turns an alarm broadcast about one person into a birthday notification. onReceive reads the
 * name, surname and birthday extras and stores a title, message and icon in instance fields.
 * createNotification then builds the notification from those fields, so the fields must be set
 * before it runs. The user's vibrate and sound preferences, and whether the message equals the
 * birthday-today text, decide the channel and how the notification alerts. Tapping the body opens
 * the person's profile, and the action button opens the celebration screen. The notification id is
 * the person's id from the database, so each person gets a separate notification.
 */
package com.veldetra.mybirthdays.BroadcastReceivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.veldetra.mybirthdays.Activity.CelebrationBirthday;
import com.veldetra.mybirthdays.Activity.ProfilePerson;
import com.veldetra.mybirthdays.R;
import com.veldetra.mybirthdays.SpecialMethods;

import java.util.Calendar;

public class ReceiverAlarmNotification extends BroadcastReceiver
{
    private static final String TAG = "ReceiverAlarmNotify";
    /**
     * This value is exposed through getNotificationId; createNotification posts with the person's
     * id instead of this constant.
     */
    private static final int NOTIFICATION_ID = 239;

    // Notification
    private static final String CHANNEL_ID_NOTIFICATION = "com.veldetra.mybirthdays.notification";
    /**
     * Every channel variant created below shares this visible name and description; only the
     * channel id differs between them.
     */
    private static final String CHANNEL_NAME_NOTIFICATION = "CHANNEL_MY_BIRTHDAYS_ANDROID";
    private static final String CHANNEL_DESCRIPTION_NOTIFICATION = "MyBirthdays Description Notification";

    // Notification Values
    private String title;
    /**
     * These fields are overwritten on each onReceive and read afterwards by createNotification.
     */
    private String message;
    private String birthday;
    private int smallIcon;


    public static int getNotificationId()
    {
        return NOTIFICATION_ID;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String name = intent.getStringExtra(SpecialMethods.getKeyName());
        String surname = intent.getStringExtra(SpecialMethods.getKeySurname());
        String birthday = intent.getStringExtra(SpecialMethods.getKeyBirthday());

        // The title is the joined full name. getIdFromPerson later splits it back into name and
        // surname to find the person, so both steps must agree on the format.
        this.title = SpecialMethods.linkNameWithSurname(name, surname);
        // createNotification compares this message with the birthday_today string to decide
        // whether the notification gets high priority.
        this.message = SpecialMethods.getMessageNotification(context, birthday);
        this.birthday = birthday;
        this.smallIcon = R.mipmap.ic_launcher;

        createNotification(context);

        Log.d(TAG, "onReceive: " + name + "-" + surname + "-" + birthday);
    }

    private void createNotification(Context context)
    {
        String todayName = context.getResources().getString(R.string.birthday_today);
        // An all-zero pattern is the default for no vibration; createNotificationChannel reads a
        // first element of 0 as vibration being off.
        long[] vibrationPattern = {0, 0, 0, 0, 0};
        int priority = NotificationCompat.PRIORITY_DEFAULT;
        Uri uriSound = null;

        // Prioridad alta solo si el cumpleanos es hoy
        if (todayName.equals(message))
        {
            priority = NotificationCompat.PRIORITY_HIGH;
        }

        if (SpecialMethods.getPreferencesVibrate(context))
        {
            // A non-zero first element turns vibration on for the channel, so this pattern adds
            // the ".vibrate" suffix to the channel id.
            vibrationPattern = new long[]{1000, 1000, 1000, 1000, 1000};
        }

        if (SpecialMethods.getPreferencesSound(context))
        {
            // If this stays null, neither the builder nor the channel gets a sound.
            uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // From API 26 a notification needs an existing channel, so the channel is created before
        // the builder uses its id.
        String channelId = createNotificationChannel(context, priority, vibrationPattern, uriSound);

        Log.d(TAG, "createNotification: ");

        // Mode 1 sends a tap on the notification body to the profile; the action button below uses
        // mode 0 to open the celebration screen.
        PendingIntent pendingIntentTapNotification = actionTapNotification(context, title, 1);
        // Below API 26 the builder's vibration, sound and priority apply. setAutoCancel removes
        // the notification once the body is tapped. setOnlyAlertOnce stops a repost with the same
        // id from sounding or vibrating again while it is still showing.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setVibrate(vibrationPattern)
                .setLights(Color.GREEN, 3000, 3000)
                .setSound(uriSound)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_ALARM)
                .setContentIntent(pendingIntentTapNotification)
                .setAutoCancel(true)
                .addAction(R.drawable.ic_cake_white,
                            context.getString(R.string.wish_now),
                            actionTapNotification(context, title, 0)
                            )
                .setOnlyAlertOnce(true)
                .setPriority(priority);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting again with the same person id replaces that person's earlier notification
        // instead of adding a second one.
        notificationManager.notify(getIdFromPerson(context, title), builder.build());
    }


    /** mode 1 abre el perfil de la persona, cualquier otro abre la celebracion */
    private PendingIntent actionTapNotification(Context context, String name, int mode)
    {
        Intent intent;
        if (mode == 1)
        {
            intent = new Intent(context, ProfilePerson.class);
        }
        else
        {
            intent = new Intent(context, CelebrationBirthday.class);
        }

        // If the target activity is already on top, it receives this intent through onNewIntent
        // instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The extra's key is the text of the name string resource, and its value is the full name
        // taken from the title.
        intent.putExtra(context.getResources().getString(R.string.name), name);

        Log.d(TAG, "actionTapNotification: " + name);

        // The request code comes from the name, so each person's notification keeps its own extras;
        // the two modes stay distinct because their target activities differ.
        return PendingIntent.getActivity(context, name.hashCode(), intent, 0);
    }


    /**
     * Splits the full name into name and surname and looks up the person's database id, which
     * becomes the notification id.
     */
    private int getIdFromPerson(Context context, String fullName)
    {
       String name = SpecialMethods.getNameFromComplete(fullName);
       String surname = SpecialMethods.getSurNameFromComplete(fullName);

       return SpecialMethods.getIDPersonBirthday(context, name, surname);
    }

    /**
     * Returns the channel for these settings. From API 26 the channel's importance, vibration and
     * sound govern instead of the builder's, and a channel keeps what it was created with, so each
     * combination of settings has a channel of its own.
     */
    private String createNotificationChannel(Context context, int priority, long[] vibrationPattern, Uri uriSound)
    {
        // For example, high priority with vibration and no sound gives
        // "com.veldetra.mybirthdays.notification.high.vibrate".
        boolean high = priority == NotificationCompat.PRIORITY_HIGH;
        boolean vibrate = vibrationPattern[0] != 0;
        String channelId = CHANNEL_ID_NOTIFICATION + (high ? ".high" : "") + (vibrate ? ".vibrate" : "")
                + (uriSound != null ? ".sound" : "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // PRIORITY_HIGH maps to IMPORTANCE_HIGH, and every other priority maps to
            // IMPORTANCE_DEFAULT.
            int importance = high ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME_NOTIFICATION, importance);
            channel.setDescription(CHANNEL_DESCRIPTION_NOTIFICATION);
            if (vibrate)
            {
                channel.setVibrationPattern(vibrationPattern);
            }
            // Vibration is switched off explicitly when it is not wanted, so a channel without the
            // suffix never vibrates.
            channel.enableVibration(vibrate);
            channel.setSound(uriSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        return channelId;
    }


    /** Vuelve a configurar las alarmas si hoy es el cumpleanos */
    private int addFollowingAlarms(Context context, String name, String surname, String birthday)
    {
        int days = 0;

        // Calculadora dias
        int[] dateBirthday = SpecialMethods.getPartsBirthdate(birthday);

        // Obtenemos la fecha actual
        Calendar calendar = Calendar.getInstance();

        int currentDay = calendar.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, so adding 1 makes January 1, matching the month part of
        // the birthday.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;

        // Only day and month are compared, so the year of birth does not matter. The parts array
        // is read as day at index 0 and month at index 1.
        if (dateBirthday[0] == currentDay && currentMonth == dateBirthday[1])
        {
            // Reinicia alarms para el a;o
            SpecialMethods.setAlarms(context, name, surname, birthday);
        }
        else
        {
            Log.d(TAG, "addFollowingAlarms: Not is NOW");
        }

        return days;
    }

}
