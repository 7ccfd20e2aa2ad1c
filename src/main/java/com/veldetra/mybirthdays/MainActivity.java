/*
 * Shows the saved birthdays in a RecyclerView and lets the user search, filter, delete and jump to
 * the other screens of the app, in a light or dark theme chosen from a stored style preference.
 * onCreate sets the theme before it inflates the layout, wires the two bottom bars (only one is
 * visible), schedules a repeating alarm check, enables the boot receiver and then starts loading
 * the list. The list is always built off the main thread by one of three AsyncTasks: full,
 * filtered by three stored flags, or matched against search text. Each task reads every row of the
 * person table and hands its result back to the shared arrayList and recyclerView by installing a
 * new PersonAdapter. Filter flags live in the activity's own private preferences, while the
 * first-run tips flag lives in the default shared preferences, so the two are stored in different
 * files.
 */
package com.veldetra.mybirthdays;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.mybirthdays.AbstractPerson.Person;
import com.veldetra.mybirthdays.Activity.Backup.BackupActivitySignInGoogle;
import com.veldetra.mybirthdays.Activity.CalendarBirthday;
import com.veldetra.mybirthdays.Activity.InsertBirthday;
import com.veldetra.mybirthdays.Activity.ProfilePerson;
import com.veldetra.mybirthdays.Activity.RestoreActivity;
import com.veldetra.mybirthdays.Adapters.PersonAdapter;
import com.veldetra.mybirthdays.BroadcastReceivers.AlarmBootReceiver;
import com.veldetra.mybirthdays.BroadcastReceivers.ReceiverRestartAlarms;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;
import com.veldetra.mybirthdays.Settings.MyPreferencesActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;

import net.frederico.showtipsview.ShowTipsBuilder;
import net.frederico.showtipsview.ShowTipsViewInterface;

