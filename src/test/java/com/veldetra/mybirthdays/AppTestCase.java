package com.veldetra.mybirthdays;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: Picasso's provider, AsyncTasks that run when settle() says so,
 * persons stored the way InsertBirthday stores them, and gallery photos.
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

    /** A gallery that answers every photo address with the file in its DATA column. */
    public static class GalleryProvider extends ContentProvider {
        static String file;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{file});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Gives person id a gallery photo: a content address with a real picture file behind it. */
    protected void giveGalleryPhoto(long id) throws IOException {
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        Files.copy(Paths.get("src/main/res/drawable/ic_cake_white.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        GalleryProvider.file = photo.getPath();
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
        SQLiteDatabase db = new DBPersonBirthday(context).getWritableDatabase();
        db.execSQL("UPDATE PERSON SET PHOTO = ? WHERE ID = ?", new Object[]{"content://gallery/images/" + id, id});
        db.close();
    }

    /** Waits up to 5 s for Picasso to load a picture into view; returns the kind of drawable shown. */
    protected static String awaitPicture(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && (view.getDrawable() == null
                || !view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        return view.getDrawable().getClass().getSimpleName();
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
