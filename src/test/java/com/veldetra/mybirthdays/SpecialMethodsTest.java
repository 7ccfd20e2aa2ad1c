/*
 * Checks the static helpers of SpecialMethods under Robolectric: date parts, ages and countdown
 * texts, joining and splitting names, filter and photo path checks, id lookup among stored people,
 * and alarm setting and cancelling. Test dates are built from the current year, so the same
 * assertions hold on any run day. The alarm tests read the shadow AlarmManager's scheduled alarms
 * and tell people apart by the name extra saved in each alarm's intent.
 */
package com.veldetra.mybirthdays;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the list, profile, filter and alarm jobs rest on. */
public class SpecialMethodsTest extends AppTestCase {
    /**
     * Read once per instance, so a birthdate such as year - 30 means the person turns 30 this
     * year.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Days from today to 31 December, zero on that day; e.g. on 1 December of a 365-day year, 365
     * - 335 = 30.
     */
    private static int daysLeftInYear() {
        Calendar today = Calendar.getInstance();
        return today.getActualMaximum(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void dateRules_partsAgeCountdownAndNotificationText() {
        String today = context.getString(R.string.birthday_today);
        String days = context.getString(R.string.days);
        // Parts come back in the order they are written: day, month, year.
        assertArrayEquals(new int[]{7, 8, 1990}, SpecialMethods.getPartsBirthdate("7/8/1990"));
        assertEquals(year - 1990, SpecialMethods.getAge("7/8/1990"));

        // A birthday falling today, 30 years ago, so both texts are the birthday_today string.
        String onTheDay = birthdayFromToday(0, 30);
        assertEquals(today, SpecialMethods.yearsWillFulFill(context, onTheDay));
        assertEquals(today, SpecialMethods.getMessageNotification(context, onTheDay));

        // The last day of this year is still ahead, so the countdown must carry the days left and
        // the coming age of 30.
        String ahead = "31/12/" + (year - 30);
        String countdown = SpecialMethods.yearsWillFulFill(context, ahead);
        assertTrue(countdown, countdown.contains(" " + daysLeftInYear() + " " + days));
        assertTrue(countdown, countdown.contains("30"));
        // While the birthday is ahead, the notification text is the same countdown.
        assertEquals(countdown, SpecialMethods.getMessageNotification(context, ahead));

        // 1 January has passed: the years text reports it finished, while the notification counts
        // to next 1 January, one day past the days left, at age 31.
        String passed = "1/1/" + (year - 30);
        assertEquals(context.getString(R.string.birthday_finished),
                SpecialMethods.yearsWillFulFill(context, passed));
        String next = SpecialMethods.getMessageNotification(context, passed);
        assertTrue(next, next.contains(" " + (daysLeftInYear() + 1) + " " + days));
        assertTrue(next, next.contains("31"));
    }

    @Test
    public void namesJoinAndSplitBack_filterAndPhotoChecks() {
        // Underscores stay inside each part; only the space separates name from surname when
        // splitting back.
        String complete = SpecialMethods.linkNameWithSurname("Luis_Mario", "Gil_Ruiz");
        assertEquals("Luis_Mario Gil_Ruiz", complete);
        assertEquals("Luis_Mario", SpecialMethods.getNameFromComplete(complete));
        assertEquals("Gil_Ruiz", SpecialMethods.getSurNameFromComplete(complete));

        // Empty only when every flag is false; one true flag is enough to make it non-empty.
        assertTrue(SpecialMethods.isFilterEmpty(new boolean[]{false, false, false}));
        assertFalse(SpecialMethods.isFilterEmpty(new boolean[]{false, false, true}));

        // Only content URIs count; a file path or plain text does not.
        assertTrue(SpecialMethods.isContentPhotoPath("content://media/external/images/media/5"));
        assertFalse(SpecialMethods.isContentPhotoPath("/storage/emulated/0/Pictures/a.jpg"));
        assertFalse(SpecialMethods.isContentPhotoPath("nothing"));
    }

    @Test
    public void getIDPersonBirthday_findsRowIgnoringCase_zeroWhenNone() {
        addPerson("Ana", "Lopez", "7/8/1990", "1");
        long id = addPerson("Eva", "Sanz", "1/1/1985", "2");
        assertEquals(id, SpecialMethods.getIDPersonBirthday(context, "Eva", "Sanz"));
        assertEquals(id, SpecialMethods.getIDPersonBirthday(context, "eVA", "SANZ"));
        // Name and surname exist but in different rows, so no match and the id is 0.
        assertEquals(0, SpecialMethods.getIDPersonBirthday(context, "Eva", "Lopez"));
    }

    @Test
    public void deleteAlarms_cancelsThatPersonsAlarmsEvenWithEditedBirthday() {
        SpecialMethods.setAlarms(context, "Ana", "Lopez", "7/8/1990");
        SpecialMethods.setAlarms(context, "Eva", "Sanz", "1/1/1985");
        // Each setAlarms call adds two alarms, so two people make four.
        assertEquals(4, alarms().getScheduledAlarms().size());

        // The birthdate given differs from the one used to set them, yet Ana's alarms go, so they
        // are found without it.
        SpecialMethods.deleteAlarms(context, "Ana", "Lopez", "9/9/1991");

        List<ScheduledAlarm> left = alarms().getScheduledAlarms();
        assertEquals(2, left.size());
        for (ScheduledAlarm alarm : left) {
            assertEquals("Eva", shadowOf(alarm.operation).getSavedIntent()
                    .getStringExtra(SpecialMethods.getKeyName()));
        }
    }

    @Test
    public void setAlarms_dayBeforeAndTheDay_inTheFuture() {
        // Birthday ten days from now, so alarms are expected nine and ten days ahead.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DATE, 10);
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.add(Calendar.DATE, 9);
        SpecialMethods.setAlarms(context, "Ana", "Lopez", birthdayFromToday(10, 30));
        // A passed birthday rings on 31 December and on 1 January next year.
        SpecialMethods.setAlarms(context, "Eva", "Sanz", "1/1/" + (year - 30));

        List<Long> ana = alarmTimes("Ana");
        assertEquals(2, ana.size());
        assertSameDay(dayBefore, ana.get(0));
        assertSameDay(birthday, ana.get(1));
        List<Long> eva = alarmTimes("Eva");
        assertEquals(2, eva.size());
        // Eva's alarms fall on 31 December of this year and on 1 January of the next.
        Calendar newYearsEve = Calendar.getInstance();
        newYearsEve.set(year, Calendar.DECEMBER, 31);
        assertSameDay(newYearsEve, eva.get(0));
        newYearsEve.add(Calendar.DATE, 1);
        assertSameDay(newYearsEve, eva.get(1));
    }

    /** Sorted trigger times of one person's alarms, each checked to be still to come. */
    private List<Long> alarmTimes(String name) {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (name.equals(shadowOf(alarm.operation).getSavedIntent()
                    .getStringExtra(SpecialMethods.getKeyName()))) {
                // Every alarm for this person must trigger after now.
                assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
                times.add(alarm.triggerAtTime);
            }
        }
        // Ascending, so index 0 is the day-before alarm and index 1 the birthday itself.
        Collections.sort(times);
        return times;
    }

    /**
     * Compares year and day of year only, so the hour an alarm is set for does not matter.
     */
    private static void assertSameDay(Calendar expected, long millis) {
        Calendar actual = Calendar.getInstance();
        actual.setTimeInMillis(millis);
        assertEquals(expected.get(Calendar.YEAR), actual.get(Calendar.YEAR));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), actual.get(Calendar.DAY_OF_YEAR));
    }
}
