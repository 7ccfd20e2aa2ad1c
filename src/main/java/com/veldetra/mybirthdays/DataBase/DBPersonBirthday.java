/*
 * Creates and opens the SQLite database that holds a single PERSON table of birthdays. Its table
 * name, column names and column indexes are published through static getters, so other classes can
 * build queries and read cursors without repeating the strings. Callers pass the column getters as
 * a projection in ID-to-PHOTO order and then read the results by the getPos values. Those indexes
 * are correct only while the projection keeps that order. A change of version drops the table and
 * recreates it empty.
 */
package com.veldetra.mybirthdays.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBPersonBirthday extends SQLiteOpenHelper
{
    /** DataBase constant values */
    private static final String DATA_BASE = "birthdaydb";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and
     * onUpgrade drops and recreates the table without its rows.
     */
    private static final int DATA_BASE_VERSION = 1;
    Context context;

    // Table
    private static final String TABLE_PERSON = "PERSON";

    /**
     * These names are quoted in the CREATE and DROP statements, so they are used exactly as
     * written.
     */
    private static final String COL_ID = "ID";
    private static final String COL_NAME = "NAME";
    private static final String COL_SURNAME = "SURNAME";
    private static final String COL_BIRTHDAY = "BIRTHDAY";
    private static final String COL_GENDER = "GENDER";
    private static final String COL_PHONE = "PHONE";
    private static final String COL_PHOTO = "PHOTO";

    // Position
    private static final int POS_ID = 0;
    private static final int POS_NAME = 1;
    private static final int POS_SURNAME = 2;
    private static final int POS_BIRTHDAY = 3;
    private static final int POS_GENDER = 4;
    private static final int POS_PHONE = 5;
    private static final int POS_PHOTO = 6;

    // Items
    private static final String[] itemsDB = {
            COL_ID,
            COL_NAME,
            COL_SURNAME,
            COL_BIRTHDAY,
            COL_GENDER,
            COL_PHONE,
            COL_PHOTO
    };



    /**
     * The database file is opened lazily by SQLiteOpenHelper on the first getReadableDatabase or
     * getWritableDatabase call, and onCreate runs at that point if the file is new.
     */
    public DBPersonBirthday(Context context)
    {
        super(context, DATA_BASE, null, DATA_BASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Name, surname, birthday and gender are NOT NULL, so an insert without any of them fails,
        // while phone and photo may be null. AUTOINCREMENT stops the ids of deleted rows from
        // being reused.
        String queryCreate = "CREATE TABLE \"" + TABLE_PERSON + "\" (" +
                "\"" + COL_ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "\"" + COL_NAME + "\" TEXT NOT NULL, " +
                "\"" + COL_SURNAME + "\" TEXT NOT NULL, " +
                "\"" + COL_BIRTHDAY + "\" TEXT NOT NULL, " +
                "\"" + COL_GENDER + "\" TEXT NOT NULL, " +
                "\"" + COL_PHONE + "\" TEXT, " +
                "\"" + COL_PHOTO + "\" TEXT)";

        db.execSQL(queryCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // IF EXISTS lets the drop succeed even if the table is missing; onCreate then rebuilds the
        // table with no rows.
        String queryDelete = "DROP TABLE IF EXISTS \"" + TABLE_PERSON + "\"";
        db.execSQL(queryDelete);
        onCreate(db);
    }

    /** Getters */
    public static String[] getItemsDB() {
        // This returns the shared static array itself, so a caller that writes into it changes the
        // projection for every later caller.
        return itemsDB;
    }

    public static String getTablePerson() {
        return TABLE_PERSON;
    }

    public static String getColId() {
        return COL_ID;
    }

    public static String getColName() {
        return COL_NAME;
    }

    public static String getColSurname() {
        return COL_SURNAME;
    }

    public static String getColBirthday() {
        return COL_BIRTHDAY;
    }

    public static String getColGender() {
        return COL_GENDER;
    }

    public static String getColPhone() {
        return COL_PHONE;
    }

    public static String getColPhoto() {
        return COL_PHOTO;
    }

    public static int getPosId() {
        return POS_ID;
    }

    public static int getPosName() {
        return POS_NAME;
    }

    public static int getPosSurname() {
        return POS_SURNAME;
    }

    public static int getPosBirthday() {
        return POS_BIRTHDAY;
    }

    public static int getPosGender() {
        return POS_GENDER;
    }

    public static int getPosPhone() {
        return POS_PHONE;
    }

    public static int getPosPhoto() {
        return POS_PHOTO;
    }
}
