/*
 * Drives MainActivity under Robolectric for the list, search, filter, swipe-delete, next-birthday,
 * share and bottom-sheet jobs. Each test seeds rows through addPerson and starts the activity with
 * start(). It then reads what the RecyclerView shows by laying it out in list() and collecting
 * card texts in cards(). Dialogs are reached as ShadowDialog's latest dialog, so the helper that
 * opens one must run just before it is read. Started screens, scheduled alarms, stored rows and
 * toasts are checked through Robolectric shadows and a fresh DBPersonBirthday helper.
 */
package com.veldetra.mybirthdays;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldetra.mybirthdays.Activity.Backup.BackupActivitySignInGoogle;
import com.veldetra.mybirthdays.Activity.CalendarBirthday;
import com.veldetra.mybirthdays.Activity.InsertBirthday;
import com.veldetra.mybirthdays.Activity.ProfilePerson;
import com.veldetra.mybirthdays.Activity.RestoreActivity;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;
import com.veldetra.mybirthdays.Settings.MyPreferencesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-7 of JOBS.md, driven through MainActivity, and the rules they rest on. */
public class MainActivityTest extends AppTestCase {
    /**
     * Taken from the clock when the test object is built, so the birthday strings below move with
     * the current year: with year Y, ahead is 31 December of Y-30 and passed is 1 January of Y-20.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    private final String ahead = "31/12/" + (year - 30); // upcoming: shows 29
    private final String passed = "1/1/" + (year - 20);  // finished: shows 20

    /**
     * Each call builds a new activity, so a restarted screen reads rows and preferences written
     * since the last one, as job1 does for the dark style; settle runs before it is returned.
     */
    private MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return a;
    }

    /**
     * RecyclerView creates child views only during layout, so the list is measured and laid out at
     * an exact 480 by 4000 size first; without this getChildCount stays 0. Only laid-out children
     * reach cards(), and the height is ample for the few cards these tests add.
     */
    private RecyclerView list(MainActivity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_view_main);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    /** The text of view id on each card the list shows, in order. */
    private List<String> cards(MainActivity a, int id) {
        RecyclerView rv = list(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private List<String> names(MainActivity a) {
        return cards(a, R.id.tv_name_surname);
    }

    /**
     * performClick alone does not wait for what the click leads to; settle follows so the next
     * line sees the dialog or started screen.
     */
    private void click(View v) {
        v.performClick();
        settle();
    }

    /**
     * Opens the sheet from the light bar's menu button; each open yields a new BottomSheetDialog,
     * as job7 checks, so callers must use the returned sheet rather than an older one.
     */
    private BottomSheetDialog sheet(MainActivity a) {
        click(a.findViewById(R.id.ib_bottom_menu));
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Casts whatever dialog opened last, so it is used only right after an action that shows an
     * AlertDialog; otherwise the cast fails.
     */
    private AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Goes through the sheet's filter button; in job3 this also uses up the loaded interstitial
     * before the dialog shows.
     */
    private AlertDialog filterDialog(MainActivity a) {
        click(sheet(a).findViewById(R.id.bt_filter_list));
        return latest();
    }

    /** Toggles the filter dialog's items, in order, then presses button. */
    private void filter(AlertDialog d, int button, int... items) {
        ListView lv = d.getListView();
        for (int i : items) {
            // getView builds a row view for item i so the click acts as a tap on that choice,
            // flipping its check; i serves as both position and id. In these tests item 0 is
            // finished, 1 today and 2 upcoming, and each toggle flips the state the dialog opened
            // with.
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        }
        click(d.getButton(button));
    }

    private String started(MainActivity a) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so
        // consecutive calls read consecutive launches, as job7 relies on.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Counts scheduled alarms whose PendingIntent's saved intent carries this name under
     * SpecialMethods.getKeyName(); alarms with no operation are skipped. After one setAlarms call
     * the tests expect 2 for that person.
     */
    private int alarmsOf(String name) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int n = 0;
        for (ShadowAlarmManager.ScheduledAlarm al : shadowOf(am).getScheduledAlarms()) {
            if (al.operation != null && name.equals(
                    shadowOf(al.operation).getSavedIntent().getStringExtra(SpecialMethods.getKeyName()))) {
                n++;
            }
        }
        return n;
    }

    private long rows() {
        // Opens its own helper and closes it, so the count is whatever the activity has committed
        // at the moment of the call.
        SQLiteDatabase db = new DBPersonBirthday(context).getReadableDatabase();
        long n = DatabaseUtils.queryNumEntries(db, DBPersonBirthday.getTablePerson());
        db.close();
        return n;
    }

    private void addThree() {
        // One row per case a card can show: Ana upcoming, Bruno's birthday today, Carla's already
        // past; the list shows them in this order.
        addPerson("Ana", "Lopez", ahead, "111");
        addPerson("Bruno", "Diaz", birthdayFromToday(0, 40), "222");
        addPerson("Carla", "Anaya", passed, "333");
    }

    @Test
    public void job1_listShowsCardsOrEmptyState_ageOneLessOnlyWhileAhead_darkStyleShowsDarkBar() {
        MainActivity a = start();
        // Empty database: the empty-state image and hint show, no cards are laid out, and with no
        // style set the light bar is the visible one.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_nothing).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_add_new).getVisibility());
        assertEquals(0, names(a).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_app_bar).getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.bottom_app_bar_dark).getVisibility());

        addThree();
        // commit writes at once, so the second start below reads the dark style.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("style_mode", context.getString(R.string.dark)).commit();
        a = start();
        assertEquals(asList("Ana Lopez", "Bruno Diaz", "Carla Anaya"), names(a));
        // Ana turns 30 on 31 December and shows 29 until then, Bruno is 40 today, and Carla
        // already turned 20 this year.
        assertEquals(asList("29", "40", "20"), cards(a, R.id.tv_age));
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(
                        new GregorianCalendar(year - 30, Calendar.DECEMBER, 31).getTime()),
                cards(a, R.id.tv_birthday).get(0));
        List<String> days = cards(a, R.id.bt_days_birthday);
        // Days left is the day of year of this 31 December minus today's; in a non-leap year on
        // day 300 that is 365 - 300 = 65, so the card reads "30 ... 65 <days>", opening with the
        // age about to be reached.
        int left = new GregorianCalendar(year, Calendar.DECEMBER, 31).get(Calendar.DAY_OF_YEAR)
                - Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        assertTrue(days.get(0), days.get(0).startsWith("30 ")
                && days.get(0).endsWith(" " + left + " " + context.getString(R.string.days)));
        assertEquals(context.getString(R.string.birthday_today), days.get(1));
        assertEquals(context.getString(R.string.birthday_finished), days.get(2));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_nothing).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_add_new).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_app_bar_dark).getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.bottom_app_bar).getVisibility());
    }

    @Test
    public void job1_cardShowsAGalleryPhotoFromTheFileBehindIt() throws Exception {
        // giveGalleryPhoto attaches a picture to the row id addPerson returned; the first card's
        // photo view must end up holding a drawable reported as PicassoDrawable.
        giveGalleryPhoto(addPerson("Ana", "Lopez", ahead, "111"));
        assertEquals("PicassoDrawable", awaitPicture(list(start()).getChildAt(0).findViewById(R.id.iv_photo)));
    }

    @Test
    public void job2_searchNarrowsByNameOrSurnameAsTyped_agesAsInList_noMatchEmptiesList() {
        addThree();
        MainActivity a = start();
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.it_search);
        // The search view exists only once the action item is expanded; setQuery with submit false
        // fires the text-change filtering, as typing does.
        item.expandActionView();
        SearchView sv = (SearchView) item.getActionView();
        sv.setQuery("an", false);
        settle();
        assertEquals(asList("Ana Lopez", "Carla Anaya"), names(a)); // name or surname
        assertEquals(asList("29", "20"), cards(a, R.id.tv_age)); // ages as the full list shows them
        // Matching ignores case: "DIAZ" finds the surname Diaz.
        sv.setQuery("DIAZ", false);
        settle();
        assertEquals(asList("Bruno Diaz"), names(a));
        sv.setQuery("zzz", false);
        settle();
        assertEquals(Collections.emptyList(), names(a));
    }

    @Test
    public void job3_filterShowsInterstitialThenDialog_todayKeepsTodaysPerson_cleanShowsAll_noMatchEmptiesList() throws Exception {
        addThree();
        MainActivity a = start();
        // mInterstitialAd is private, so reflection reads it; isLoaded turning false after the
        // filter button is taken as the ad having been shown.
        Field f = MainActivity.class.getDeclaredField("mInterstitialAd");
        f.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) f.get(a);
        assertTrue(ad.isLoaded());
        AlertDialog d = filterDialog(a);
        assertFalse("interstitial shown (used up)", ad.isLoaded());
        assertTrue(d.isShowing());
        filter(d, BUTTON_POSITIVE, 1);
        assertEquals(asList("Bruno Diaz"), names(a));
        filter(filterDialog(a), BUTTON_NEUTRAL);
        assertEquals(asList("Ana Lopez", "Bruno Diaz", "Carla Anaya"), names(a));

        // Deleting Bruno behind the activity's back leaves nobody with a birthday today, so the
        // today filter must give an empty list rather than the earlier one.
        SQLiteDatabase db = new DBPersonBirthday(context).getWritableDatabase();
        db.delete(DBPersonBirthday.getTablePerson(), "NAME = ?", new String[]{"Bruno"});
        db.close();
        filter(filterDialog(a), BUTTON_POSITIVE, 1);
        assertEquals("a filter that matches nobody empties the list", asList(), names(a));
    }

    @Test
    public void rule_filterFlagsSelectFinishedAndUpcomingByKey_keptOnRestart_noMatchEmptiesList() {
        addPerson("Ana", "Lopez", ahead, "111");
        addPerson("Carla", "Anaya", passed, "333");
        MainActivity a = start();
        filter(filterDialog(a), BUTTON_POSITIVE, 0); // finished (KEY_FILTER_FINISHED)
        assertEquals(asList("Carla Anaya"), names(a));
        filter(filterDialog(a), BUTTON_POSITIVE, 0, 2); // dialog seeded: finished off, upcoming on
        assertEquals(asList("Ana Lopez"), names(a));
        filter(filterDialog(a), BUTTON_POSITIVE, 0); // finished and upcoming
        assertEquals(asList("Ana Lopez", "Carla Anaya"), names(a));
        filter(filterDialog(a), BUTTON_NEGATIVE, 0); // Cancel discards
        // A fresh activity reads the saved flags, so both rows still show after Cancel.
        assertEquals(asList("Ana Lopez", "Carla Anaya"), names(start()));
        // Starting from finished and upcoming on, 0 turns finished off, 2 turns upcoming off and 1
        // turns today on; neither row is today, so nothing shows.
        filter(filterDialog(a), BUTTON_POSITIVE, 0, 2, 1); // today only: nobody
        assertEquals(Collections.emptyList(), names(a));
    }

    @Test
    public void job4_swipeAsks_cancelKeepsRow_okDeletesRowAndAlarmsAndToasts_lastLeavesEmptyList() throws Exception {
        addPerson("Ana", "Lopez", ahead, "111");
        SpecialMethods.setAlarms(context, "Ana", "Lopez", ahead);
        addPerson("Bruno", "Diaz", passed, "222");
        SpecialMethods.setAlarms(context, "Bruno", "Diaz", passed);
        MainActivity a = start();
        RecyclerView rv = list(a);
        // ItemTouchHelper attaches itself as an item decoration of the RecyclerView; its private
        // mCallback is read so onSwiped can be called directly instead of faking a drag.
        ItemTouchHelper.Callback cb = null;
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                cb = (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(i));
            }
        }
        assertEquals(2, alarmsOf("Ana"));

        // A left swipe asks first, and Cancel must leave the row, the card and both of Ana's
        // alarms.
        cb.onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        settle();
        click(latest().getButton(BUTTON_NEGATIVE));
        assertEquals(2, rows());
        assertEquals(asList("Ana Lopez", "Bruno Diaz"), names(a));
        assertEquals(2, alarmsOf("Ana"));

        // The list is laid out again to get a holder for position 0; a right swipe asks the same
        // way, and OK removes only Ana's row and alarms, leaving Bruno's two.
        cb.onSwiped(list(a).findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        settle();
        click(latest().getButton(BUTTON_POSITIVE));
        assertEquals(1, rows());
        assertEquals(0, alarmsOf("Ana"));
        assertEquals(2, alarmsOf("Bruno"));
        assertEquals(context.getString(R.string.you_erased) + " Ana Lopez", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Bruno Diaz"), names(a));

        cb.onSwiped(list(a).findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        settle();
        click(latest().getButton(BUTTON_POSITIVE));
        assertEquals(0, rows());
        assertEquals(Collections.emptyList(), names(a)); // the last one goes from the list too
    }

    @Test
    public void job5_nextBirthdayOpensProfileOfTodaysPerson_elseEnjoyDayDialog() {
        addPerson("Carla", "Anaya", passed, "333");
        MainActivity a = start();
        // With only Carla, whose birthday has passed, no profile starts and the enjoy_day dialog
        // shows instead.
        click(sheet(a).findViewById(R.id.bt_next_birthday));
        Dialog d = latest();
        assertEquals(context.getString(R.string.enjoy_day),
                ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(context.getString(R.string.not_event),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Added after start without restarting, yet the next press finds him, so the button reads
        // the stored rows at the time it is pressed.
        addPerson("Bruno", "Diaz", birthdayFromToday(0, 40), "222");
        click(sheet(a).findViewById(R.id.bt_next_birthday));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfilePerson.class.getName(), i.getComponent().getClassName());
        assertEquals("Bruno Diaz", i.getStringExtra(context.getString(R.string.name)));
    }

    @Test
    public void job6_shareButtonsOfBothBarsOpenChooserWithShareText() {
        MainActivity a = start();
        // Both bars carry a share button; performClick fires even on the hidden bar's button, so
        // both are checked under the light style.
        for (int id : new int[]{R.id.ib_bottom_share, R.id.ib_bottom_share_dark}) {
            click(a.findViewById(id));
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(context.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void job7_bottomSheetFromBarTouchOrMenuButtons_buttonsOpenScreensAndList() {
        MainActivity a = start();
        // A touch ending with ACTION_UP on the light bar opens the sheet without pressing its menu
        // button.
        a.findViewById(R.id.bottom_app_bar).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        BottomSheetDialog s = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(s.isShowing());
        click(s.findViewById(R.id.bt_backup_list));
        assertEquals(BackupActivitySignInGoogle.class.getName(), started(a));
        click(s.findViewById(R.id.bt_restore_list));
        assertEquals(RestoreActivity.class.getName(), started(a));
        click(s.findViewById(R.id.bt_calendar));
        assertEquals(CalendarBirthday.class.getName(), started(a));
        assertFalse(s.isShowing());

        addPerson("Ana", "Lopez", ahead, "111");
        // A second open builds a new sheet rather than showing the first one again.
        BottomSheetDialog s2 = sheet(a);
        assertNotSame(s, s2);
        click(s2.findViewById(R.id.bt_list_person));
        assertEquals(asList("Ana Lopez"), names(a));

        // The dark bar's menu button opens a sheet too, distinct from the last one and showing.
        click(a.findViewById(R.id.ib_bottom_menu_dark));
        Dialog s3 = ShadowDialog.getLatestDialog();
        assertTrue(s3 != s2 && s3.isShowing());
        click(s3.findViewById(R.id.bt_insert_new_birthday));
        assertEquals(InsertBirthday.class.getName(), started(a));
        click(a.findViewById(R.id.ib_bottom_settings));
        assertEquals(MyPreferencesActivity.class.getName(), started(a));
        click(a.findViewById(R.id.ib_bottom_settings_dark));
        assertEquals(MyPreferencesActivity.class.getName(), started(a));
    }
}
