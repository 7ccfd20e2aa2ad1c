/*
 * Shows every stored birthday as a marker on a month calendar and lists the people whose birthday
 * falls on a tapped day. On creation it picks a light or dark theme, wires the calendar listener,
 * then reads all person rows from the birthday database and adds one event per row. Tapping a day
 * pulls that day's events back out and turns their attached data into list rows, or shows a
 * placeholder text when there are none. The title always shows the visible month and year,
 * refreshed on creation, on month scroll and from the menu.
 */
package com.veldetra.mybirthdays.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.mybirthdays.AbstractPerson.PersonCalendar;
import com.veldetra.mybirthdays.Adapters.PersonCalendarAdapter;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;
import com.veldetra.mybirthdays.R;
import com.veldetra.mybirthdays.SpecialMethods;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarBirthday extends AppCompatActivity {
    FloatingActionButton mFab;
    RecyclerView mRecyclerView;
    TextView mtvNothingShow;
    Calendar calendar;
    /**
     * Calendar widget that holds every birthday event; it is filled once in onCreate, so birthdays
     * added later appear only after this activity is created again.
     */
    public CompactCalendarView mCalendarView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the layout is inflated with the chosen
        // style; any stored mode other than the light string falls back to the dark theme.
        if (SpecialMethods.getPreferencesStyleMode
                (this).equals(this.getResources().getString(R.string.light)))
            this.setTheme(R.style.AppTheme);
        else
            this.setTheme(R.style.DarkThemeActionBar);

        setContentView(R.layout.activity_calendar_birthday);
        mCalendarView = findViewById(R.id.compact_calendar_view);
        mCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                getEventsFromCalendar(dateClicked);
            }

            @Override
            public void onMonthScroll(Date dateClicked) {
                // Title pattern is the full month name, a hyphen and the four-digit year,
                // upper-cased after formatting.
                SimpleDateFormat dateFormat
                        = new SimpleDateFormat("MMMM-yyyy", Locale.getDefault());
                CalendarBirthday.this.setTitle(dateFormat.format
                        (dateClicked).toUpperCase());
            }
        });
        mFab = findViewById(R.id.fab);
        mtvNothingShow = findViewById(R.id.tv_nothing_show);
        mRecyclerView = findViewById(R.id.recycler_view_calendar);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        addEventsToCalendar(this);
        setDateOnToolbar();

    }

    /**
     * Opens the insert screen; the calendar here is not refilled when returning, since events are
     * only loaded during onCreate.
     */
    public void clickAddBirthday(View view){
        startActivity(new Intent(this, InsertBirthday.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Jump the calendar back to today
        switch (item.getItemId()) {
            // Resets the shared calendar field to now, scrolls the widget to it and sets the title
            // to match.
            case R.id.it_day_actually_calendar:
                calendar = Calendar.getInstance();
                mCalendarView.setCurrentDate(calendar.getTime());
                SimpleDateFormat dateFormat
                        = new SimpleDateFormat("MMMM-yyyy", Locale.getDefault());
                CalendarBirthday.this.setTitle(dateFormat.format
                        (calendar.getTime()).toUpperCase());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void addEventsToCalendar(Context context){
        // One Calendar is reused for every row and only day and month are overwritten, so each
        // event lands in the current year at the current time of day.
        Calendar c = Calendar.getInstance();
        DBPersonBirthday db = new DBPersonBirthday(context);
        SQLiteDatabase database = db.getReadableDatabase();
        if (database != null && database.isOpen()) {
            String[] items = DBPersonBirthday.getItemsDB();
            // Queries the whole person table with no filter or ordering, using the column list
            // from the database helper.
            Cursor fila = database.query(DBPersonBirthday.getTablePerson(), items, null, null, null, null, null, null);
            while (fila.moveToNext()) {
                List<Object> data = new ArrayList<>();
                // parts[0] is taken as the day and parts[1] as a 1-based month; for parts of 14
                // and 3 the day is set to 14 and MONTH to 2, which Calendar reads as March.
                int[] parts = SpecialMethods.getPartsBirthdate
                        (fila.getString(DBPersonBirthday.getPosBirthday()));
                c.set(Calendar.DAY_OF_MONTH, parts[0]);
                c.set(Calendar.MONTH, parts[1] - 1);
                // The order here is a contract with getEventsFromCalendar, which reads index 0 as
                // name, 1 as surname, 2 as birthdate and 3 as gender.
                data.add(0, fila.getString(DBPersonBirthday.getPosName()));
                data.add(1, fila.getString(DBPersonBirthday.getPosSurname()));
                data.add(2, fila.getString(DBPersonBirthday.getPosBirthday()));
                data.add(3, fila.getString(DBPersonBirthday.getPosGender()));
                Event event = new Event(Color.parseColor("#FF4081"),
                        c.getTimeInMillis(),data);
                mCalendarView.addEvent(event);
            }
            // Cursor, database and helper are closed once all rows have been added; if the
            // database cannot be opened no events are added and the calendar stays empty.
            fila.close();
            database.close();
            db.close();
        }
    }

    private void getEventsFromCalendar(Date date){
        List<Event> events = mCalendarView.getEvents(date);
        // Starts by assuming a non-empty day; the zero-event branch below swaps the two views
        // back.
        mRecyclerView.setVisibility(View.VISIBLE);
        mtvNothingShow.setVisibility(View.INVISIBLE);

        Log.d("CalendarBirthday",""+events.size());
        if (events.size() > 1){
            ArrayList<PersonCalendar> personCalendars = new ArrayList<>();
            for (int i = 0; i < events.size(); i++){
               // The unchecked cast holds because addEventsToCalendar stores an ArrayList whose
               // items all come from Cursor.getString.
               ArrayList<String> data = (ArrayList<String>)
                       events.get(i).getData();
               String nameSurname = SpecialMethods.linkNameWithSurname
                       (data.get(0),data.get(1));
               String birthday = data.get(2);
               String gender = data.get(3);



               // Each row gets the joined name, the gender and the text built by yearsWillFulFill
               // from the stored birthdate.
               personCalendars.add(new PersonCalendar(nameSurname,gender
                       ,SpecialMethods.yearsWillFulFill(this,birthday)));
            }
            PersonCalendarAdapter personCalendarAdapter = new PersonCalendarAdapter
                    (personCalendars,this);
            // A new adapter replaces the previous one on every tap, so the list always shows only
            // the tapped day.
            mRecyclerView.setAdapter(personCalendarAdapter);
        }
        else{
            // Builds the same single-row list as the loop above would for one event.
            if (events.size() == 1){
                ArrayList<PersonCalendar> personCalendars = new ArrayList<>();
                ArrayList<String> data = (ArrayList<String>)
                        events.get(0).getData();
                String nameSurname = SpecialMethods.linkNameWithSurname
                        (data.get(0),data.get(1));
                String birthday = data.get(2);
                String gender = data.get(3);

                personCalendars.add(new PersonCalendar(nameSurname,gender
                        ,SpecialMethods.yearsWillFulFill(this,birthday)));
                PersonCalendarAdapter personCalendarAdapter = new PersonCalendarAdapter
                        (personCalendars,this);
                mRecyclerView.setAdapter(personCalendarAdapter);
            }
            else{
                // With no events the placeholder text is shown and the list hidden; INVISIBLE
                // keeps both views' layout space, so nothing shifts when they swap.
                String nothingShow = this.getResources().getString
                        (R.string.nothing_birthday);
                mtvNothingShow.setText(nothingShow);
                mtvNothingShow.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            }

        }

    }

    private void setDateOnToolbar(){
        // Uses the current instant, matching the month the calendar widget shows when it first
        // opens.
        calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat
                = new SimpleDateFormat("MMMM-yyyy", Locale.getDefault());
        CalendarBirthday.this.setTitle(dateFormat.format
                (calendar.getTime()).toUpperCase());
    }

    private void getPersonCalendar(){
        ArrayList<PersonCalendar> personCalendars = new ArrayList<>();
        personCalendars.add(new PersonCalendar("Sam Rivers","Male"
                ,"22 Years in 306 days"));
        personCalendars.add(new PersonCalendar("Alex Rivers","Female"
                ,"22 Years in 306 days"));

        PersonCalendarAdapter personCalendarAdapter = new PersonCalendarAdapter(personCalendars,this);
        mRecyclerView.setAdapter(personCalendarAdapter);

    }

}
