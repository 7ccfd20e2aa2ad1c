/*
 * Screen setup chooses the theme, fills the list from the app's database and stores gdFileManager,
 * which the button's later work depends on. A click sets off a chain of callbacks: clickBackup
 * asks Drive to delete the old backup, and only that delete's success listener calls
 * uploadDataBase. uploadDataBase flushes pending writes, closes the database and uploads the file.
 * Each step reports its result in a long toast, and getPersons is static so other screens can read
 * a downloaded copy the same way.
 */
package com.veldetra.mybirthdays.Activity.Backup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.lanrivio.googledriverest.GDAuthManager;
import com.lanrivio.googledriverest.GDFileManager;
import com.lanrivio.googledriverest.Helper.GDException;
import com.lanrivio.googledriverest.modal.GDDeleteFileResponse;
import com.lanrivio.googledriverest.modal.GDUploadFileResponse;
import com.veldetra.mybirthdays.AbstractPerson.PersonBackup;
import com.veldetra.mybirthdays.Adapters.PersonAdapterBackup;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;
import com.veldetra.mybirthdays.R;
import com.veldetra.mybirthdays.SpecialMethods;

import java.io.File;
import java.util.ArrayList;

/**
 * Signs in to Google Drive, lists the stored persons and puts a copy of the database file on Drive,
 * deleting the previous backup first.
 */
public class BackupActivitySignInGoogle extends AppCompatActivity {
    /**
     * Name of the backup on Drive. RestoreActivity downloads the same name.
     */
    public static final String BACKUP_FILE_NAME = "birthdaydb_backup";

    TextView mtvAccount;
    MaterialButton mbtBackup;
    RecyclerView mRecyclerView;
    GDFileManager gdFileManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views take it; any saved style
        // other than the light text gives the dark theme.
        if (SpecialMethods.getPreferencesStyleMode(this).equals(getResources().getString(R.string.light))) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.DarkThemeActionBar);
        }
        setContentView(R.layout.activity_backup_sign_in_google);
        mtvAccount = findViewById(R.id.tv_account_backup);
        mbtBackup = findViewById(R.id.bt_backup);
        mRecyclerView = findViewById(R.id.recycler_view_backup);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Whatever GDAuthManager.signIn() returns is formatted into the signed_in_as text.
        mtvAccount.setText(getString(R.string.signed_in_as, GDAuthManager.signIn()));
        gdFileManager = new GDFileManager(this);

        DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(this);
        SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getReadableDatabase();
        // The list is read once, at creation, into a full ArrayList, so the database can be closed
        // right after.
        mRecyclerView.setAdapter(new PersonAdapterBackup(getPersons(sqLiteDatabase), this));
        sqLiteDatabase.close();
        dbPersonBirthday.close();

        mbtBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBackup();
            }
        });
    }

    /**
     * Reads every row of the PERSON table of the given database.
     *
     * @param sqLiteDatabase the app's database or a downloaded backup
     * @return the persons, in table order
     */
    public static ArrayList<PersonBackup> getPersons(SQLiteDatabase sqLiteDatabase) {
        ArrayList<PersonBackup> personBackups = new ArrayList<>();
        // With no selection every row is read; the getPos* indexes point into the getItemsDB()
        // projection, so they must follow its column order. An empty table gives an empty list.
        Cursor cursor = sqLiteDatabase.query(DBPersonBirthday.getTablePerson(), DBPersonBirthday.getItemsDB(),
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            personBackups.add(new PersonBackup(cursor.getString(DBPersonBirthday.getPosName()),
                    cursor.getString(DBPersonBirthday.getPosSurname()),
                    cursor.getString(DBPersonBirthday.getPosBirthday()),
                    cursor.getString(DBPersonBirthday.getPosPhone()),
                    cursor.getString(DBPersonBirthday.getPosPhoto())));
        }
        // Only the cursor is closed here; the caller opened the database and closes it.
        cursor.close();
        return personBackups;
    }

    /**
     * Deletes the previous backup on Drive, then uploads the database file.
     */
    private void clickBackup() {
        // If the delete fails, no upload happens and the error is shown, so the earlier backup
        // stays on Drive.
        gdFileManager.deleteFile(BACKUP_FILE_NAME, new GDDeleteFileResponse.OnDeleteFileListener() {
            @Override
            public void onSucess() {
                uploadDataBase();
            }

            @Override
            public void onError(Exception e) {
                showToast(getString(R.string.backup_error, e.getMessage()));
            }
        });
    }

    private void uploadDataBase() {
        DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(this);
        // Android 9 and above may keep the latest writes in the "-wal" file beside the database;
        // the checkpoint writes them into the database file before it is copied.
        Cursor cursor = dbPersonBirthday.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        // rawQuery runs its statement only once the cursor is stepped, so moveToFirst is what
        // makes the checkpoint happen.
        cursor.moveToFirst();
        cursor.close();
        // The helper is closed before the file is handed over, so this screen holds no open
        // connection during the copy.
        dbPersonBirthday.close();
        File dataBaseFile = getDatabasePath(dbPersonBirthday.getDatabaseName());

        // The upload uses the name that was just deleted, so Drive keeps one backup under
        // BACKUP_FILE_NAME.
        gdFileManager.uploadFile(dataBaseFile, BACKUP_FILE_NAME, new GDUploadFileResponse.OnUploadFileCompleteListener() {
            @Override
            public void onSuccess(File response) {
                showToast(getString(R.string.backup_done));
            }

            @Override
            public void onError(GDException error) {
                // Both failure paths use the same backup_error text with the exception's message.
                showToast(getString(R.string.backup_error, error.getMessage()));
            }
        });
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