/**
 * Main screen. All database work here opens a fresh DBPersonBirthday helper, queries the whole
 * person table and closes it again, so no connection is held between calls.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Log tag for the Log.d calls in this activity and its inner tasks.
     */
    private static final String TAG = "Activity.MainActivity";

    /**
     * Filter flags. In FilterPersonAsynctask, KEY_FILTER_FINISHED keeps the birthday_finished
     * rows, KEY_FILTER_TODAY the birthday_today rows and KEY_FILTER_UPCOMING those whose countdown
     * contains the days text. Indexes 0, 1 and 2 of R.array.types_filter_array and of the filter
     * dialog must stay in this same order.
     */
    private static final String KEY_FILTER_FINISHED ="op1";
    private static final String KEY_FILTER_TODAY ="op2";
    private static final String KEY_FILTER_UPCOMING ="op3";

    //Estructura de datos
    ArrayList<Person> arrayList;

    //Preferencias
    private SharedPreferences sharedPreferences;

    /**
     * Requested once in onCreate and shown only from the filter button, and only if isLoaded() is
     * true at that moment.
     */
    private InterstitialAd mInterstitialAd;

    //Lista Persona Main
    RecyclerView recyclerView;
    /**
     * Both bars are inflated from the layout; onCreate makes one visible and the other INVISIBLE
     * according to the style, and each opens the bottom sheet menu when a touch is released on it.
     */
    BottomAppBar bottomAppBar, bottomAppbarDark;

    /**
     * mibMenuBottom is the target of the first first-run tip and mibSettingsBottom gets the
     * settings click listener; the light share button gets its listener through findViewById
     * instead of this field.
     */
    ImageButton mibMenuBottom,
            mibSettingsBottom,
            mibShareBottom;

    //Seleccionar, validar estilo
    View view;
    //Toolbar
    Toolbar mToolbar;
    /**
     * Target of the second first-run tip, which is shown only after the first tip's button is
     * pressed.
     */
    FloatingActionButton mFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen after super.onCreate but before setContentView, which is the point
        // that matters: views inflated earlier would keep the previous theme.
        super.onCreate(savedInstanceState);

        //Validar el estilo que esta seleccionado
        String currentStyle = SpecialMethods.getPreferencesStyleMode(MainActivity.this);
        //Seleccionar estilo
        if (currentStyle.equals(getResources().getString(R.string.light))) {
            // Only an exact match with the light string picks the light theme; any other stored
            // value, including an unexpected one, falls to the dark theme.
            setTheme(R.style.AppThemeNoActionBar);
        } else {
            setTheme(R.style.DarkThemeNoActionBar);
        }

        // Must follow setTheme so the inflated views pick up the chosen theme's attributes.
        setContentView(R.layout.activity_main);

        view = getWindow().getDecorView().findViewById(android.R.id.content);
        //ToolBar
        mToolbar = findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so the menu inflated in onCreateOptionsMenu, including
        // the search item, appears on it.
        setSupportActionBar(mToolbar);

        //FAB
        mFab = findViewById(R.id.fab_main_activity);


        //Bottom Menu Button
        mibMenuBottom = findViewById(R.id.ib_bottom_menu);
        mibSettingsBottom = findViewById(R.id.ib_bottom_settings);
        mibShareBottom = findViewById(R.id.ib_bottom_share);


        // Captured as a final local so the anonymous listeners below can pass it to
        // showBottomSheetMenu.
        final Context context = MainActivity.this;
        //Bottom App Bar
        bottomAppBar = findViewById(R.id.bottom_app_bar);
        // Only ACTION_UP opens the menu and consumes the event; ACTION_DOWN and every other action
        // fall through to the activity's own onTouchEvent and return its result.
        bottomAppBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        showBottomSheetMenu(context);
                        return true;
                }
                // Whatever the activity's onTouchEvent returns for these actions is returned
                // unchanged, so the bar's touch handling depends on that default.
                return MainActivity.super.onTouchEvent(event);
            }
        });

        //Estilo Obscuro
        bottomAppbarDark = findViewById(R.id.bottom_app_bar_dark);
        // Same touch rule as the light bar, so the visible bar behaves the same in either style.
        bottomAppbarDark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        showBottomSheetMenu(context);
                        return true;
                }
                return MainActivity.super.onTouchEvent(event);
            }
        });

        //Estilo de colores desplegar de acuerdo a la seccion seleccionada
        if (currentStyle.equals(getResources().getString(R.string.light))) {
            // INVISIBLE rather than GONE, so the hidden bar still takes up its place in the
            // layout.
            bottomAppbarDark.setVisibility(View.INVISIBLE);
            bottomAppBar.setVisibility(View.VISIBLE);
        }else{
            bottomAppbarDark.setVisibility(View.VISIBLE);
            bottomAppBar.setVisibility(View.INVISIBLE);
        }

        recyclerView = findViewById(R.id.recycler_view_main);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Vertical list with one row per person; the adapter is set later, when a loading task
        // finishes.
        recyclerView.setLayoutManager(linearLayoutManager);

        // Activity-private preference file that stores the three filter flags; it must be assigned
        // before getPersonsFromDataBase reads it two steps later.
        sharedPreferences = getPreferences(Context.MODE_PRIVATE);

        //Activar alarma reboot bootReceiver
        enabledRebootDeviceAlarm();
        // Runs on every onCreate; since the PendingIntent built inside is the same each time, the
        // new schedule replaces the previous one rather than adding another.
        verifyActivatedAlarm();

        addSwipeToRecyclerView();
        // Returns at once; the rows appear only when the chosen AsyncTask reaches onPostExecute.
        getPersonsFromDataBase();

        //mostrar iconos si no hay registros
        ImageView mIvNothing = findViewById(R.id.iv_nothing);
        TextView mTvAddNew = findViewById(R.id.tv_add_new);
        // This count runs synchronously on the main thread. With zero persons in the dark style
        // the empty-state views keep whatever visibility the layout gives them, because only the
        // light branch changes them.
        if (getTotalPersons() == 0) {
            if (currentStyle.equals(getResources().getString(R.string.light))) {
                mIvNothing.setVisibility(View.VISIBLE);
                mTvAddNew.setVisibility(View.VISIBLE);
            }
        } else {
            mIvNothing.setVisibility(View.INVISIBLE);
            mTvAddNew.setVisibility(View.INVISIBLE);
        }

        /*Bottom Button Click listener*/
        mibSettingsBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings screen from the light bar; the dark bar's settings button
                // below does the same.
                Intent intent = new Intent(MainActivity.this, MyPreferencesActivity.class);
                startActivity(intent);
            }
        });

        // Sends the shared text as text/plain through a chooser, so the user picks the target app
        // each time; the dark share button repeats this exactly.
        findViewById(R.id.ib_bottom_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_text_title)));
            }
        });

        // The dark bar's buttons are looked up here directly and not kept in fields, since only
        // their listeners are needed.
        findViewById(R.id.ib_bottom_settings_dark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MyPreferencesActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.ib_bottom_share_dark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_text_title)));
            }
        });
        // In the dark style this button opens the same bottom sheet that the light bar opens
        // through its touch listener.
        findViewById(R.id.ib_bottom_menu_dark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheetMenu(context);
            }
        });


        //Tips
        showTipsByFirstUse();


        //Mob Ads implementacion
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // The interstitial is loaded once here; the filter button shows it only if this load has
        // finished by then.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


    }

    /**
     * Shows a chain of two tips while the "first_start_app" integer in the default shared
     * preferences is 0. The flag becomes 1 only when the second tip's button is pressed, so if the
     * user leaves after the first tip, both tips appear again on the next launch.
     */
    private void showTipsByFirstUse(){
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        //mostrar tips
        if(settings.getInt("first_start_app",0)==0){
            // First tip points at the bottom menu button after 250 ms; its callback is what starts
            // the second tip.
            new ShowTipsBuilder(this)
                    .setTarget(mibMenuBottom)
                    .setTitle(getResources().getString(R.string.tip_title_menu))
                    .setDescription(getResources().getString(R.string.tip_description_menu))
                    .setDelay(250)
                    .setButtonText(getResources().getString(R.string.tip_button_go_it))
                    .setButtonBackground(getResources().getDrawable(R.color.colorMyBlack))
                    .setCallback(new ShowTipsViewInterface() {
                        @Override
                        public void gotItClicked() {
                            // Second tip points at the add button after 500 ms and is the only
                            // place that marks the tips as seen.
                            new ShowTipsBuilder(MainActivity.this)
                                    .setTarget(mFab)
                                    .setTitle(getResources().getString(R.string.tip_title_fab_button))
                                    .setDescription(getResources().getString(R.string.tip_description_fab_button))
                                    .setButtonText(getResources().getString(R.string.tip_button_go_it))
                                    .setButtonBackground(getResources().getDrawable(R.color.colorMyBlack))
                                    .setDelay(500)
                                    .setCallback(new ShowTipsViewInterface() {
                                        @Override
                                        public void gotItClicked() {
                                            // apply() writes in the background, so the flag is
                                            // already updated in memory for the next read even
                                            // before it reaches disk.
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putInt("first_start_app",1);
                                            editor.apply();
                                        }
                                    })
                                    .build()
                                    .show(MainActivity.this);
                        }
                    })
                    .build()
                    .show(this);

        }
    }

    /**
     * Schedules a broadcast to ReceiverRestartAlarms that repeats about every five hours, starting
     * from the top of the current hour. Request code 0 and flags 0 give the same PendingIntent on
     * every call, and AlarmManager replaces an alarm set with an equal PendingIntent, so repeated
     * calls keep a single schedule.
     */
    private void verifyActivatedAlarm() {
        Intent intent = new Intent(this, ReceiverRestartAlarms.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        //Verficar por 5 horas con un intervalo de 5 horas
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Zeroes minutes and seconds only, not milliseconds. At 14:37:20 the first trigger becomes
        // 14:00:00 plus the current milliseconds, which is already past, so AlarmManager fires the
        // first check soon after scheduling.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // RTC_WAKEUP is used below, so the check can wake the device, and setInexactRepeating lets
        // the system batch it with other alarms.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        //se verificara cada 5 horas las alarmas
        long mInterval = AlarmManager.INTERVAL_HOUR * 5;
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mInterval, pendingIntent);
    }

    /**
     * Turns the AlarmBootReceiver component on through PackageManager, so it can receive
     * broadcasts from then on; DONT_KILL_APP keeps the running process alive while the component
     * state changes.
     */
    private void enabledRebootDeviceAlarm() {
        ComponentName receiver = new ComponentName(this, AlarmBootReceiver.class);
        PackageManager pm = this.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Log.d(TAG, "enabledRebootDeviceAlarm: Enabled REBOOT DEVICE ALARM");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Crea el menu en el AppBar
        getMenuInflater().inflate(R.menu.menu_app_bar, menu);

        // The search view comes from the it_search item of the menu just inflated, so this lookup
        // depends on that item existing in menu_app_bar.
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.it_search));

        /*Query text*/
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; results
                // already update as the user types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A new task is started on every keystroke. AsyncTask.execute runs tasks one after
                // another, so results are applied in typing order and the last text typed wins.
                new SearchPersonAsynctask().execute(newText);
                return true;
            }
        });

        // Returning the superclass result, which is true for a normal activity, keeps the inflated
        // menu shown.
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Public with a single View parameter, the signature that android:onClick in a layout needs;
     * it opens the same menu as the bottom bars.
     */
    public void clickMenuBottomSheet(View view) {
        showBottomSheetMenu(this);
    }

    /**
     * Same android:onClick signature; it opens the insert screen without finishing this one, so
     * the user comes back to the list afterwards.
     */
    public void clickAddBirthday(View view) {
        Intent intent = new Intent(MainActivity.this, InsertBirthday.class);
        startActivity(intent);
    }

    //BottomSheetMenu
    private void showBottomSheetMenu(final Context context) {
        // Inflated with a null parent, and a new sheet and a new set of listeners are built on
        // each call.
        View modalBottomSheet = getLayoutInflater().inflate(R.layout.menu_drawer_bottom_sheet, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(modalBottomSheet);
        Button mListPersons = modalBottomSheet.findViewById(R.id.bt_list_person);
        Button mInsert = modalBottomSheet.findViewById(R.id.bt_insert_new_birthday);
        Button mCalendar = modalBottomSheet.findViewById(R.id.bt_calendar);
        Button mNextBirthday = modalBottomSheet.findViewById(R.id.bt_next_birthday);
        Button mFilterEvents = modalBottomSheet.findViewById(R.id.bt_filter_list);

        //Backup
        Button mBtBackupData = modalBottomSheet.findViewById(R.id.bt_backup_list);
        Button mBtRestoreData = modalBottomSheet.findViewById(R.id.bt_restore_list);

        // The style is read again here so the button text stays readable on the sheet in either
        // theme: PrimaryText for light and TextIcons for dark.
        String currentStyle = SpecialMethods.getPreferencesStyleMode(context);
        if (currentStyle.equals(getResources().getString(R.string.light))) {
            mListPersons.setTextColor(getResources().getColor(R.color.PrimaryText));
            mInsert.setTextColor(getResources().getColor(R.color.PrimaryText));
            mCalendar.setTextColor(getResources().getColor(R.color.PrimaryText));
            mNextBirthday.setTextColor(getResources().getColor(R.color.PrimaryText));
            mFilterEvents.setTextColor(getResources().getColor(R.color.PrimaryText));
        } else {
            mListPersons.setTextColor(getResources().getColor(R.color.TextIcons));
            mInsert.setTextColor(getResources().getColor(R.color.TextIcons));
            mCalendar.setTextColor(getResources().getColor(R.color.TextIcons));
            mNextBirthday.setTextColor(getResources().getColor(R.color.TextIcons));
            mFilterEvents.setTextColor(getResources().getColor(R.color.TextIcons));
        }

        // Reloads through getPersonsFromDataBase, so the stored filter flags still apply; this is
        // how the list comes back after a search.
        mListPersons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //lista de contactos
                mBottomSheetDialog.dismiss();
                getPersonsFromDataBase();
            }
        });
        mInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, InsertBirthday.class);
                startActivity(intent);
            }
        });
        mCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, CalendarBirthday.class);
                startActivity(intent);
            }
        });
        // The returned full name is passed to the profile screen under the key from R.string.name.
        // If actionNextBirthday returns the R.string.nothing text, an information dialog is shown
        // instead.
        mNextBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                String name = actionNextBirthday();
                if (!name.equals(getResources().getString(R.string.nothing))) {
                    Intent intent = new Intent(MainActivity.this, ProfilePerson.class);
                    intent.putExtra(getResources().getString(R.string.name), name);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.enjoy_day)
                            .setMessage(R.string.not_event)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        });

        // The interstitial, when ready, is shown and the filter dialog is opened straight after it
        // in the same click.
        mFilterEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                filterListDialog();
            }
        });

        //Backup
        mBtBackupData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike most of the other buttons, the backup and restore buttons start their
                // activity without dismissing the sheet first.
                Intent intent = new Intent(MainActivity.this, BackupActivitySignInGoogle.class);
                startActivity(intent);
            }
        });

        mBtRestoreData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RestoreActivity.class);
                startActivity(intent);
            }
        });

        //Show
        mBottomSheetDialog.show();

    }

    /**
     * OK deletes the person named in the swiped row. Cancel reloads the full, unfiltered list,
     * which is needed because the swipe has already moved the row off screen; the new adapter puts
     * it back.
     */
    private void deleteDialogPerson(@NonNull final Context context, final String nameComplete) {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.delete_person))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePerson(context, nameComplete);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new DetailsPersonAsynctask().execute(context);

                    }
                })
                .show();
    }

    /**
     * Flags are read in KEY_FILTER_FINISHED, KEY_FILTER_TODAY, KEY_FILTER_UPCOMING order. When
     * SpecialMethods.isFilterEmpty reports no active filter the full list loads; otherwise the
     * filtered one loads.
     */
    private void getPersonsFromDataBase(){
        // Values default to false, so a first run with no saved flags takes the full-list branch.
        boolean flags[] = {sharedPreferences.getBoolean(KEY_FILTER_FINISHED,false),
                sharedPreferences.getBoolean(KEY_FILTER_TODAY,false),
                sharedPreferences.getBoolean(KEY_FILTER_UPCOMING,false)};
        if (SpecialMethods.isFilterEmpty(flags)){
            new DetailsPersonAsynctask().execute(this);
        } else {
            new FilterPersonAsynctask().execute(this);
        }
    }

    /*Gesto Swipe en el RecyclerView*/
    private void addSwipeToRecyclerView() {

        // Drag directions are 0 and swipe directions are LEFT or RIGHT, so rows cannot be dragged
        // and a swipe either way asks for deletion.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning false refuses every move, which keeps the list order as loaded.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The person is found from the name text shown in the swiped row rather than from
                // the adapter position, so deletePerson works from that displayed full name.
                TextView mName = viewHolder.itemView.findViewById(R.id.tv_name_surname);
                deleteDialogPerson(MainActivity.this, mName.getText().toString());
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Scans every row in query order and returns the full name of the first one whose birthday
     * month is the current month and whose day is today or later. A birthday in a later month is
     * never returned, and when nothing qualifies or the database is not open the R.string.nothing
     * text is returned.
     */
    private String actionNextBirthday(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH starts at 0, so 1 is added to compare with the stored month numbers; in
        // March this gives 2 + 1 = 3.
        int monthActually = calendar.get(Calendar.MONTH) + 1;
        int dayActually = calendar.get(Calendar.DATE);
        Log.d(TAG, "actionNextBirthday: monthActually: " + monthActually);

        DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(MainActivity.this);
        SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getReadableDatabase();
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()){
            String[] columnsPerson = new String[]{
                    DBPersonBirthday.getColId(),
                    DBPersonBirthday.getColName(),
                    DBPersonBirthday.getColSurname(),
                    DBPersonBirthday.getColBirthday(),
                    DBPersonBirthday.getColGender(),
                    DBPersonBirthday.getColPhone(),
                    DBPersonBirthday.getColPhoto()
            };
            Cursor cursor = sqLiteDatabase.query(DBPersonBirthday.getTablePerson(), columnsPerson,
                    null, null, null, null, null, null);

            while (cursor.moveToNext()){
                // The stored birthday is split on "/" with the day first and the month second:
                // "07/03/1990" gives day 7 and month 3, since parseInt reads "03" as 3. A value
                // with no "/" throws ArrayIndexOutOfBoundsException on the month index.
                String birthdateArray[] = cursor.getString(DBPersonBirthday.getPosBirthday()).split("/");
                //Posicion 0 dia, posicion 1 mes
                int mMonth = Integer.parseInt(birthdateArray[1]);
                int mDay = Integer.parseInt(birthdateArray[0]);
                //Verficar Mes igual
                if (mMonth == monthActually){
                    // With today the 14th, a birthday on the 14th or the 20th of this month
                    // qualifies, but one on the 10th does not.
                    if (mDay >= dayActually){ //Validar dia hoy o siguiente
                        String name = cursor.getString(DBPersonBirthday.getPosName()) + " "
                                + cursor.getString(DBPersonBirthday.getPosSurname());
                        // Cursor, database and helper are all closed before the early return,
                        // because the closing calls after the loop are skipped on this path.
                        cursor.close();
                        sqLiteDatabase.close();
                        dbPersonBirthday.close();
                        return name;
                    }
                }
            }
            cursor.close();
            sqLiteDatabase.close();
            dbPersonBirthday.close();
        }
        return getResources().getString(R.string.nothing);
    }

    /**
     * Splits the displayed full name into name and surname, scans every row and compares both
     * parts case-insensitively. For each match it removes that person's alarms and records the row
     * id; after the scan it deletes the row with the recorded id, shows a toast and reloads the
     * full list.
     */
    private void deletePerson(Context context, String nameComplete) {
        // Holds the id of the last row whose name and surname matched.
        int id = 0;
        DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(context);
        SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getReadableDatabase();

        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            Cursor cursor = sqLiteDatabase.query(DBPersonBirthday.getTablePerson()
                    , DBPersonBirthday.getItemsDB(), null, null, null, null, null, null);

            // The split rule lives in SpecialMethods, so the comparison only works if that rule is
            // the inverse of linkNameWithSurname, which built the displayed text.
            String name = SpecialMethods.getNameFromComplete(nameComplete);
            String surname = SpecialMethods.getSurNameFromComplete(nameComplete);

            while (cursor.moveToNext()) {
                if (name.equalsIgnoreCase(cursor.getString(DBPersonBirthday.getPosName()))
                        && surname.equalsIgnoreCase(cursor.getString(DBPersonBirthday.getPosSurname()))) {
                    // Alarms are removed from the stored name, surname and birthday while the row
                    // still exists, because those values are gone once the row is deleted below.
                    id = cursor.getInt(DBPersonBirthday.getPosId());
                    //Eliminar alarma con informacion
                    SpecialMethods.deleteAlarms(context
                            , name
                            , surname
                            , cursor.getString(DBPersonBirthday.getPosBirthday()));
                }
            }
            cursor.close();
            sqLiteDatabase.close();
        }
        //Deletion person
        sqLiteDatabase = dbPersonBirthday.getWritableDatabase();
        sqLiteDatabase.delete(DBPersonBirthday.getTablePerson()
                , "ID=?", new String[]{"" + id});
        sqLiteDatabase.close();

        dbPersonBirthday.close();

        //Toast
        Toast.makeText(context, getResources().getString(R.string.you_erased)
                + " " + nameComplete, Toast.LENGTH_SHORT).show();
        //Loader
        new DetailsPersonAsynctask().execute(context);
    }

    /**
     * Runs synchronously and counts the rows through getCount on a full-table cursor; it returns 0
     * when the database cannot be opened.
     */
    private int getTotalPersons() {
        int total = 0;
        DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(MainActivity.this);
        SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getReadableDatabase();
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            String[] columnsPerson = new String[]{
                    DBPersonBirthday.getColId(),
                    DBPersonBirthday.getColName(),
                    DBPersonBirthday.getColSurname(),
                    DBPersonBirthday.getColBirthday(),
                    DBPersonBirthday.getColGender(),
                    DBPersonBirthday.getColPhone(),
                    DBPersonBirthday.getColPhoto()
            };
            Cursor cursor = sqLiteDatabase.query(DBPersonBirthday.getTablePerson(), columnsPerson,
                    null, null, null, null, null, null);

            total = cursor.getCount();
            cursor.close();
            sqLiteDatabase.close();
        }
        dbPersonBirthday.close();
        return total;
    }

    private void filterListDialog() {
        // Labels for the three choices; their order has to follow the flag order used in items.
        final String types[] = getResources().getStringArray(R.array.types_filter_array);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // This array is both the dialog's initial check state and the live state the listener
        // changes. Edits touch only the array until Filter is pressed, so Cancel leaves the stored
        // flags as they were.
        final boolean items[] ={sharedPreferences.getBoolean(KEY_FILTER_FINISHED,false),
                sharedPreferences.getBoolean(KEY_FILTER_TODAY,false),
                sharedPreferences.getBoolean(KEY_FILTER_UPCOMING,false)};
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.show_only))
                .setMultiChoiceItems(types, items, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        Log.d(TAG, "onClick: " + which +": " + isChecked);
                        // Index which follows the order of R.array.types_filter_array, matching
                        // KEY_FILTER_FINISHED to KEY_FILTER_UPCOMING.
                        items[which] = isChecked;
                    }
                })
                .setPositiveButton(getString(R.string.filter), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes all three flags from the array in index order 0, 1, 2 and then
                        // reloads, so the list and the stored flags agree.
                        editor.putBoolean(KEY_FILTER_FINISHED,items[0]);
                        editor.putBoolean(KEY_FILTER_TODAY,items[1]);
                        editor.putBoolean(KEY_FILTER_UPCOMING,items[2]);
                        editor.apply();
                        getPersonsFromDataBase();
                    }
                })
                .setNegativeButton(getString(R.string.cancel),null)
                .setNeutralButton(getString(R.string.clean), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clean sets every flag to false, which makes isFilterEmpty send the
                        // reload down the full-list path.
                        editor.putBoolean(KEY_FILTER_FINISHED,false);
                        editor.putBoolean(KEY_FILTER_TODAY,false);
                        editor.putBoolean(KEY_FILTER_UPCOMING,false);
                        editor.apply();
                        getPersonsFromDataBase();
                    }
                })
                .show();
    }

    /**
     * Loads every row and keeps those whose name or surname contains the query, ignoring case. The
     * stored filter flags are not applied, so a search always looks at the whole table.
     */
    private class SearchPersonAsynctask extends AsyncTask<String, Void, ArrayList<Person>> {

        @Override
        protected ArrayList<Person> doInBackground(String... query) {
            //Instanciar array list
            ArrayList<Person> personArrayList = new ArrayList<>();
            DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(MainActivity.this);
            SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getReadableDatabase();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                String[] columnsPerson = new String[]{
                        DBPersonBirthday.getColId(),
                        DBPersonBirthday.getColName(),
                        DBPersonBirthday.getColSurname(),
                        DBPersonBirthday.getColBirthday(),
                        DBPersonBirthday.getColGender(),
                        DBPersonBirthday.getColPhone(),
                        DBPersonBirthday.getColPhoto()
                };

                Cursor cursor = sqLiteDatabase.query(DBPersonBirthday.getTablePerson(), columnsPerson,
                        null, null, null, null, null, null);
                //Recorrer Cursor
                while (cursor.moveToNext()) {
                    String name = cursor.getString(DBPersonBirthday.getPosName());
                    String surname = cursor.getString(DBPersonBirthday.getPosSurname());
                    String birthday = cursor.getString(DBPersonBirthday.getPosBirthday());
                    // The age starts as getAge of the birthday and is lowered by one when the
                    // countdown text contains the days string, the same rule the other two tasks
                    // use.
                    String age = Integer.toString(SpecialMethods.getAge(birthday));
                    String photo = cursor.getString(DBPersonBirthday.getPosPhoto());
                    if (SpecialMethods.yearsWillFulFill(MainActivity.this, birthday).contains(getString(R.string.days))) {
                        age = Integer.toString(SpecialMethods.getAge(birthday) - 1);
                    }
                    //Condicionar nombre surname o nombre
                    if (name.toLowerCase().contains(query[0].toLowerCase())
                            || surname.toLowerCase().contains(query[0].toLowerCase())) {
                        // Each Person gets the joined full name, the formatted birthdate, the
                        // countdown text, the photo and the age string, which is the display text
                        // the row uses and the swipe later reads back.
                        personArrayList.add(new Person(SpecialMethods.linkNameWithSurname(name, surname)
                                , SpecialMethods.formatBirthdate(MainActivity.this, birthday)
                                , SpecialMethods.yearsWillFulFill(MainActivity.this, birthday)
                                , photo
                                , age
                        ));
                    }
                }
                cursor.close();
                sqLiteDatabase.close();
            }
            return personArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Person> personArrayList) {
            // The result replaces the arrayList field and a new adapter is installed, not an
            // update of the old adapter.
            if (personArrayList != null) {
                arrayList = personArrayList;
                PersonAdapter personAdapter = new PersonAdapter(arrayList, MainActivity.this);
                recyclerView.setAdapter(personAdapter);
            }
        }
    }

    /**
     * Loads every row with no filtering. It takes a Context as its parameter, so callers such as
     * deletePerson and the cancel button can pass the context they hold.
     */
    private class DetailsPersonAsynctask extends AsyncTask<Context, Void, ArrayList<Person>> {

        @Override
        protected ArrayList<Person> doInBackground(Context... contexts) {
            //Instanciar array list
            ArrayList<Person> personArrayList = new ArrayList<>();
            // Built from the passed context, which every caller shown here gives as this activity.
            DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(contexts[0]);
            SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getReadableDatabase();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                String[] columnsPerson = new String[]{
                        DBPersonBirthday.getColId(),
                        DBPersonBirthday.getColName(),
                        DBPersonBirthday.getColSurname(),
                        DBPersonBirthday.getColBirthday(),
                        DBPersonBirthday.getColGender(),
                        DBPersonBirthday.getColPhone(),
                        DBPersonBirthday.getColPhoto()
                };

                Cursor cursor = sqLiteDatabase.query(DBPersonBirthday.getTablePerson(), columnsPerson,
                        null, null, null, null, null, null);
                //Recorrer Cursor
                while (cursor.moveToNext()) {
                    String name = cursor.getString(DBPersonBirthday.getPosName());
                    String surname = cursor.getString(DBPersonBirthday.getPosSurname());
                    String birthday = cursor.getString(DBPersonBirthday.getPosBirthday());
                    String age = Integer.toString(SpecialMethods.getAge(birthday));
                    String photo = cursor.getString(DBPersonBirthday.getPosPhoto());

                    // When the countdown text contains the days string, the age shown is getAge
                    // minus one. FilterPersonAsynctask and SearchPersonAsynctask repeat the same rule.
                    if (SpecialMethods.yearsWillFulFill(contexts[0], birthday).contains(contexts[0].getResources().getString(R.string.days))){
                        //Restar un año
                        age = Integer.toString(SpecialMethods.getAge(birthday)-1);
                    }

                    personArrayList.add(new Person(SpecialMethods.linkNameWithSurname(name, surname)
                            , SpecialMethods.formatBirthdate(contexts[0], birthday)
                            , SpecialMethods.yearsWillFulFill(contexts[0], birthday)
                            , photo
                            , age
                    ));

                }
                cursor.close();
                sqLiteDatabase.close();
            }
            return personArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Person> personArrayList) {
            // Same hand-off as the search task: the field and the adapter are both replaced with
            // the new list.
            if (personArrayList != null) {
                arrayList = personArrayList;
                PersonAdapter personAdapter = new PersonAdapter(arrayList, MainActivity.this);
                recyclerView.setAdapter(personAdapter);
            }
        }
    }

    /**
     * Builds the list from the three filter flags. A person is added at most once, because the
     * checks form an else-if chain tested in the order KEY_FILTER_UPCOMING, KEY_FILTER_TODAY,
     * KEY_FILTER_FINISHED.
     */
    private class FilterPersonAsynctask extends AsyncTask<Context, Void, ArrayList<Person>>{
        @Override
        protected ArrayList<Person> doInBackground(Context... contexts) {
            // Starts empty, so a row that meets none of the active flags is simply left out.
            ArrayList<Person> mArrayList = new ArrayList<>();
            DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(contexts[0]);
            SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getReadableDatabase();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()){
                String[] columnsPerson = new String[]{
                        DBPersonBirthday.getColId(),
                        DBPersonBirthday.getColName(),
                        DBPersonBirthday.getColSurname(),
                        DBPersonBirthday.getColBirthday(),
                        DBPersonBirthday.getColGender(),
                        DBPersonBirthday.getColPhone(),
                        DBPersonBirthday.getColPhoto()
                };

               // The whole table is read and filtering happens in Java, because the countdown text
               // used for filtering is computed by SpecialMethods and is not a column.
               Cursor cursor = sqLiteDatabase.query(DBPersonBirthday.getTablePerson(), columnsPerson,
                        null, null, null, null, null, null);

                while (cursor.moveToNext()){
                    String name = cursor.getString(DBPersonBirthday.getPosName());
                    String surname = cursor.getString(DBPersonBirthday.getPosSurname());
                    String birthday = cursor.getString(DBPersonBirthday.getPosBirthday());
                    // The stored flags are read from sharedPreferences on this background thread
                    // for each row, so the flags in force while the task runs decide the result.
                    String age = Integer.toString(SpecialMethods.getAge(birthday));
                    String photo = cursor.getString(DBPersonBirthday.getPosPhoto());
                    // Computed once and used both for the age rule and for choosing the filter
                    // below; the Person constructor gets its own, separate call.
                    String yearsWillFulFill = SpecialMethods.yearsWillFulFill(contexts[0], birthday);
                    if (yearsWillFulFill.contains(contexts[0].getResources().getString(R.string.days))){
                        //Restar un año
                        age = Integer.toString(SpecialMethods.getAge(birthday)-1);
                    }

                    Person person = new Person(SpecialMethods.linkNameWithSurname(name, surname)
                            , SpecialMethods.formatBirthdate(contexts[0], birthday)
                            , SpecialMethods.yearsWillFulFill(contexts[0], birthday)
                            , photo
                            , age
                    );

                    // Upcoming matches any countdown containing the days text, while today and
                    // finished need the countdown to equal their whole string. For example, a
                    // countdown containing the days text with only the today flag set fails the
                    // first test, fails the equality test for today, and is not added.
                    if (yearsWillFulFill.contains(contexts[0].getResources().getString(R.string.days))&&
                            sharedPreferences.getBoolean(KEY_FILTER_UPCOMING,false)){
                        mArrayList.add(person);
                    } else if (yearsWillFulFill.equals(contexts[0].getResources().getString(R.string.birthday_today))&&
                            sharedPreferences.getBoolean(KEY_FILTER_TODAY,false)){
                        mArrayList.add(person);
                    } else if (yearsWillFulFill.equals(contexts[0].getResources().getString(R.string.birthday_finished))&&
                            sharedPreferences.getBoolean(KEY_FILTER_FINISHED,false)){
                        mArrayList.add(person);
                    }
                }
                // The cursor and the database are closed here, but the helper object is left for
                // the garbage collector, as in the other two tasks.
                cursor.close();
                sqLiteDatabase.close();
            }
            return mArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Person> personArrayList) {
            // An empty result replaces the list too, so a filter that matches nobody shows no one.
            if (personArrayList != null) {
                arrayList = personArrayList;
                PersonAdapter personAdapter = new PersonAdapter(arrayList, MainActivity.this);
                recyclerView.setAdapter(personAdapter);
            }
        }
    }
}
