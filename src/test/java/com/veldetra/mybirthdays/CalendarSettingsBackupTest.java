/*
 * Exercises the calendar screen, the preference screen, backup to a Drive folder and restore from
 * it, all under Robolectric with AppTestCase's shared context and settle(). Persons go straight
 * into the database through addPerson. The activity under test is then built and settled, and its
 * views, started intents, toasts and scheduled alarms are read back through shadows. Backup leaves
 * a database copy under filesDir/drive, which the backup tests inspect or block and which restore
 * reads, so backUp() must run before a restore can expect data. The helpers texts, namesIn and
 * listenerOf turn RecyclerView rows, a database and the calendar's private listener into plain
 * values that the assertions compare.
 */
package com.veldetra.mybirthdays;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.lanrivio.googledriverest.GDAuthManager;
import com.veldetra.mybirthdays.AbstractPerson.PersonCalendar;
import com.veldetra.mybirthdays.Activity.Backup.BackupActivitySignInGoogle;
import com.veldetra.mybirthdays.Activity.CalendarBirthday;
import com.veldetra.mybirthdays.Activity.InsertBirthday;
import com.veldetra.mybirthdays.Activity.ProfilePerson;
import com.veldetra.mybirthdays.Activity.RestoreActivity;
import com.veldetra.mybirthdays.Activity.UpdateBirthday;
import com.veldetra.mybirthdays.Adapters.PersonCalendarAdapter;
import com.veldetra.mybirthdays.BroadcastReceivers.ReceiverAlarmNotification;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;
import com.veldetra.mybirthdays.Settings.MyPreferencesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 (calendar), 13 (settings), 18 (backup) and 19 (restore). */
public class CalendarSettingsBackupTest extends AppTestCase {
    /**
     * Captured when the test instance is built, and used to place fixed birthdays a number of
     * years back from now.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    /** Texts of the view id in every shown row of the list. */
    private static List<String> texts(View list, int id) {
        // Only the children currently laid out are read, so rows outside the visible area would be
        // missing. Every row must hold a TextView with the given id.
        List<String> texts = new ArrayList<>();
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * month is a zero-based Calendar constant such as Calendar.DECEMBER; the year and the time of
     * day stay as they are now.
     */
    private static Date dayOfThisYear(int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /**
     * The library keeps its listener inside a private controller. Reflection therefore reads the
     * compactCalendarController field and then that controller's listener field, so the test can
     * call onDayClick directly instead of simulating a touch. A renamed field in the library makes
     * this throw NoSuchFieldException.
     */
    private static CompactCalendarView.CompactCalendarViewListener listenerOf(CompactCalendarView view)
            throws Exception {
        Field controllerField = CompactCalendarView.class.getDeclaredField("compactCalendarController");
        controllerField.setAccessible(true);
        Object controller = controllerField.get(view);
        Field listenerField = controller.getClass().getDeclaredField("listener");
        listenerField.setAccessible(true);
        return (CompactCalendarView.CompactCalendarViewListener) listenerField.get(controller);
    }

    /**
     * Produces the full month name, a dash and the four-digit year, upper-cased in the default
     * locale, which is the title format the activity is expected to show.
     */
    private static String monthTitle(Date date) {
        return new SimpleDateFormat("MMMM-yyyy", Locale.getDefault()).format(date).toUpperCase();
    }

    /**
     * Compares the whole component, package included, so a class with the same simple name
     * elsewhere would not pass.
     */
    private static void assertStarted(Activity from, Class<?> expected, Intent started) {
        assertNotNull("nothing started from " + from, started);
        assertEquals(new ComponentName(from, expected), started.getComponent());
    }

    @Test
    public void job12_calendarShowsEveryBirthdayAndTheTappedDaysPeople() throws Exception {
        // Anna and Bob share today's date in different years, Cara is on 31 December and Dan on 1
        // January, which gives the event counts of 2, 1 and 1 checked below.
        addPerson("Anna", "Smith", birthdayFromToday(0, 30), "111");
        addPerson("Bob", "Jones", birthdayFromToday(0, 20), "222");
        addPerson("Cara", "Lee", "31/12/" + (year - 40), "333");
        addPerson("Dan", "Ray", "1/1/" + (year - 10), "444");
        CalendarBirthday activity = Robolectric.buildActivity(CalendarBirthday.class).setup().get();
        settle();
        // The activity's calendar view is read directly from its field, and getEvents returns the
        // events placed on the given day.
        CompactCalendarView calendarView = activity.mCalendarView;
        assertEquals(2, calendarView.getEvents(new Date()).size());
        assertEquals(1, calendarView.getEvents(dayOfThisYear(Calendar.DECEMBER, 31)).size());
        assertEquals(1, calendarView.getEvents(dayOfThisYear(Calendar.JANUARY, 1)).size());
        assertEquals(monthTitle(new Date()), activity.getTitle().toString());

        View list = activity.findViewById(R.id.recycler_view_calendar);
        TextView nothing = activity.findViewById(R.id.tv_nothing_show);
        CompactCalendarView.CompactCalendarViewListener listener = listenerOf(calendarView);

        // Two people today (the list branch for several events).
        listener.onDayClick(new Date());
        // settle() lets the list refresh that the click starts run before its rows are read.
        settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Anna Smith", "Bob Jones"), texts(list, R.id.tv_name_surname));
        String today = context.getString(R.string.birthday_today);
        assertEquals(Arrays.asList(today, today), texts(list, R.id.tv_days_birthday));

        // A day without birthdays shows the message instead of the list.
        listener.onDayClick(dayOfThisYear(Calendar.DECEMBER, 30));
        settle();
        // 30 December has no birthdays here, unless the test runs on that day, when Anna and Bob
        // would appear instead.
        assertEquals(View.VISIBLE, nothing.getVisibility());
        assertEquals(context.getString(R.string.nothing_birthday), nothing.getText().toString());
        assertEquals(View.INVISIBLE, list.getVisibility());

        // One person on 31 December (the single-event branch) clears the message again.
        listener.onDayClick(dayOfThisYear(Calendar.DECEMBER, 31));
        settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, nothing.getVisibility());
        assertEquals(Arrays.asList("Cara Lee"), texts(list, R.id.tv_name_surname));
        // A later birthday shows a countdown containing the days word rather than the
        // birthday_today text.
        assertTrue(texts(list, R.id.tv_days_birthday).get(0).contains(context.getString(R.string.days)));

        // Tapping the card opens UpdateBirthday with a literal "name" extra. The wish button opens
        // ProfilePerson, whose extra key is read from the R.string.name resource.
        View card = ((ViewGroup) list).getChildAt(0);
        card.performClick();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertStarted(activity, UpdateBirthday.class, update);
        assertEquals("Cara Lee", update.getStringExtra("name"));
        card.findViewById(R.id.bt_wish_now).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertStarted(activity, ProfilePerson.class, profile);
        assertEquals("Cara Lee", profile.getStringExtra(context.getString(R.string.name)));

        // The floating button on the calendar screen must open InsertBirthday.
        activity.findViewById(R.id.fab).performClick();
        assertStarted(activity, InsertBirthday.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void job12_aCardRecycledFromAnEmptyGenderShowsTheNextPersonsGender() {
        CalendarBirthday activity = Robolectric.buildActivity(CalendarBirthday.class).setup().get();
        // Binding a person with an empty gender and then one with a gender into the same holder
        // mimics RecyclerView reuse. The gender view must turn visible again and show the new
        // text.
        PersonCalendarAdapter adapter = new PersonCalendarAdapter(new ArrayList<>(Arrays.asList(
                new PersonCalendar("Anna Smith", "", "-"), new PersonCalendar("Bob Jones", "Male", "-"))), activity);
        PersonCalendarAdapter.PersonCalendarViewHolder card =
                adapter.onCreateViewHolder(activity.findViewById(R.id.recycler_view_calendar), 0);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        TextView gender = card.itemView.findViewById(R.id.tv_gender);
        assertEquals(View.VISIBLE, gender.getVisibility());
        assertEquals("Male", gender.getText().toString());
    }

    @Test
    public void job12_monthScrollAndTodayItemSetTheTitle() {
        CalendarBirthday activity = Robolectric.buildActivity(CalendarBirthday.class).setup().get();
        settle();
        CompactCalendarView calendarView = activity.mCalendarView;
        // Starting from the 1st keeps the date inside the next month whatever today's day is.
        // December moves into January of the next year, which the year suffix check covers.
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
        calendarView.scrollRight();
        settle();
        assertEquals(monthTitle(nextMonth.getTime()), activity.getTitle().toString());
        assertTrue(activity.getTitle().toString().endsWith("-" + nextMonth.get(Calendar.YEAR)));

        // The today menu item must report itself handled and bring both the title and the
        // calendar's shown month back to the current month.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.it_day_actually_calendar)));
        assertEquals(monthTitle(new Date()), activity.getTitle().toString());
        assertEquals(monthTitle(new Date()), monthTitle(calendarView.getFirstDayOfCurrentMonth()));
    }

    @Test
    public void job13_settingsAreSavedAndReadBackBySpecialMethods() {
        // The defaults before any change are light style, vibration and sound on, and the
        // happy_birthday text as the quick message.
        assertEquals(context.getString(R.string.light), SpecialMethods.getPreferencesStyleMode(context));
        assertTrue(SpecialMethods.getPreferencesVibrate(context));
        assertTrue(SpecialMethods.getPreferencesSound(context));
        assertEquals(context.getString(R.string.happy_birthday), SpecialMethods.getPreferencesFastMessage(context));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.ib_bottom_settings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertStarted(main, MyPreferencesActivity.class, settings);

        // The screen is built from the exact intent MainActivity started. Setting each value
        // through its Preference object stores it in the default SharedPreferences, which the
        // SpecialMethods getters then read.
        PreferenceActivity prefs = Robolectric.buildActivity(MyPreferencesActivity.class, settings).setup().get();
        ((ListPreference) prefs.findPreference("style_mode")).setValue(context.getString(R.string.dark));
        ((CheckBoxPreference) prefs.findPreference("vibrate")).setChecked(false);
        ((CheckBoxPreference) prefs.findPreference("sound")).setChecked(false);
        ((EditTextPreference) prefs.findPreference("fast_message")).setText("Many happy returns");

        assertEquals(context.getString(R.string.dark), SpecialMethods.getPreferencesStyleMode(context));
        assertFalse(SpecialMethods.getPreferencesVibrate(context));
        assertFalse(SpecialMethods.getPreferencesSound(context));
        assertEquals("Many happy returns", SpecialMethods.getPreferencesFastMessage(context));

        // Back leaves for a main screen made anew, in the saved style, with a readable bottom sheet.
        MainActivity dark = backToMain(prefs);
        // The dark style shows the dark bottom bar and hides the light one.
        assertEquals(View.VISIBLE, dark.findViewById(R.id.bottom_app_bar_dark).getVisibility());
        assertEquals(View.INVISIBLE, dark.findViewById(R.id.bottom_app_bar).getVisibility());
        dark.findViewById(R.id.ib_bottom_menu_dark).performClick();
        // The latest dialog is the bottom sheet that the dark menu button just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(context.getColor(R.color.TextIcons),
                ((Button) sheet.findViewById(R.id.bt_calendar)).getCurrentTextColor());
        // The sheet's own theme is resolved for colorSurface so the background can be compared
        // with the text color; equal values would mean white text on a white sheet.
        TypedValue surface = new TypedValue();
        sheet.getContext().getTheme().resolveAttribute(R.attr.colorSurface, surface, true);
        assertNotEquals(context.getColor(R.color.TextIcons), surface.data); // white text on a dark sheet

        // A second settings screen, built without an intent, switches the style back to light to
        // check the reverse change.
        prefs = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
        ((ListPreference) prefs.findPreference("style_mode")).setValue(context.getString(R.string.light));
        MainActivity light = backToMain(prefs);
        assertEquals(View.VISIBLE, light.findViewById(R.id.bottom_app_bar).getVisibility());
        assertEquals(View.INVISIBLE, light.findViewById(R.id.bottom_app_bar_dark).getVisibility());
    }

    private MainActivity backToMain(PreferenceActivity prefs) {
        // Back must start MainActivity with both NEW_TASK and CLEAR_TASK set. That intent then
        // builds a new main screen, so the style is read afresh.
        prefs.onBackPressed();
        Intent main = assertStartedMain(prefs, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        settle();
        return activity;
    }

    private File driveBackup() {
        // The backup activity writes its Drive copy at this file, named BACKUP_FILE_NAME, inside
        // filesDir/drive.
        return new File(new File(context.getFilesDir(), "drive"), BackupActivitySignInGoogle.BACKUP_FILE_NAME);
    }

    private BackupActivitySignInGoogle backUp() {
        // Two settles are needed: the first lets the screen's start-up work finish, and the second
        // lets the backup started by the button finish.
        BackupActivitySignInGoogle activity = Robolectric.buildActivity(BackupActivitySignInGoogle.class).setup().get();
        settle();
        activity.findViewById(R.id.bt_backup).performClick();
        settle();
        return activity;
    }

    /**
     * Rows are ordered by the name column and each becomes "name surname birthday phone". The
     * given database is closed here, so callers hand over one they no longer need.
     */
    private static List<String> namesIn(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.query(DBPersonBirthday.getTablePerson(), DBPersonBirthday.getItemsDB(), null, null,
                null, null, DBPersonBirthday.getColName());
        while (cursor.moveToNext()) {
            names.add(cursor.getString(DBPersonBirthday.getPosName()) + " "
                    + cursor.getString(DBPersonBirthday.getPosSurname()) + " "
                    + cursor.getString(DBPersonBirthday.getPosBirthday()) + " "
                    + cursor.getString(DBPersonBirthday.getPosPhone()));
        }
        cursor.close();
        db.close();
        return names;
    }

    @Test
    public void job18_backupListsPersonsAndReplacesTheDriveCopy() throws Exception {
        // Anna gets a gallery photo, so the first card must load a Picasso image. A stale text
        // file already sits at the Drive path to show that the backup replaces it.
        giveGalleryPhoto(addPerson("Anna", "Smith", "7/8/1990", "111"));
        addPerson("Bob", "Jones", "1/2/1985", "222");
        driveBackup().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(driveBackup())) {
            out.write("previous backup".getBytes());
        }

        BackupActivitySignInGoogle activity = backUp();
        // The account line is expected to embed the same value that GDAuthManager.signIn()
        // returns.
        assertEquals(context.getString(R.string.signed_in_as, GDAuthManager.signIn()),
                ((TextView) activity.findViewById(R.id.tv_account_backup)).getText().toString());
        View list = activity.findViewById(R.id.recycler_view_backup);
        assertEquals(Arrays.asList("Anna Smith", "Bob Jones"), texts(list, R.id.tv_card_name_surname_backup));
        assertEquals(Arrays.asList("7/8/1990", "1/2/1985"), texts(list, R.id.tv_card_birthday_backup));
        assertEquals(Arrays.asList("111", "222"), texts(list, R.id.tv_card_phone_backup));
        // awaitPicture waits for Picasso's asynchronous load, so the class checked is the drawable
        // actually shown in Anna's card.
        assertEquals("PicassoDrawable", awaitPicture(((ViewGroup) list).getChildAt(0).findViewById(R.id.iv_card_photo_backup)));

        assertEquals(context.getString(R.string.backup_done), ShadowToast.getTextOfLatestToast());
        // Opening the copy read-only as SQLite shows that the earlier text file was replaced by a
        // real database holding both persons.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(driveBackup().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(Arrays.asList("Anna Smith 7/8/1990 111", "Bob Jones 1/2/1985 222"), namesIn(copy));
    }

    @Test
    public void job18_backupReportsADriveThatCannotBeCleared() throws Exception {
        // A folder with content in the backup's place cannot be deleted, so the delete step fails.
        assertTrue(new File(driveBackup(), "locked").mkdirs());
        backUp();
        // The Drive failure message reaches the user wrapped in the backup_error format string.
        assertEquals(context.getString(R.string.backup_error,
                "Could not delete " + BackupActivitySignInGoogle.BACKUP_FILE_NAME + " on Drive"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void databaseUpgradeRecreatesThePersonTable() {
        // The upgrade is called directly from version 1 to 2. The query afterwards succeeds with
        // zero rows, so the table exists again but the stored row is gone.
        addPerson("Ana", "Lopez", "5/3/1990", "600");
        DBPersonBirthday helper = new DBPersonBirthday(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.onUpgrade(db, 1, 2);
        assertEquals(0, db.query(DBPersonBirthday.getTablePerson(), null, null, null, null, null, null).getCount());
        helper.close();
    }

    @Test
    public void job19_restoreInsertsTheMissingPersonsWithAlarms() {
        // Both persons are backed up. Then Bob is deleted and Anna's name and surname are
        // upper-cased in the live database only.
        addPerson("Anna", "Smith", "7/8/1990", "111");
        long bob = addPerson("Bob", "Jones", "1/2/1985", "222");
        backUp();
        SQLiteDatabase db = new DBPersonBirthday(context).getWritableDatabase();
        db.delete(DBPersonBirthday.getTablePerson(), DBPersonBirthday.getColId() + "=" + bob, null);
        // Same person in other case: restore must not add Anna twice.
        db.execSQL("UPDATE " + DBPersonBirthday.getTablePerson() + " SET " + DBPersonBirthday.getColName()
                + "='ANNA', " + DBPersonBirthday.getColSurname() + "='SMITH'");
        db.close();

        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        settle();
        View list = activity.findViewById(R.id.recycler_view_restore);
        // The restore list shows the backup's contents rather than the live rows, so it reads
        // "Anna Smith" and still includes Bob.
        assertEquals(Arrays.asList("Anna Smith", "Bob Jones"), texts(list, R.id.tv_card_name_surname_restore));
        assertEquals(Arrays.asList("7/8/1990", "1/2/1985"), texts(list, R.id.tv_card_birthday_restore));
        assertEquals(Arrays.asList("111", "222"), texts(list, R.id.tv_card_phone_restore));

        activity.findViewById(R.id.bt_restore).performClick();
        settle();
        // Only Bob is inserted back. Anna is recognized despite the case difference and kept as
        // "ANNA SMITH", so no duplicate row appears.
        assertEquals(Arrays.asList("ANNA SMITH 7/8/1990 111", "Bob Jones 1/2/1985 222"),
                namesIn(new DBPersonBirthday(context).getReadableDatabase()));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) context.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Exactly two alarms, both for Bob: addPerson writes rows without alarms, so only the
        // restored person has any.
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(new ComponentName(context, ReceiverAlarmNotification.class), fired.getComponent());
            assertEquals("Bob", fired.getStringExtra(SpecialMethods.getKeyName()));
            assertEquals("Jones", fired.getStringExtra(SpecialMethods.getKeySurname()));
        }
        // After restoring, the screen moves on to MainActivity.
        assertStarted(activity, MainActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void job19_restoreWithoutBackupSaysSo() {
        // With no file in the Drive folder, opening the restore screen alone is enough to raise
        // the error toast.
        Robolectric.buildActivity(RestoreActivity.class).setup();
        settle();
        assertEquals(context.getString(R.string.restore_error,
                "No file named " + BackupActivitySignInGoogle.BACKUP_FILE_NAME + " on Drive"),
                ShadowToast.getTextOfLatestToast());
    }
}
