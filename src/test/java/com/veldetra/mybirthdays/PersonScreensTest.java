/*
 * Drives the add, edit, profile and celebration screens, plus each screen's first-use tips, under
 * Robolectric. start() launches one screen with an optional single string extra, mostly the
 * person's "Name Surname", and settles it. Results are read back from table rows joined as text by
 * rows(), from the name extra of each scheduled alarm via alarmNames(), and from the intents,
 * dialogs and toasts the shadows record. Rows store spaces in names as underscores, which the
 * screens show back as spaces. The tip test depends on the order screens are started, since
 * finishing a screen's tips writes the shared "first_start_app" preference.
 */
package com.veldetra.mybirthdays;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.veldetra.mybirthdays.Activity.CelebrationBirthday;
import com.veldetra.mybirthdays.Activity.InsertBirthday;
import com.veldetra.mybirthdays.Activity.ProfilePerson;
import com.veldetra.mybirthdays.Activity.UpdateBirthday;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-11 and 17: adding, editing, the profile, the celebration screen and first-use tips. */
public class PersonScreensTest extends AppTestCase {
    /**
     * Current year from the clock, so birth dates built from it give the same ages whenever the
     * tests run; 1 January of YEAR-30 shows 30 in job10 and job11.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * A null key starts the screen with no extra, as InsertBirthday and MainActivity are started;
     * setup() takes the activity through to resumed before settle.
     */
    private <T extends Activity> T start(Class<T> screen, String key, String name) {
        Intent intent = new Intent(context, screen);
        if (key != null) intent.putExtra(key, name);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * ProfilePerson and CelebrationBirthday get the name under this resource key, while
     * UpdateBirthday is started with the literal key "name".
     */
    private String nameKey() {
        return context.getString(R.string.name);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Sets text without settling; the value is read when a later click fires.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Rows as "name|surname|birthday|phone". */
    private List<String> rows() {
        DBPersonBirthday db = new DBPersonBirthday(context);
        // Queries every column listed by getItemsDB with no selection or ordering, then reads
        // fields through the position getters.
        Cursor c = db.getReadableDatabase().query(
                DBPersonBirthday.getTablePerson(), DBPersonBirthday.getItemsDB(), null, null, null, null, null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(DBPersonBirthday.getPosName()) + "|" + c.getString(DBPersonBirthday.getPosSurname())
                    + "|" + c.getString(DBPersonBirthday.getPosBirthday()) + "|" + c.getString(DBPersonBirthday.getPosPhone()));
        }
        c.close();
        db.close();
        return rows;
    }

    /** The "name" extra of every scheduled alarm. */
    private List<String> alarmNames() {
        List<String> names = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
                (AlarmManager) context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Duplicates are kept, so one setAlarms call shows up as the same name twice.
            names.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra(SpecialMethods.getKeyName()));
        }
        return names;
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Grants through the shadow application so the screens' permission checks pass and the gallery
     * and call actions go ahead.
     */
    private void grant(String... permissions) {
        shadowOf((Application) context).grantPermissions(permissions);
    }

    /**
     * commit writes synchronously, so the next screen started reads the new value.
     */
    private void setFirstStart(int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("first_start_app", value).commit();
    }

    @Test
    public void job8_saveStoresRowWithPickedDateSetsAlarmsAndReturnsToListAfterAd() {
        InsertBirthday insert = start(InsertBirthday.class, null, null);
        type(insert, R.id.et_name, "Ana Maria");
        type(insert, R.id.et_surname, "de Lopez");
        type(insert, R.id.et_phone, "600111222");
        click(insert, R.id.bt_material_birth_date);
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                insert.getSupportFragmentManager().findFragmentByTag("Calendar");
        // The month is zero-based here, so (1990, 2, 5) is 5 March and is stored as "5/3/1990",
        // day/month/year.
        picker.onDayOfMonthSelected(1990, 2, 5);
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        settle();
        assertEquals(SpecialMethods.formatBirthdate(context, "5/3/1990"), text(insert, R.id.bt_material_birth_date));

        // Clicked without settle, so rows and alarms are checked before the screen moves on; the
        // later settle lets it open the list.
        insert.findViewById(R.id.bt_save).performClick();
        // Spaces in name and surname are stored as underscores; the date and phone are stored as
        // entered.
        assertEquals(Arrays.asList("Ana_Maria|de_Lopez|5/3/1990|600111222"), rows());
        assertEquals(Arrays.asList("Ana_Maria", "Ana_Maria"), alarmNames());
        assertNull("list opens only once the ad closes", shadowOf(insert).getNextStartedActivity());
        settle();
        assertStartedMain(insert, true);
        assertTrue(insert.isFinishing());
    }

