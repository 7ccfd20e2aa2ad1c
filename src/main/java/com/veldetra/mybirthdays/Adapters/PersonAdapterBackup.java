/*
 * Binds PersonBackup records to backup cards showing "name surname", birthday, phone and a 64x64
 * Picasso photo, with no click handling. The photo cases match the main birthday list: null or
 * "nothing" gives the box icon, and a content-style path is resolved to a file through MediaStore.
 * Any other path loads as a file. Unlike PersonAdapter, the list is an instance field, so each
 * adapter keeps its own list.
 */
package com.veldetra.mybirthdays.Adapters;

import android.content.Context;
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

import com.veldetra.mybirthdays.AbstractPerson.PersonBackup;
import com.veldetra.mybirthdays.R;
import com.veldetra.mybirthdays.SpecialMethods;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PersonAdapterBackup extends RecyclerView.Adapter<PersonAdapterBackup.PersonBackupViewHolder> {

    public static class PersonBackupViewHolder extends RecyclerView.ViewHolder {
        private TextView mtvNameSurname;
        private TextView mtvBirthday;
        private TextView mtvPhone;
        private ImageView mivPhoto;

        public PersonBackupViewHolder(@NonNull View itemView) {
            super(itemView);

            mtvNameSurname = itemView.findViewById(R.id.tv_card_name_surname_backup);
            mtvBirthday = itemView.findViewById(R.id.tv_card_birthday_backup);
            mtvPhone = itemView.findViewById(R.id.tv_card_phone_backup);
            mivPhoto = itemView.findViewById(R.id.iv_card_photo_backup);
        }
    }


    /**
     * Read by position in every bind and by getItemCount, so it must not change without notifying
     * the adapter.
     */
    ArrayList<PersonBackup> personBackups;
    Context context;


    public PersonAdapterBackup(ArrayList<PersonBackup> personBackups, Context context) {
        this.personBackups = personBackups;
        this.context = context;
    }

    @NonNull
    @Override
    public PersonBackupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the inflated card to the parent itself.
        View viewBackup = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_person_backup, viewGroup, false);
        return new PersonBackupViewHolder(viewBackup);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonBackupViewHolder personBackupViewHolder, int position) {
        final PersonBackup personBackup = personBackups.get(position);
        // "%s %s" prints "null" for a missing part, so name "A" with a null surname shows "A
        // null".
        personBackupViewHolder.mtvNameSurname.setText(String.format("%s %s", personBackup.getName(), personBackup.getSurname()));
        personBackupViewHolder.mtvBirthday.setText(personBackup.getBirthday());
        // Passing a null phone to setText leaves the field empty. PersonAdapterRestore shows an
        // example phone instead.
        personBackupViewHolder.mtvPhone.setText(personBackup.getPhone());


        // A null photo loads the schemeless Uri "nothing", which fails, so the box account icon
        // stays after the placeholder.
        if (personBackup.getPhoto() == null) {
            Picasso.get().load(Uri.parse("nothing")).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_box_black).into(personBackupViewHolder.mivPhoto);
        } else {
            // The literal "nothing" marks no photo and falls through to the same box-icon fallback
            // at the end.
            if (!personBackup.getPhoto().equals("nothing")) {
                //if photo from content (set from phone gallery)
                if (SpecialMethods.isContentPhotoPath(personBackup.getPhoto())) {
                    // Any exception from parsing, querying or reading the cursor is caught below
                    // and shows the male account icon.
                    try {
                        Uri uri = Uri.parse(personBackup.getPhoto());
                        Log.d("", "URI = " + uri);

                        String imagePath;
                        // Only a content scheme goes through the ContentResolver. Other
                        // content-style strings use their Uri path part directly.
                        if (uri != null && "content".equals(uri.getScheme())) {
                            // The DATA column gives the image file path. finally closes the cursor
                            // even if getString throws on an empty result; a null cursor throws in
                            // moveToFirst and is caught below.
                            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                            try {
                                cursor.moveToFirst();
                                imagePath = cursor.getString(0);
                            } finally {
                                cursor.close();
                            }
                        } else {
                            imagePath = uri.getPath();
                        }
                        // The resolved file loads with the woman icon as its error drawable when
                        // the file cannot be read.
                        Picasso.get().load(new File(imagePath)).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_circle_woman).into(personBackupViewHolder.mivPhoto);
                    } catch (Exception e) {
                        // The failing "nothing" load leaves the male account icon in place.
                        Picasso.get().load(Uri.parse("nothing")).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_circle_male).into(personBackupViewHolder.mivPhoto);
                    }
                } else {
                    //otherwise photo is a file path
                    Picasso.get().load(new File(personBackup.getPhoto())).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_box_black).into(personBackupViewHolder.mivPhoto);
                }
                // On API 23 and above this request replaces the one above for the same ImageView,
                // using the raw stored string as a file path; a content photo keeps the one above.
                if (Build.VERSION.SDK_INT >= 23 && !SpecialMethods.isContentPhotoPath(personBackup.getPhoto())) {
                    // Compared with the earlier file load, only the error drawable changes, so on
                    // these versions a missing file shows the woman icon.
                    try {
                        Picasso.get().load(new File(personBackup.getPhoto())).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_circle_woman).into(personBackupViewHolder.mivPhoto);
                    } catch (Exception e) {
                        // Shows the box account icon through the same failing "nothing" load.
                        Picasso.get().load(Uri.parse("nothing")).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_box_black).into(personBackupViewHolder.mivPhoto);
                    }
                }
            } else {
                // Reached only for the literal "nothing"; it gives the same result as a null
                // photo.
                Picasso.get().load(Uri.parse("nothing")).resize(64, 64).centerCrop().placeholder(R.drawable.ic_file_download_black).error(R.drawable.ic_account_box_black).into(personBackupViewHolder.mivPhoto);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Matches the list read in onBindViewHolder, so positions stay within its range.
        return personBackups.size();
    }


}
