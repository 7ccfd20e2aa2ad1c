/*
 * Binds Person records to birthday cards in a RecyclerView, showing name, birthday, age, the days
 * text on a button, and a 64x64 photo loaded with Picasso. Tapping a card starts ProfilePerson
 * with the name and birthday; tapping the button starts CelebrationBirthday with the name. The
 * list sits in a static field that each constructor overwrites, so all instances share the last
 * list passed in. A photo string is null, the literal "nothing", a content-style path as judged by
 * SpecialMethods.isContentPhotoPath, or a file path, and each case picks its own load and error
 * drawable.
 */
package com.veldetra.mybirthdays.Adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.mybirthdays.AbstractPerson.Person;
import com.veldetra.mybirthdays.Activity.CelebrationBirthday;
import com.veldetra.mybirthdays.Activity.ProfilePerson;
import com.veldetra.mybirthdays.R;
import com.veldetra.mybirthdays.SpecialMethods;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.PersonViewHolder> {


    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        private ImageView mivPhoto;
        private TextView mtvNameSurname;
        private TextView mtvBirthday;
        private TextView mtvAge;
        private MaterialButton mbtDaysBirthday;

        public PersonViewHolder(@NonNull View itemView) {
            super(itemView);

            mivPhoto = itemView.findViewById(R.id.iv_photo);
            mtvNameSurname = itemView.findViewById(R.id.tv_name_surname);
            mtvBirthday = itemView.findViewById(R.id.tv_birthday);
            mtvAge = itemView.findViewById(R.id.tv_age);
            mbtDaysBirthday = itemView.findViewById(R.id.bt_days_birthday);

        }
    }

    /**
     * Static: a new adapter replaces this list for every instance, and getItemCount and each bind
     * read it.
     */
    public static ArrayList<Person> persons;
    Context context;

    View view;

    public PersonAdapter(ArrayList<Person> persons, Context context) {
        PersonAdapter.persons = persons;
        this.context = context;
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so RecyclerView attaches the card itself, while the parent still
        // supplies the layout params.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_person_birthday, viewGroup, false);
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder personViewHolder, final int position) {

        Person person = persons.get(position);
        personViewHolder.mtvNameSurname.setText(person.getName());
        personViewHolder.mtvBirthday.setText(person.getBirthday());
        personViewHolder.mtvAge.setText(person.getAge());
        personViewHolder.mbtDaysBirthday.setText(person.getDays());

        //click on card opens profile
        personViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            // Both click handlers use the position captured at bind time. If the list changes
            // without a rebind, the click reads whichever person now sits at that index.
            @Override
            public void onClick(View view) {

                Log.d("PersonAdapter", persons.get(position).getName());

                Intent intent = new Intent(context, ProfilePerson.class);
                // The name key comes from the string resource R.string.name, but the birthday key
                // is the literal "birthday". ProfilePerson must read the extras with these same
                // keys.
                intent.putExtra(context.getResources().getString(R.string.name), persons.get(position).getName());
                intent.putExtra("birthday", persons.get(position).getBirthday());
                context.startActivity(intent);
            }
        });

        //click on button opens celebration
        personViewHolder.mbtDaysBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CelebrationBirthday receives only the name extra, under the R.string.name key.
                Intent intent = new Intent(context, CelebrationBirthday.class);
                intent.putExtra(context.getResources().getString(R.string.name), persons.get(position).getName());
                context.startActivity(intent);
            }
        });


        // A null photo loads Uri "nothing", which has no scheme, so Picasso fails. The download
        // placeholder shows while loading and ic_account_box_black stays after the failure.
        if (person.getPhoto() == null) {
            Picasso.get().load(Uri.parse("nothing")).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_box_black).into(personViewHolder.mivPhoto);
        } else {
            // The literal "nothing" marks a person with no photo and gets the same box-icon
            // fallback as null.
            if (!person.getPhoto().equals("nothing")) {

                //если фото из каталога контент (из телефона)
                if (SpecialMethods.isContentPhotoPath(person.getPhoto())) {
                    // Any exception while parsing, querying or reading the cursor lands in the
                    // catch below, which shows the male account icon.
                    try {
                        Uri uri = Uri.parse(person.getPhoto());
                        Log.d("", "URI = " + uri);

                        String imagePath;
                        //преобразуем из uri в строку
                        if (uri != null && "content".equals(uri.getScheme())) {
                            // For a content Uri, the MediaStore DATA column is read as a file
                            // path. finally closes the cursor even when reading fails. An empty
                            // result makes getString throw, and a null cursor throws in
                            // moveToFirst; both are caught below.
                            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                            try {
                                cursor.moveToFirst();
                                imagePath = cursor.getString(0);
                            } finally {
                                cursor.close();
                            }
                        } else {
                            // A path that counts as content-style but has no content scheme is
                            // used through its Uri path part.
                            imagePath = uri.getPath();
                        }
                        // The resolved file loads with the woman account icon as its error
                        // drawable, for example when the file no longer exists.
                        Picasso.get().load(new File(imagePath)).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_circle_woman).into(personViewHolder.mivPhoto);
                    } catch (Exception e) {
                        // Falls back to the unloadable "nothing" Uri so the male account icon
                        // shows.
                        Picasso.get().load(Uri.parse("nothing")).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_circle_male).into(personViewHolder.mivPhoto);
                    }
                } else {
                    //иначе фото — путь к файлу
                    Picasso.get().load(new File(person.getPhoto())).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_box_black).into(personViewHolder.mivPhoto);
                }
                // On API 23 and above a second request loads a file path photo again into the same
                // ImageView, and Picasso cancels the earlier request for that target. A content
                // photo keeps the request above, which loads its resolved file.
                if (Build.VERSION.SDK_INT >= 23 && !SpecialMethods.isContentPhotoPath(person.getPhoto())) {
                    // This request differs from the earlier file-path load only in its error
                    // drawable. On these versions a missing file shows ic_account_circle_woman
                    // instead of ic_account_box_black.
                    try {
                        Picasso.get().load(new File(person.getPhoto())).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_circle_woman).into(personViewHolder.mivPhoto);
                    } catch (Exception e) {
                        Picasso.get().load(Uri.parse("nothing")).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_box_black).into(personViewHolder.mivPhoto);
                    }
                }
            } else {
                // Same fallback as a null photo: the load fails and the box account icon shows.
                Picasso.get().load(Uri.parse("nothing")).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_box_black).into(personViewHolder.mivPhoto);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared static list, so it reflects the list last given to any PersonAdapter.
        return persons.size();
    }

}