    @Test
    public void job8_emptyFieldOrSamePersonIgnoringCaseStoresNothing() {
        // The stored row differs from what is typed below only by case and by underscore for
        // space.
        addPerson("ana_MARIA", "LOPEZ", "1/1/1990", "1");
        InsertBirthday insert = start(InsertBirthday.class, null, null);
        type(insert, R.id.et_name, "Ana Maria");
        type(insert, R.id.et_phone, "600");
        // With the surname empty, save puts fields_empty on the surname field and writes nothing.
        click(insert, R.id.bt_save);
        assertEquals(context.getString(R.string.fields_empty),
                ((EditText) insert.findViewById(R.id.et_surname)).getError().toString());
        assertEquals(1, rows().size());

        // Now every field is filled and the name matches the stored row ignoring case, so a
        // same_person_error dialog shows and the screen stays open.
        type(insert, R.id.et_surname, "lopez");
        click(insert, R.id.bt_save);
        assertEquals(context.getString(R.string.same_person_error),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, rows().size());
        assertFalse(insert.isFinishing());

        click(insert, R.id.bt_cancel);
        assertTrue("Cancel closes the screen without saving", insert.isFinishing());
        assertEquals(1, rows().size());
    }

    @Test
    public void job8_galleryWithStoragePermissionAndContactPickerStartTheirPickers() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InsertBirthday insert = start(InsertBirthday.class, null, null);
        click(insert, R.id.iv_select_photo);
        AlertDialog choice = latestDialog();
        String[] options = context.getResources().getStringArray(R.array.get_image_array);
        assertEquals(options.length, choice.getListView().getAdapter().getCount());
        assertEquals(options[1], choice.getListView().getAdapter().getItem(1));
        // Item 1 of get_image_array is the gallery; performItemClick with a null view still
        // reaches the dialog's item listener with position 1.
        choice.getListView().performItemClick(null, 1, 1);
        settle();
        Intent chooser = shadowOf(insert).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        // The contact picker asks for a phone entry from the contacts provider.
        click(insert, R.id.bt_material_get_number);
        Intent pick = shadowOf(insert).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
    }

    @Test
    public void job9_updateFillsFormSavesRowMovesAlarmsDropsPhotoAndReturnsToList() {
        long id = addPerson("Ana_Maria", "Lopez", "5/3/1990", "600");
        DBPersonBirthday db = new DBPersonBirthday(context);
        // PHOTO and GENDER are set with raw SQL since addPerson takes neither; the gender stored
        // is the male string.
        db.getWritableDatabase().execSQL("UPDATE PERSON SET PHOTO = ?, GENDER = ? WHERE ID = ?",
                new Object[]{"/sdcard/ana.jpg", context.getString(R.string.male), id});
        db.close();
        SpecialMethods.setAlarms(context, "Ana_Maria", "Lopez", "5/3/1990");
        // UpdateBirthday reads the literal key "name" and gets the stored, underscored name.
        UpdateBirthday update = start(UpdateBirthday.class, "name", "Ana_Maria Lopez");
        // The form shows underscores as spaces and the birth date in its stored day/month/year
        // form.
        assertEquals("Ana Maria", text(update, R.id.et_name));
        assertEquals("Lopez", text(update, R.id.et_surname));
        assertEquals("600", text(update, R.id.et_phone));
        assertEquals("5/3/1990", text(update, R.id.bt_birth_date));
        assertEquals("/sdcard/ana.jpg", text(update, R.id.et_path_photo));
        // Position 1 is male and 0 female, as the GENDER read after saving confirms.
        Spinner gender = update.findViewById(R.id.spinner_gender);
        assertEquals("the stored gender is selected", 1, gender.getSelectedItemPosition());

        type(update, R.id.et_name, "Eva Sofia");
        gender.setSelection(0);
        type(update, R.id.et_phone, "700");
        click(update, R.id.bt_photo);
        latestDialog().getListView().performItemClick(null, 2, 2); // No photo
        settle();
        assertEquals(context.getString(R.string.nothing), text(update, R.id.et_path_photo));
        // Saving rewrites the row, stores nothing as photo and female as gender, and replaces
        // Ana_Maria's alarms with two under Eva_Sofia.
        click(update, R.id.bt_toolbar_update);
        assertEquals(Arrays.asList("Eva_Sofia|Lopez|5/3/1990|700"), rows());
        assertEquals(context.getString(R.string.nothing), DatabaseUtils.stringForQuery(
                new DBPersonBirthday(context).getReadableDatabase(), "SELECT PHOTO FROM PERSON", null));
        assertEquals(context.getString(R.string.female), DatabaseUtils.stringForQuery(
                new DBPersonBirthday(context).getReadableDatabase(), "SELECT GENDER FROM PERSON", null));
        assertEquals(Arrays.asList("Eva_Sofia", "Eva_Sofia"), alarmNames());
        assertStartedMain(update, true);
    }

    @Test
    public void job9_emptyFieldSavesNothingAndCloseAsksBeforeLeaving() {
        addPerson("Ana", "Lopez", "5/3/1990", "600");
        UpdateBirthday update = start(UpdateBirthday.class, "name", "Ana Lopez");
        // An emptied phone field blocks the save: the row is unchanged and no screen starts.
        type(update, R.id.et_phone, "");
        click(update, R.id.bt_toolbar_update);
        assertEquals(Arrays.asList("Ana|Lopez|5/3/1990|600"), rows());
        assertNull(shadowOf(update).getNextStartedActivity());

        // Close does not leave at once; it asks with back_to_listing, and only the positive button
        // finishes the screen.
        click(update, R.id.ib_toolbar_close);
        AlertDialog ask = latestDialog();
        assertEquals(context.getString(R.string.back_to_listing),
                ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(update.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(update.isFinishing());
    }

    @Test
    public void job10_profileShowsPersonAgeRuleAndOpensUpdateAndCelebration() {
        // As in the list, 31 December of YEAR-30 shows 29 until that day, while Eva's 1 January
        // birthday has passed and shows 30.
        String ahead = "31/12/" + (YEAR - 30);
        addPerson("Ana_Maria", "Lopez", ahead, "600");
        addPerson("Eva", "Ruiz", "1/1/" + (YEAR - 30), "700");
        ProfilePerson profile = start(ProfilePerson.class, nameKey(), "Ana_Maria Lopez");
        String yearsOld = context.getString(R.string.years_old);
        assertEquals("Ana Maria Lopez", text(profile, R.id.tv_name_surname));
        assertEquals("29 " + yearsOld, text(profile, R.id.tv_age));
        assertEquals(SpecialMethods.formatBirthdate(context, ahead), text(profile, R.id.tv_birthday));
        assertEquals("600", text(profile, R.id.tv_phone_number));
        assertEquals(SpecialMethods.yearsWillFulFill(context, ahead), text(profile, R.id.tv_will_ful_fill));
        assertEquals("30 " + yearsOld, text(start(ProfilePerson.class, nameKey(), "Eva Ruiz"), R.id.tv_age));

        // Update gets the stored name under "name", while both wish buttons pass it under the
        // resource key.
        click(profile, R.id.ib_update);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(UpdateBirthday.class.getName(), next.getComponent().getClassName());
        assertEquals("Ana_Maria Lopez", next.getStringExtra("name"));
        for (int button : new int[]{R.id.bt_wish_now, R.id.ib_send_message}) {
            click(profile, button);
            next = shadowOf(profile).getNextStartedActivity();
            assertEquals(CelebrationBirthday.class.getName(), next.getComponent().getClassName());
            assertEquals("Ana_Maria Lopez", next.getStringExtra(nameKey()));
        }

        // A name with no row sends the user back to the list and finishes the profile.
        ProfilePerson unknown = start(ProfilePerson.class, nameKey(), "Nobody Here");
        assertStartedMain(unknown, false);
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void job10_profileCallsWithPermissionAndDeleteRemovesRowAndAlarms() {
        grant(Manifest.permission.CALL_PHONE);
        addPerson("Ana", "Lopez", "5/3/1990", "600");
        SpecialMethods.setAlarms(context, "Ana", "Lopez", "5/3/1990");
        ProfilePerson profile = start(ProfilePerson.class, nameKey(), "Ana Lopez");
        // With CALL_PHONE granted, the call button dials the stored phone directly with
        // ACTION_CALL.
        click(profile, R.id.ib_call_phone);
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:600"), call.getData());

        // Delete confirms by dialog, then removes both the row and that person's alarms before
        // returning to the list.
        click(profile, R.id.ib_delete);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(rows().isEmpty());
        assertTrue(alarmNames().isEmpty());
        assertStartedMain(profile, true);
    }

    @Test
    public void job11_celebrationShowsPersonAndFillsMessageFromSwitchAndVoice() {
        addPerson("Ana", "Lopez", "1/1/" + (YEAR - 30), "600");
        CelebrationBirthday celebration = start(CelebrationBirthday.class, nameKey(), "Ana Lopez");
        assertEquals("Ana Lopez", text(celebration, R.id.tv_name_surname));
        assertEquals("30 " + context.getString(R.string.years_old), text(celebration, R.id.tv_turns_age));
        assertEquals("600", text(celebration, R.id.et_number_phone));

        // The switch fills happy_birthday when turned on and clears the field when turned off;
        // with fast_message set, turning it on uses that text instead.
        click(celebration, R.id.sw_message);
        assertEquals(context.getString(R.string.happy_birthday), text(celebration, R.id.et_message));
        click(celebration, R.id.sw_message);
        assertEquals("", text(celebration, R.id.et_message));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fast_message", "Hi Ana").commit();
        click(celebration, R.id.sw_message);
        assertEquals("Hi Ana", text(celebration, R.id.et_message));

        click(celebration, R.id.ib_voice_record);
        Intent voice = shadowOf(celebration).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("feliz dia", "felis dia")));
        // receiveResult feeds the recognizer's answer back to the screen; of the two candidate
        // phrases only the first lands in the message.
        shadowOf(celebration).receiveResult(voice, Activity.RESULT_OK, result);
        settle();
        assertEquals("feliz dia", text(celebration, R.id.et_message));
    }

    @Test
    public void job11_celebrationCallsSendsOrToastsAndBuildsFacebookLink() {
        grant(Manifest.permission.CALL_PHONE);
        addPerson("Ana", "Lopez", "5/3/1990", "600");
        CelebrationBirthday celebration = start(CelebrationBirthday.class, nameKey(), "Ana Lopez");
        click(celebration, R.id.fab);
        Intent call = shadowOf(celebration).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:600"), call.getData());
        // Clicked while unresolved activity starts are still allowed, so this launch is not
        // checked for a handler.
        click(celebration, R.id.iv_facebook);

        // As on a device: starting an activity that nothing resolves throws.
        shadowOf((Application) context).checkActivities(true);
        // With an empty message both WhatsApp and email show the empty_message toast, two toasts
        // in all.
        click(celebration, R.id.layout_whatsapp);
        assertEquals(context.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());
        click(celebration, R.id.layout_email);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());

        type(celebration, R.id.et_message, "Happy day");
        // With text typed but no handler for WhatsApp, the whatsapp_not_installed toast shows.
        click(celebration, R.id.layout_whatsapp);
        assertEquals(context.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.packageName = mail.activityInfo.applicationInfo.packageName = "com.mail";
        mail.activityInfo.name = "com.mail.Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
        click(celebration, R.id.layout_email);
        Intent send = shadowOf(celebration).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Happy day", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Each round settles first so the next tip is on screen, then clicks its got-it button; if no
     * such button is found, the click throws a NullPointerException and the test fails.
     */
    private void pressTips(AppCompatActivity activity, int tips) {
        for (int i = 0; i < tips; i++) {
            settle();
            Button gotIt = findButton(activity.findViewById(android.R.id.content), context.getString(R.string.tip_button_go_it));
            gotIt.performClick();
        }
        settle();
    }

    /**
     * Depth-first search that visits children from last to first, so where views overlap, the one
     * drawn on top (added last) is found before those beneath.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private int firstStart() {
        // -1 means the preference was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("first_start_app", -1);
    }

    @Test
    public void job17_eachScreensTipsAdvanceFirstStartAppAfterTheLastTip() {
        // Order matters: MainActivity's two tips set 1, InsertBirthday's second tip sets 2 and
        // CelebrationBirthday's two set 3. Restarting from 0, the insert tips still end at 2, so
        // each screen writes its own step number rather than adding one.
        addPerson("Ana", "Lopez", "5/3/1990", "600");
        pressTips(start(MainActivity.class, null, null), 2);
        assertEquals(1, firstStart());
        InsertBirthday insert = start(InsertBirthday.class, null, null);
        pressTips(insert, 1);
        // After the first of the two insert tips the value has not moved yet.
        assertEquals(1, firstStart());
        pressTips(insert, 1);
        assertEquals(2, firstStart());
        pressTips(start(CelebrationBirthday.class, nameKey(), "Ana Lopez"), 2);
        assertEquals(3, firstStart());

        setFirstStart(0);
        pressTips(start(InsertBirthday.class, null, null), 2);
        assertEquals(2, firstStart());
    }
}
