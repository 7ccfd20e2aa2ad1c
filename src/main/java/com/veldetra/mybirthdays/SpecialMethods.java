package com.veldetra.mybirthdays;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.veldetra.mybirthdays.BroadcastReceivers.ReceiverAlarmNotification;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;

import java.util.Calendar;

/**
 * Static helpers shared by the screens and receivers: birthday dates and countdowns, name
 * joining and splitting, saved settings, and the alarms behind the birthday notifications.
 * Birthdays are stored as unpadded "day/month/year" text, for example "7/8/1990".
 */
public class SpecialMethods {

    /** Alarm intent extra keys */
    private static final String KEY_NAME = "name";
    private static final String KEY_SURNAME = "surname";
    private static final String KEY_BIRTHDAY = "birthday";

    /** Default preference keys, written by the settings screen */
    private static final String PREF_STYLE_MODE = "style_mode";
    private static final String PREF_VIBRATE = "vibrate";
    private static final String PREF_SOUND = "sound";
    private static final String PREF_FAST_MESSAGE = "fast_message";

    /** Reminders ring at this hour of the local day */
    private static final int ALARM_HOUR = 9;

    public static String getKeyName() {
        return KEY_NAME;
    }

    public static String getKeySurname() {
        return KEY_SURNAME;
    }

    public static String getKeyBirthday() {
        return KEY_BIRTHDAY;
    }

