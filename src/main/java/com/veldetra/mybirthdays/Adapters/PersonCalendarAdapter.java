/*
 * Shows PersonCalendar entries as cards with the name, an optional gender and the days-to-birthday
 * text. Tapping a card starts UpdateBirthday with the name. The wish-now button starts
 * ProfilePerson with the name and, under the birthday key, the days text. The list is an instance
 * field read by position in each bind.
 */
package com.veldetra.mybirthdays.Adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.mybirthdays.AbstractPerson.PersonCalendar;
import com.veldetra.mybirthdays.Activity.ProfilePerson;
import com.veldetra.mybirthdays.Activity.UpdateBirthday;
import com.veldetra.mybirthdays.R;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class PersonCalendarAdapter extends RecyclerView.Adapter<PersonCalendarAdapter.PersonCalendarViewHolder> {

    public static class PersonCalendarViewHolder extends RecyclerView.ViewHolder {
        private TextView mtvNameSurname;
        private TextView mtvGender;
        private TextView mtvDaysBirthday;
        private MaterialButton mbtWishNow;

        public PersonCalendarViewHolder(@NonNull View itemView) {
            super(itemView);

            mtvNameSurname = itemView.findViewById(R.id.tv_name_surname);
            mtvGender = itemView.findViewById(R.id.tv_gender);
            mtvDaysBirthday = itemView.findViewById(R.id.tv_days_birthday);
            mbtWishNow = itemView.findViewById(R.id.bt_wish_now);

        }
    }

    /**
     * Read at bind time and again inside the card click handler, so the list must not change
     * without notifying the adapter.
     */
    ArrayList<PersonCalendar> personsCalendar;
    Context context;

    public PersonCalendarAdapter(ArrayList<PersonCalendar> personsCalendar, Context context) {
        this.personsCalendar = personsCalendar;
        this.context = context;
    }

    @NonNull
    @Override
    public PersonCalendarViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_person_calendar, viewGroup, false);
        return new PersonCalendarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonCalendarViewHolder personCalendarViewHolder, final int position) {
        // The button handler uses this captured record, while the card handler looks the record up
        // again by position when clicked.
        final PersonCalendar personCal = personsCalendar.get(position);
        personCalendarViewHolder.mtvNameSurname.setText(personCal.getName());
        // getGender must not return null, or isEmpty throws; an empty gender hides the field with
        // GONE, and a recycled card shows it again for a gender.
        if (personCal.getGender().isEmpty()) {
            personCalendarViewHolder.mtvGender.setVisibility(View.GONE);
        } else {
            personCalendarViewHolder.mtvGender.setVisibility(View.VISIBLE);
            personCalendarViewHolder.mtvGender.setText(personCal.getGender());
        }

        // The days text is shown as given, and the button handler passes the same string on to
        // ProfilePerson.
        personCalendarViewHolder.mtvDaysBirthday.setText(personCal.getDaysBirthday());

        //click on card opens birthday editing
        personCalendarViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            // Uses the position captured at bind time. After a list change without a rebind, it
            // opens whichever entry now holds that index.
            @Override
            public void onClick(View view) {

                Log.d("PersonCalendarAdapter", personsCalendar.get(position).getName());

                Intent intent = new Intent(context, UpdateBirthday.class);
                // The key here is the literal "name", while the ProfilePerson intents use the
                // R.string.name resource as their key.
                intent.putExtra("name", personsCalendar.get(position).getName());
                context.startActivity(intent);
            }
        });

        //click on button opens profile
        personCalendarViewHolder.mbtWishNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The person comes from the record captured at bind, so this button keeps its
                // card's person even if the list later shifts.
                Intent intent = new Intent(context, ProfilePerson.class);
                intent.putExtra(context.getResources().getString(R.string.name), personCal.getName());
                // The value under the birthday key is the days-to-birthday text, not a date. The
                // key comes from R.string.birthday, while PersonAdapter uses the literal
                // "birthday".
                intent.putExtra(context.getResources().getString(R.string.birthday), personCal.getDaysBirthday());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Positions bound above always lie within this list's current size.
        return personsCalendar.size();
    }

}
