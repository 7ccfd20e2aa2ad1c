/*
 * Re-registers birthday alarms after the device finishes booting. onReceive checks for the
 * boot-completed action and passes the Context to an AsyncTask. In the background, that task reads
 * every row of the person table through DBPersonBirthday and calls SpecialMethods.setAlarms with
 * each person's name, surname and birthday. The rows are read by index, which depends on the
 * projection listing the columns in the same order as DBPersonBirthday's position constants.
 */
package com.veldetra.mybirthdays.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;
import com.veldetra.mybirthdays.SpecialMethods;

/**
 * Vuelve a programar las alarmas de todas las personas al terminar el BOOT.
 */

public class AlarmBootReceiver extends BroadcastReceiver
{
    private static final String TAG = "AlarmBootReceiver";


    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // Only the boot-completed action leads to rescheduling; any other action delivered here is
        // ignored.
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            Log.d(TAG, "onReceive: BOOT COMPLETE");
            setAgainAlarms(context);
        }
    }

    /**
     * The database scan runs on an AsyncTask worker instead of in onReceive, which runs on the
     * main thread.
     */
    private void setAgainAlarms(Context context)
    {
        TaskRestartAlarms taskRestartAlarms = new TaskRestartAlarms();
        taskRestartAlarms.execute(context);
    }


    /**
     * The single Context parameter is used both to open the database and to schedule each person's
     * alarms.
     */
    private class TaskRestartAlarms extends AsyncTask<Context, Void, Void>
    {
        @Override
        protected Void doInBackground(Context... contexts)
        {
            DBPersonBirthday bd = new DBPersonBirthday(contexts[0]);
            SQLiteDatabase db = bd.getReadableDatabase();

            // If the database cannot be opened, no alarms are set and the task still returns
            // normally.
            if (db != null && db.isOpen())
            {
                // This order must match the POS_ constants in DBPersonBirthday, because the loop
                // reads columns by index; for example, BIRTHDAY is fourth here and is read at
                // index 3.
                String[] itemsDB = {
                        DBPersonBirthday.getColId(),
                        DBPersonBirthday.getColName(),
                        DBPersonBirthday.getColSurname(),
                        DBPersonBirthday.getColBirthday(),
                        DBPersonBirthday.getColGender(),
                        DBPersonBirthday.getColPhone(),
                        DBPersonBirthday.getColPhoto(),
                };
                // With no selection, grouping, ordering or limit, the query returns every person
                // row in whatever order SQLite yields.
                Cursor cursor = db.query(
                        DBPersonBirthday.getTablePerson(), // Tabla
                        itemsDB,
                        null, // WHERE
                        null, // WHERE args
                        null, // groupBy
                        null, // having
                        null, // orderBy
                        null // limitBy, don't show limit in the end of sql
                );

                // Only name, surname and birthday reach setAlarms; id, gender, phone and photo are
                // read just for logging. An empty table skips the loop and schedules nothing.
                while(cursor.moveToNext())
                {
                    Log.d(TAG, cursor.getInt(DBPersonBirthday.getPosId()) + "");
                    Log.d(TAG, cursor.getString(DBPersonBirthday.getPosName()));
                    Log.d(TAG, cursor.getString(DBPersonBirthday.getPosSurname()));
                    Log.d(TAG, cursor.getString(DBPersonBirthday.getPosBirthday()));
                    Log.d(TAG, cursor.getString(DBPersonBirthday.getPosGender()));
                    Log.d(TAG, cursor.getString(DBPersonBirthday.getPosPhone()) + "");
                    Log.d(TAG, cursor.getString(DBPersonBirthday.getPosPhoto()) + "");

                    SpecialMethods.setAlarms(
                            contexts[0],
                            cursor.getString(DBPersonBirthday.getPosName()),
                            cursor.getString(DBPersonBirthday.getPosSurname()),
                            cursor.getString(DBPersonBirthday.getPosBirthday())
                    );
                }

                // The cursor is closed first, then the database, then the helper that opened it.
                cursor.close();
                db.close();
                bd.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            Log.d(TAG, "onPostExecute: Result OK");

            super.onPostExecute(aVoid);
        }
    }


}
