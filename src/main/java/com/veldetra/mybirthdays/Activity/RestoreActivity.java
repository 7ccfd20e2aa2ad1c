/*
 * Adds the persons from the Drive backup to the local database without replacing what is stored.
 * onCreate binds the adapter to an empty list and starts the download at once. The download
 * callback opens the file read-only, appends its persons to that same list and refreshes the
 * adapter. The restore button walks the list as it stands at that moment, so pressing it before
 * the download answers stores nothing and still returns to the main screen.
 */
package com.veldetra.mybirthdays.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.lanrivio.googledriverest.GDFileManager;
import com.lanrivio.googledriverest.Helper.GDException;
import com.lanrivio.googledriverest.modal.GDDownloadFileResponse;
import com.veldetra.mybirthdays.AbstractPerson.PersonBackup;
import com.veldetra.mybirthdays.Activity.Backup.BackupActivitySignInGoogle;
import com.veldetra.mybirthdays.Adapters.PersonAdapterRestore;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;
import com.veldetra.mybirthdays.MainActivity;
import com.veldetra.mybirthdays.R;
import com.veldetra.mybirthdays.SpecialMethods;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads the backup from Google Drive, lists its persons and stores the ones that are not
 * stored yet, with their alarms.
 */
public class RestoreActivity extends AppCompatActivity {
    MaterialButton mbtRestore;
    RecyclerView mRecyclerView;
    /**
     * The adapter holds the same list object as personBackups, so the list must be filled in place
     * and never reassigned.
     */
    PersonAdapterRestore personAdapterRestore;
    /**
     * Empty until the download answers.
     */
    ArrayList<PersonBackup> personBackups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with the light or dark
        // style.
        if (SpecialMethods.getPreferencesStyleMode(this).equals(getResources().getString(R.string.light))) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.DarkThemeActionBar);
        }
        setContentView(R.layout.activity_restore);
        mbtRestore = findViewById(R.id.bt_restore);
        mRecyclerView = findViewById(R.id.recycler_view_restore);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        personAdapterRestore = new PersonAdapterRestore(personBackups, this);
        mRecyclerView.setAdapter(personAdapterRestore);

        mbtRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRestore();
            }
        });

        // Each onCreate starts its own download.
        new GDFileManager(this).downloadFile(BackupActivitySignInGoogle.BACKUP_FILE_NAME,
                new GDDownloadFileResponse.OnDownloadFileCompleteListener() {
                    @Override
                    public void onSuccess(File response) {
                        // getPersons reads the file through DBPersonBirthday's table and column
                        // positions, so the backup must have the same PERSON layout.
                        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(response.getPath(), null,
                                SQLiteDatabase.OPEN_READONLY);
                        // addAll keeps the list object that the adapter shares.
                        personBackups.addAll(BackupActivitySignInGoogle.getPersons(sqLiteDatabase));
                        sqLiteDatabase.close();
                        personAdapterRestore.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(GDException error) {
                        // After an error the list stays empty, so restoring stores nothing.
                        Toast.makeText(RestoreActivity.this, getString(R.string.restore_error, error.getMessage()),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Stores every listed person whose name and surname are not stored yet, the way InsertBirthday
     * does, sets their alarms and goes back to the list.
     */
    private void clickRestore() {
        DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(this);
        SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getWritableDatabase();
        for (PersonBackup personBackup : personBackups) {
            String name = personBackup.getName();
            String surname = personBackup.getSurname();
            // The match ignores case. For example, a backup "Ana Ruiz" when "ana ruiz" is stored
            // gets a nonzero ID and is skipped, so its backup birthday and photo are not applied.
            if (SpecialMethods.getIDPersonBirthday(this, name, surname) == 0) {
                ContentValues cv = new ContentValues();
                cv.put(DBPersonBirthday.getColName(), name);
                cv.put(DBPersonBirthday.getColSurname(), surname);
                cv.put(DBPersonBirthday.getColBirthday(), personBackup.getBirthday());
                // PersonBackup carries no gender, so restored persons get an empty one.
                cv.put(DBPersonBirthday.getColGender(), "");
                cv.put(DBPersonBirthday.getColPhone(), personBackup.getPhone());
                cv.put(DBPersonBirthday.getColPhoto(), personBackup.getPhoto());
                // The name column is the null-column hack, which applies only if cv were empty.
                sqLiteDatabase.insert(DBPersonBirthday.getTablePerson(), DBPersonBirthday.getColName(), cv);
                // Alarms are set only for the persons inserted here. Skipped persons keep their
                // current alarms.
                SpecialMethods.setAlarms(this, name, surname, personBackup.getBirthday());
            }
        }
        sqLiteDatabase.close();
        dbPersonBirthday.close();

        Intent mainActivity = new Intent(this, MainActivity.class);
        // Clearing the task removes this activity from the back stack, as UpdateBirthday does.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The main screen starts even when no person was inserted.
        startActivity(mainActivity);
    }
}
