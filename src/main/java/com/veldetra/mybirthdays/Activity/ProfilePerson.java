/*
 * Shows the profile of one saved person. onCreate reads the full name from the launching intent,
 * and setProfilePerson looks up the matching row and fills the birthday, phone, age, photo and
 * message fields. Those fields are then written into the views, and inputPhotoInImageView loads
 * the picture with Picasso. Buttons open the update or celebration screens, or place a call once
 * Dexter has the CALL_PHONE permission. After a confirmation, a button deletes the person and
 * their alarms and restarts the main screen. The fields must be filled before any view reads them,
 * so setProfilePerson runs first inside the try in onCreate.
 */
package com.veldetra.mybirthdays.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;
import com.veldetra.mybirthdays.MainActivity;
import com.veldetra.mybirthdays.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import static com.veldetra.mybirthdays.SpecialMethods.deleteAlarms;
import static com.veldetra.mybirthdays.SpecialMethods.formatBirthdate;
import static com.veldetra.mybirthdays.SpecialMethods.getAge;
import static com.veldetra.mybirthdays.SpecialMethods.getNameFromComplete;
import static com.veldetra.mybirthdays.SpecialMethods.getPreferencesStyleMode;
import static com.veldetra.mybirthdays.SpecialMethods.getSurNameFromComplete;
import static com.veldetra.mybirthdays.SpecialMethods.isContentPhotoPath;
import static com.veldetra.mybirthdays.SpecialMethods.yearsWillFulFill;

public class ProfilePerson extends AppCompatActivity {
    private static final String TAG = "Activity.ProfilePerson";

    TextView mtvToolbarTile;
    TextView mtvNameSurname;
    TextView mtvAgeActually;
    TextView mtvBirthday;
    TextView mtvPhoneNumber;
    TextView mtvYearsWillTurns;
    CircleImageView mCivPhoto;
    ImageButton mibToolbarClose;
    MaterialButton mbtWishNow;
    private AdView adViewProfilePerson;

    /**
     * Filled only by setProfilePerson through the setters below. If no database row matches the
     * name, they stay null.
     */
    String nameSurname;
    String age;
    String birthday;
    String phoneNumber;
    String photo;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView so the layout inflates with it. The
        // same type string later chooses PrimaryText or TextIcons for the labels.
        String type = getPreferencesStyleMode(this);
        if(type.equals(getResources().getString(R.string.light))){
            setTheme(R.style.AppThemeNoActionBar);
        }else{
            setTheme(R.style.DarkThemeNoActionBar);
        }
        setContentView(R.layout.activity_profile_person);

        mtvToolbarTile = findViewById(R.id.tv_toolbar_title);
        mtvToolbarTile.setText(R.string.birthday);
        mtvNameSurname = findViewById(R.id.tv_name_surname);
        mtvAgeActually = findViewById(R.id.tv_age);
        mtvBirthday = findViewById(R.id.tv_birthday);
        mtvPhoneNumber = findViewById(R.id.tv_phone_number);
        mtvYearsWillTurns = findViewById(R.id.tv_will_ful_fill);
        if(type.equals(getResources().getString(R.string.light))){
            mtvNameSurname.setTextColor(getResources().getColor(R.color.PrimaryText));
            mtvAgeActually.setTextColor(getResources().getColor(R.color.PrimaryText));
            mtvBirthday.setTextColor(getResources().getColor(R.color.PrimaryText));
            mtvPhoneNumber.setTextColor(getResources().getColor(R.color.PrimaryText));
            mtvYearsWillTurns.setTextColor(getResources().getColor(R.color.PrimaryText));
        }else{
            mtvNameSurname.setTextColor(getResources().getColor(R.color.TextIcons));
            mtvAgeActually.setTextColor(getResources().getColor(R.color.TextIcons));
            mtvBirthday.setTextColor(getResources().getColor(R.color.TextIcons));
            mtvPhoneNumber.setTextColor(getResources().getColor(R.color.TextIcons));
            mtvYearsWillTurns.setTextColor(getResources().getColor(R.color.TextIcons));
        }
        mCivPhoto = findViewById(R.id.iv_photo);
        mibToolbarClose = findViewById(R.id.ib_toolbar_close);
        mbtWishNow = findViewById(R.id.bt_wish_now);

