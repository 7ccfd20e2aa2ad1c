/*
 * Lists PersonBackup records on restore cards as "name surname", birthday and phone text. Each
 * bind sets every text field from the record at that position. No photo is loaded and no click is
 * handled here.
 */
package com.veldetra.mybirthdays.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.mybirthdays.AbstractPerson.PersonBackup;
import com.veldetra.mybirthdays.R;

import java.util.ArrayList;

public class PersonAdapterRestore extends RecyclerView.Adapter<PersonAdapterRestore.PersonViewHolder> {

    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        private TextView mtvNameSurname;
        private TextView mtvBirthday;
        private TextView mtvPhone;
        private ImageView mivPhoto;

        public PersonViewHolder(@NonNull View itemView) {
            super(itemView);

            mtvNameSurname = itemView.findViewById(R.id.tv_card_name_surname_restore);
            mtvBirthday = itemView.findViewById(R.id.tv_card_birthday_restore);
            mtvPhone = itemView.findViewById(R.id.tv_card_phone_restore);
            mivPhoto = itemView.findViewById(R.id.iv_card_photo_restore);
        }
    }


    /**
     * Read by position in each bind and sized by getItemCount. The adapter keeps this list rather
     * than a copy of it.
     */
    ArrayList<PersonBackup> personRestoreArrayList;
    Context context;

    public PersonAdapterRestore(ArrayList<PersonBackup> personRestoreArrayList, Context context) {
        this.personRestoreArrayList = personRestoreArrayList;
        this.context = context;
    }


    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Inflates the restore card layout without attaching it; RecyclerView attaches the
        // returned holder's view itself.
        View viewPerson = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_person_restore, viewGroup, false);
        return new PersonViewHolder(viewPerson);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder personViewHolder, int position) {
        final PersonBackup personBackup = personRestoreArrayList.get(position);

        // A null surname prints as "null" through "%s %s", for example "A null".
        personViewHolder.mtvNameSurname.setText(String.format("%s %s", personBackup.getName(), personBackup.getSurname()));
        personViewHolder.mtvBirthday.setText(personBackup.getBirthday());
        // A null phone shows the R.string.example_phone text. Because both branches set the text,
        // a recycled card never keeps an earlier record's phone.
        if (personBackup.getPhone() != null) {
            personViewHolder.mtvPhone.setText(personBackup.getPhone());

        } else {
            personViewHolder.mtvPhone.setText(context.getResources().getString(R.string.example_phone));

        }

    }

    @Override
    public int getItemCount() {
        // Bounds the positions passed to onBindViewHolder to this list's size.
        return personRestoreArrayList.size();
    }
}