    /**
     * Splits a stored birthday into numbers: "7/8/1990" gives {7, 8, 1990}, that is day, month
     * (counted from 1) and year.
     */
    public static int[] getPartsBirthdate(String birthday) {
        String[] parts = birthday.split("/");
        return new int[]{
                Integer.parseInt(parts[0]),
                Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2])};
    }

    /**
     * The current year less the birth year, so the age reached on this year's birthday. Callers
     * take one off while that birthday is still ahead.
     */
    public static int getAge(String birthday) {
        return Calendar.getInstance().get(Calendar.YEAR) - getPartsBirthdate(birthday)[2];
    }

    /**
     * The stored birthday as a long date in the device's language, for example "August 7, 1990".
     */
    public static String formatBirthdate(Context context, String birthday) {
        int[] parts = getPartsBirthdate(birthday);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(parts[2], parts[1] - 1, parts[0]);
        return android.text.format.DateFormat.getLongDateFormat(context).format(calendar.getTime());
    }

    /**
     * Where this year's birthday stands, compared by day only. On the day it is exactly the
     * birthday_today text; once passed, exactly the birthday_finished text; while ahead, a
     * countdown such as "31 years old in 12 days", which always holds the days text (the list,
     * filter and profile look for it).
     */
    public static String yearsWillFulFill(Context context, String birthday) {
        int[] parts = getPartsBirthdate(birthday);
        Calendar today = Calendar.getInstance();
        int dayToday = today.get(Calendar.DAY_OF_YEAR);
        int dayBirthday = birthdayInYear(parts, today.get(Calendar.YEAR)).get(Calendar.DAY_OF_YEAR);

        if (dayBirthday == dayToday) {
            return context.getResources().getString(R.string.birthday_today);
        } else if (dayBirthday > dayToday) {
            return countdownText(context, getAge(birthday), dayBirthday - dayToday);
        } else {
            return context.getResources().getString(R.string.birthday_finished);
        }
    }

    /**
     * Text for a reminder: exactly the birthday_today text on the day, otherwise the countdown to
     * the next birthday. A reminder on 31 December for a 1 January birthday counts into next year
     * rather than saying the birthday has finished.
     */
    public static String getMessageNotification(Context context, String birthday) {
        String message = yearsWillFulFill(context, birthday);
        if (message.equals(context.getResources().getString(R.string.birthday_finished))) {
            Calendar today = Calendar.getInstance();
            int year = today.get(Calendar.YEAR);
            int daysLeftThisYear = today.getActualMaximum(Calendar.DAY_OF_YEAR)
                    - today.get(Calendar.DAY_OF_YEAR);
            int dayBirthdayNextYear = birthdayInYear(getPartsBirthdate(birthday), year + 1)
                    .get(Calendar.DAY_OF_YEAR);
            message = countdownText(context, getAge(birthday) + 1, daysLeftThisYear + dayBirthdayNextYear);
        }
        return message;
    }

    public static String linkNameWithSurname(String name, String surname) {
        return name + " " + surname;
    }

    /** First word of a name joined by linkNameWithSurname */
    public static String getNameFromComplete(String completeName) {
        return completeName.split(" ")[0];
    }

    /** Second word of a name joined by linkNameWithSurname */
    public static String getSurNameFromComplete(String completeName) {
        return completeName.split(" ")[1];
    }

    /** True when no filter flag is set */
    public static boolean isFilterEmpty(boolean[] flags) {
        for (boolean flag : flags) {
            if (flag) {
                return false;
            }
        }
        return true;
    }

    /** True when the stored photo is a content:// URI rather than a file path */
    public static boolean isContentPhotoPath(String photo) {
        return photo.startsWith("content://");
    }

    /**
     * The row ID of the person with this stored name and surname, ignoring case as
     * InsertBirthday's duplicate check does, or 0 when there is none.
     */
    public static int getIDPersonBirthday(Context context, String name, String surname) {
        int id = 0;
        DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(context);
        SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getReadableDatabase();
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            Cursor cursor = sqLiteDatabase.query(DBPersonBirthday.getTablePerson(),
                    new String[]{DBPersonBirthday.getColId()},
                    DBPersonBirthday.getColName() + "=? COLLATE NOCASE AND "
                            + DBPersonBirthday.getColSurname() + "=? COLLATE NOCASE",
                    new String[]{name, surname},
                    null, null, null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
            sqLiteDatabase.close();
        }
        dbPersonBirthday.close();
        return id;
    }

    /** Saved style, the light text or the dark text; light until the user picks one */
    public static String getPreferencesStyleMode(Context context) {
        return getPreferences(context).getString(PREF_STYLE_MODE,
                context.getResources().getString(R.string.light));
    }

    public static boolean getPreferencesVibrate(Context context) {
        return getPreferences(context).getBoolean(PREF_VIBRATE, true);
    }

    public static boolean getPreferencesSound(Context context) {
        return getPreferences(context).getBoolean(PREF_SOUND, true);
    }

    public static String getPreferencesFastMessage(Context context) {
        return getPreferences(context).getString(PREF_FAST_MESSAGE,
                context.getResources().getString(R.string.happy_birthday));
    }

    /**
     * Schedules the person's two reminders, the day before the birthday and the day itself, each
     * at 9:00 local time on its next occurrence still to come. Once today's 9:00 has passed, that
     * reminder moves to next year, so setting the alarms again later in the day never repeats it.
     * Setting them again replaces the earlier ones, since the PendingIntents are the same.
     */
    public static void setAlarms(Context context, String name, String surname, String birthday) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int[] parts = getPartsBirthdate(birthday);

        alarmManager.set(AlarmManager.RTC_WAKEUP,
                nextAlarmTime(parts, -1).getTimeInMillis(),
                alarmIntent(context, name, surname, birthday, 0));
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                nextAlarmTime(parts, 0).getTimeInMillis(),
                alarmIntent(context, name, surname, birthday, 1));
    }

    /**
     * Cancels the two reminders that setAlarms made for this name and surname. They are matched
     * by name and surname only, so the old alarms go even when the birthday has been edited.
     */
    public static void deleteAlarms(Context context, String name, String surname, String birthday) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int alarm = 0; alarm < 2; alarm++) {
            PendingIntent pendingIntent = alarmIntent(context, name, surname, birthday, alarm);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The broadcast for one reminder of a person: alarm 0 is the day before, alarm 1 the day
     * itself. The request code comes from the joined name, so the same person always gets the
     * same two PendingIntents whatever the extras hold.
     */
    private static PendingIntent alarmIntent(Context context, String name, String surname,
                                             String birthday, int alarm) {
        Intent intent = new Intent(context, ReceiverAlarmNotification.class);
        intent.putExtra(KEY_NAME, name);
        intent.putExtra(KEY_SURNAME, surname);
        intent.putExtra(KEY_BIRTHDAY, birthday);
        int requestCode = linkNameWithSurname(name, surname).hashCode() + alarm;
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The first 9:00 still to come on the birthday moved by daysBefore (-1 for the day before).
     */
    private static Calendar nextAlarmTime(int[] parts, int daysBefore) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        Calendar alarm;
        do {
            alarm = birthdayInYear(parts, year);
            alarm.set(Calendar.HOUR_OF_DAY, ALARM_HOUR);
            alarm.add(Calendar.DATE, daysBefore);
            year++;
        } while (!alarm.after(now));
        return alarm;
    }

    /**
     * Midnight of the birthday in the given year. The calendar is lenient, so a 29 February
     * birthday falls on 1 March in other years, as on the calendar screen.
     */
    private static Calendar birthdayInYear(int[] parts, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, parts[1] - 1, parts[0]);
        return calendar;
    }

    /** For example "31 years old in 12 days" */
    private static String countdownText(Context context, int age, int days) {
        return age + " " + context.getResources().getString(R.string.years_old)
                + " in " + days + " " + context.getResources().getString(R.string.days);
    }
}
