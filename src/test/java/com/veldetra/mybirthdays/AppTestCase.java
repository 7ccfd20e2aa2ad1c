package com.veldetra.mybirthdays;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: Picasso's provider, AsyncTasks that run when settle() says so,
 * and persons stored the way InsertBirthday stores them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Context context;
    private PausedExecutorService executor;

    @Before
    public void setUpApp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Runs the waiting AsyncTasks and the main looper until both are quiet. */
    protected void settle() {
        do {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (executor.hasQueuedTasks());
    }

    /** Stores a person as InsertBirthday does and returns the row ID. */
    protected long addPerson(String name, String surname, String birthday, String phone) {
        ContentValues cv = new ContentValues();
        cv.put(DBPersonBirthday.getColName(), name);
        cv.put(DBPersonBirthday.getColSurname(), surname);
        cv.put(DBPersonBirthday.getColBirthday(), birthday);
        cv.put(DBPersonBirthday.getColGender(), "");
        cv.put(DBPersonBirthday.getColPhone(), phone);
        cv.put(DBPersonBirthday.getColPhoto(), "nothing");
        SQLiteDatabase db = new DBPersonBirthday(context).getWritableDatabase();
        long id = db.insert(DBPersonBirthday.getTablePerson(), null, cv);
        db.close();
        return id;
    }

    /** Asserts that activity started MainActivity, on a cleared task when clearTask, and returns the intent. */
    protected static Intent assertStartedMain(Activity activity, boolean clearTask) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        if (clearTask) {
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            assertEquals(flags, next.getFlags() & flags);
        }
        return next;
    }

    /** A stored birthday "d/m/yyyy" that is days away from today (negative: past), yearsAgo back. */
    protected static String birthdayFromToday(int days, int yearsAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/"
                + (Calendar.getInstance().get(Calendar.YEAR) - yearsAgo);
    }
}