        // The extra holds name and surname separated by a space, which is the form
        // setProfilePerson splits on.
        nameSurname = getIntent().getStringExtra(getResources().getString(R.string.name));

        // A NullPointerException here sends the user back to MainActivity and finishes this
        // screen. For example, a missing extra leaves nameSurname null, so the split in
        // setProfilePerson throws. The click listeners below are still registered in that case,
        // because onCreate carries on after finish.
        try{
            setProfilePerson();
            mtvNameSurname.setText(nameSurname.replace("_", " "));
            // By this point age may already be one less than getAge returned, because
            // setProfilePerson lowers it when the message counts days.
            mtvAgeActually.setText(String.format("%s %s", this.age, getResources().getString(R.string.years_old)));
            Log.d(TAG, "onCreate: "+ birthday);
            mtvBirthday.setText(formatBirthdate(ProfilePerson.this, birthday));
            mtvPhoneNumber.setText(phoneNumber);
            mtvYearsWillTurns.setText(message);

            inputPhotoInImageView();
        }catch (NullPointerException ex){
            Log.e(TAG, "onCreate: ", ex);
            Intent inMainActivity = new Intent(ProfilePerson.this, MainActivity.class);
            startActivity(inMainActivity);
            finish();
        }

        findViewById(R.id.ib_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inUpdateBirthday = new Intent(ProfilePerson.this, UpdateBirthday.class);
                inUpdateBirthday.putExtra("name", nameSurname);
                // This passes the formatted text shown on screen, not the raw stored birthday
                // string.
                inUpdateBirthday.putExtra("birthday", mtvBirthday.getText().toString());
                startActivity(inUpdateBirthday);
            }
        });

        // The wish button and the send-message button below both open CelebrationBirthday with the
        // same name extra.
        mbtWishNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inCelebration = new Intent(ProfilePerson.this, CelebrationBirthday.class);
                inCelebration.putExtra(getResources().getString(R.string.name), nameSurname);
                startActivity(inCelebration);
            }
        });

        mibToolbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ProfilePerson.this.finish();
            }
        });

        findViewById(R.id.ib_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inCelebration = new Intent(ProfilePerson.this, CelebrationBirthday.class);
                inCelebration.putExtra(getResources().getString(R.string.name), nameSurname);
                startActivity(inCelebration);
            }
        });

        findViewById(R.id.ib_call_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhoneAction();
            }
        });

        // Deletion happens only through the dialog's OK button. Cancel just dismisses the dialog
        // and leaves the person stored.
        findViewById(R.id.ib_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ProfilePerson.this)
                        .setTitle(getString(R.string.delete_person))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePerson(ProfilePerson.this, nameSurname);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // The banner ad is requested after all listeners are set, so the screen works the same
        // whether or not the ad loads.
        adViewProfilePerson = findViewById(R.id.ad_view_profile_person);
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewProfilePerson.loadAd(adRequest);
    }

    /**
     * Finds the person's row by comparing name and surname without regard to case, cancels the
     * alarms tied to that birthday, then deletes the row by its ID. Each matching row has its
     * alarms removed, but idOfDb keeps only the last match's ID, so only that row is deleted. If
     * nothing matches, idOfDb stays 0 and the delete is run with "0" as the ID.
     */
    private void deletePerson(Context context, String nameSurname){
        DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(context);
        SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getReadableDatabase();
        int idOfDb = 0;
        if(sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            // Every row is read unfiltered, and the match is made in Java so equalsIgnoreCase can
            // be used.
            Cursor cursor = sqLiteDatabase.query(DBPersonBirthday.getTablePerson(), DBPersonBirthday.getItemsDB(), null, null, null, null, null, null);
            String name = getNameFromComplete(nameSurname);
            String surname = getSurNameFromComplete(nameSurname);

            while (cursor.moveToNext()) {
                if (name.equalsIgnoreCase(cursor.getString(DBPersonBirthday.getPosName()))) {
                    if (surname.equalsIgnoreCase(cursor.getString(DBPersonBirthday.getPosSurname()))) {
                        idOfDb = cursor.getInt(DBPersonBirthday.getPosId());
                        deleteAlarms(context, name, surname, cursor.getString(DBPersonBirthday.getPosBirthday()));
                    }
                }
            }
            cursor.close();
            // The read handle is closed before getWritableDatabase opens the second handle used
            // for the delete.
            sqLiteDatabase.close();
        }


        SQLiteDatabase sqLiteDatabase1 = dbPersonBirthday.getWritableDatabase();
        // The ID is bound as text to the ID placeholder. For example, id 7 becomes the argument
        // "7".
        sqLiteDatabase1.delete(DBPersonBirthday.getTablePerson(), "ID=?", new String[]{idOfDb + ""});
        sqLiteDatabase1.close();
        dbPersonBirthday.close();

        Toast.makeText(context, getResources().getString(R.string.you_erased)+ " " + nameSurname, Toast.LENGTH_SHORT).show();

        Intent inMainActivity = new Intent(ProfilePerson.this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the back stack, so Back cannot return to the
        // deleted person's profile. MainActivity starts fresh and can show the updated list.
        inMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity(inMainActivity);
        ProfilePerson.this.finish();
    }

    /**
     * Builds an ACTION_CALL intent from the number shown in the view, using a fixed fallback
     * number when the text is empty. Dexter then asks for CALL_PHONE, and the call starts only
     * from the granted callback.
     */
    private void callPhoneAction(){
        final Intent intent = new Intent(Intent.ACTION_CALL);
        final String phoneNumberLocal = mtvPhoneNumber.getText().toString();
        if(!phoneNumberLocal.equals("")){
            intent.setData(Uri.parse("tel:" + phoneNumberLocal));
        }else{
            intent.setData(Uri.parse("tel:000000000"));
        }
        Dexter.withActivity(this).withPermission(Manifest.permission.CALL_PHONE).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // The permission is checked again right before the call, because an ACTION_CALL
                // intent started without CALL_PHONE throws a SecurityException.
                if (ActivityCompat.checkSelfPermission(ProfilePerson.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ProfilePerson.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    startActivity(intent);
                }
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // Only a permanent denial shows a toast. A normal denial returns silently, so the
                // user can press the button again to be asked again.
                if(response.isPermanentlyDenied()){
                    Toast.makeText(ProfilePerson.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continuing the token lets the system permission dialog appear again without
                // showing a custom rationale first.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Picks the image source from the photo field. A null photo or the marker "nothing" loads a
     * Uri that names no image, so the placeholder and error drawables decide what appears. A
     * content path is first resolved to a file path, and any other value is loaded as a file path.
     * Every branch crops to 64 by 64 pixels.
     */
    private void inputPhotoInImageView(){
        if(photo == null){
            Picasso.get().load(Uri.parse("nothing"))
                    .resize(64,64)
                    .centerCrop()
                    .placeholder( R.drawable.ic_file_download_black)
                    .error(R.drawable.ic_account_box_black)
                    .into(mCivPhoto);
        }else{
            if(!photo.equals("nothing")){
                // For a content Uri such as a MediaStore image entry, the DATA column of its first
                // row gives the file path that Picasso loads.
                if(isContentPhotoPath(photo)){
                    String realPath;
                    try {
                        Uri uriOfPhotoPath = Uri.parse(photo);
                        Log.d("", "URI = " + uriOfPhotoPath);
                        // Uris that are not content Uris skip the query and use their path part as
                        // the file path.
                        if (uriOfPhotoPath != null && "content".equals(uriOfPhotoPath.getScheme())) {
                            Cursor cursor = this.getContentResolver().query(uriOfPhotoPath, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
                            // The finally block closes the cursor even when moveToFirst or
                            // getString throws. A null cursor or an empty result raises an
                            // exception that the outer catch turns into the male-icon fallback.
                            try {
                                cursor.moveToFirst();
                                realPath = cursor.getString(0);
                            } finally {
                                cursor.close();
                            }
                        } else {
                            realPath = uriOfPhotoPath.getPath();
                        }
                        Picasso.get().load(new File(realPath))
                                .resize(64,64)
                                .centerCrop()
                                .placeholder( R.drawable.ic_file_download_black)
                                .error(R.drawable.ic_account_circle_woman)
                                .into(mCivPhoto);
                    }catch (Exception e){
                        Picasso.get().load(Uri.parse("nothing"))
                                .resize(64,64)
                                .centerCrop()
                                .placeholder( R.drawable.ic_file_download_black)
                                .error(R.drawable.ic_account_circle_male)
                                .into(mCivPhoto);
                    }

                }else{
                    // The stored value is used directly as a file-system path.
                    Picasso.get().load(new File(photo))
                            .resize(64,64)
                            .centerCrop()
                            .placeholder( R.drawable.ic_file_download_black)
                            .error(R.drawable.ic_account_box_black)
                            .into(mCivPhoto);
                }
            }else{
            Picasso.get().load(Uri.parse("nothing"))
                        .resize(64,64)
                        .centerCrop()
                        .placeholder( R.drawable.ic_file_download_black)
                        .error(R.drawable.ic_account_box_black)
                        .into(mCivPhoto);
            }
        }
    }

    /**
     * Splits the full name at spaces and takes the first two pieces. For example, "Ana Lopez"
     * gives name "Ana" and surname "Lopez", while "Ana Maria Lopez" gives surname "Maria". Rows
     * are matched case-sensitively, unlike in deletePerson. If several rows match, the last one
     * read overwrites the fields.
     */
    private void setProfilePerson(){
        DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(this);
        SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getReadableDatabase();
        String name = nameSurname.split(" ")[0];
        String surname = nameSurname.split(" ")[1];

        if(sqLiteDatabase != null && sqLiteDatabase.isOpen()){
            // The cursor is read with the DBPersonBirthday getPos indexes, so the column order in
            // this projection has to agree with those positions.
            String[] ITEMS_DB = new String[]{
                    DBPersonBirthday.getColId(),
                    DBPersonBirthday.getColName(),
                    DBPersonBirthday.getColSurname(),
                    DBPersonBirthday.getColBirthday(),
                    DBPersonBirthday.getColGender(),
                    DBPersonBirthday.getColPhone(),
                    DBPersonBirthday.getColPhoto(),
            };

            Cursor cursor = sqLiteDatabase.query(DBPersonBirthday.getTablePerson(), ITEMS_DB, null, null, null, null, null, null);
            while(cursor.moveToNext()){
                if(name.equals(cursor.getString(DBPersonBirthday.getPosName()))){
                    if(surname.equals(cursor.getString(DBPersonBirthday.getPosSurname()))){
                        setBirthday(cursor.getString(DBPersonBirthday.getPosBirthday()));
                        Log.d(TAG, "setProfilePerson: "+ birthday);
                        setPhoneNumber(cursor.getString(DBPersonBirthday.getPosPhone()));
                        // Age is first stored as the full getAge value and may be replaced just
                        // below. It is kept as a String because it is formatted straight into the
                        // label.
                        setAge(Integer.toString(getAge(birthday)));
                        Log.d(TAG, "setProfilePerson: "+ age);
                        setPhoto(cursor.getString(DBPersonBirthday.getPosPhoto()));
                        setMessage(yearsWillFulFill(this, birthday));
                        // This check reads message, so setMessage must run before it. The days
                        // word is taken from resources, which makes the check follow the current
                        // language.
                        if (message.contains(getResources().getString(R.string.days))) {
                            String ageMinusOne = Integer.toString(getAge(birthday) - 1);//Restamos un 1 a la actual porque le falta un poco mas del dia para cumplir los
                            setAge(ageMinusOne);//años actuales. Si falta 1 semana para cumplir los 20, entonces hay que poner 19.
                        }
                    }
                }
            }
            // Everything is closed inside the isOpen branch. When the database did not open,
            // nothing is queried and the fields keep their previous values.
            cursor.close();
            sqLiteDatabase.close();
            dbPersonBirthday.close();
        }
    }

    /**
     * These are plain assignments used by setProfilePerson. They do no validation, so null from
     * the cursor passes straight into the fields.
     */
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public void setAge(String age) { this.age = age; }
    public void setPhoto(String photo) { this.photo = photo; }
    public void setMessage(String message) { this.message = message; }

}
