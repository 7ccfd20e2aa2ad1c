/*
 * Collects one person's name, surname, phone, birth date and optional photo and stores them as a
 * single row in the person table, then schedules that person's birthday alarms. onCreate applies
 * the saved theme, binds the views, sets the default date to today's day and month with the year
 * 1900, shows first-use tips and starts loading an interstitial ad. Photo and contact choices go
 * out through startActivityForResult and come back in onActivityResult, which writes the shared
 * fields pathPhoto and the phone text. clickSavePerson then validates the fields, rejects a
 * duplicate name and surname, resolves the photo path, inserts the row, sets the alarms, tries the
 * ad and finishes.
 */
package com.veldetra.mybirthdays.Activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.veldetra.mybirthdays.Activity.dexter.DexterFactory;
import com.veldetra.mybirthdays.Activity.dexter.DexterProduct;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;
import com.veldetra.mybirthdays.MainActivity;
import com.veldetra.mybirthdays.Objects.ImageRealPathClass;
import com.veldetra.mybirthdays.R;
import com.veldetra.mybirthdays.SpecialMethods;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import net.frederico.showtipsview.ShowTipsBuilder;
import net.frederico.showtipsview.ShowTipsViewInterface;

/**
 * clickGetPhoto and clickSavePerson take a View parameter and are not bound in onCreate; the View
 * parameter matches the signature used by layout onClick bindings.
 */
public class InsertBirthday extends AppCompatActivity {
    private static final String TAG = "InsertBirthday";
    private static final String ID_BLOCK_ADS_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";
    //ID´s PICKER IMAGE
    private static final int REQUEST_ID_CAMERA = 100;
    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them to decide
     * how to read the returned Intent, so each must stay distinct.
     */
    private static final int REQUEST_ID_GALLERY = 200;
    private static final int REQUEST_ID_PHONE_CONTACTS = 300;

    //VARIABLES
    ImageView mivPhoto;
    ImageView mivSelectedPhoto;
    TextInputEditText metName, metSurname, metPhone;
    MaterialButton mbtMaterialDateBirthday, mbtMaterialGetNumber;
    Button mbtSave, mbtCancel;

    /**
     * Birth date kept as "day/month/year" with a 1-based month and no zero padding, e.g.
     * "5/3/1999"; clickSavePerson stores it as is and passes it to SpecialMethods.setAlarms.
     */
    String dateSelected;
    /**
     * Captured once in onCreate; it supplies the default day and month and, in
     * clickBirthDateMaterial, the latest date the picker allows.
     */
    Calendar calendar;
    /**
     * Null until a photo is chosen; the camera branch stores a file path and the gallery branch
     * stores a content URI string, and clickSavePerson turns null into R.string.nothing and
     * content URIs into a path.
     */
    String pathPhoto;
    /**
     * Created and loaded in onCreate, shown after a save by methodsAdsInterstitial only if loading
     * has finished.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * CONTEXT     *
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String styleApp = SpecialMethods.getPreferencesStyleMode(this);
        // The theme is set before setContentView so the inflated views take it; any stored value
        // other than the light string selects the dark theme.
        if (styleApp.equals(getResources().getString(R.string.light))) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.DarkThemeActionBar);
        }
        setContentView(R.layout.activity_insert_birthday);
        context = this;
        //VARIABLES
        calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the +1; on 14 July this yields "14/7/1900", with the
        // year fixed at 1900 until a date is picked.
        dateSelected = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/1900";
        // Null here is what clickSavePerson checks to store the no-photo value.
        pathPhoto = null;
        //VIEWS
        mivPhoto = findViewById(R.id.iv_photo);
        mivSelectedPhoto = findViewById(R.id.iv_select_photo);
        metName = findViewById(R.id.et_name);
        metSurname = findViewById(R.id.et_surname);
        metPhone = findViewById(R.id.et_phone);
        mbtMaterialDateBirthday = findViewById(R.id.bt_material_birth_date);
        mbtMaterialGetNumber = findViewById(R.id.bt_material_get_number);
        mbtSave = findViewById(R.id.bt_save);
        mbtCancel = findViewById(R.id.bt_cancel);

        //CLICK´s
        mbtMaterialDateBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBirthDateMaterial();
            }
        });
        mbtMaterialGetNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContactNumber();
            }
        });
        mbtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //STYLE BUTTONS
        if (styleApp.equals(getResources().getString(R.string.light))) {
            mbtMaterialDateBirthday.setTextColor(getResources().getColor(R.color.colorPrimary));
            mbtMaterialGetNumber.setTextColor(getResources().getColor(R.color.colorPrimary));
            mbtSave.setTextColor(getResources().getColor(R.color.colorPrimary));
            mbtCancel.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mbtMaterialDateBirthday.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
            mbtMaterialGetNumber.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
            mbtSave.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
            mbtCancel.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
        }

        // Runs before the user has typed anything, so the name and surname compared are empty
        // strings; the result is not used here, and a dialog appears only if a stored row has an
        // empty name and surname.
        checkIfExistsSamePerson();
        //SETUP
        mbtMaterialDateBirthday.setText(SpecialMethods.formatBirthdate(this, dateSelected));
        showTipsFirstUseApp();

        //AD´s
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ID_BLOCK_ADS_INTERSTITIAL);
        // Loading starts now so the ad may be ready when the user saves; no listener is attached
        // until methodsAdsInterstitial runs.
        AdRequest adRequest = new AdRequest.Builder().build();
        //start call
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * This method does get the data's phone in agenda
     */
    private void getContactNumber() {
        // Picking from the Phone content URI returns one phone-number row rather than a whole
        // contact, which onActivityResult reads under REQUEST_ID_PHONE_CONTACTS.
        Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(pickContact, REQUEST_ID_PHONE_CONTACTS);
    }


    /**
     * Show the user what are the operations button
     */
    private void showTipsFirstUseApp() {
        //SHARED PREFERENCES
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as 0, so a fresh install shows the tips.
        int valInt = preferences.getInt("first_start_app", 0);
        final int KEY_NOT_FIRST_USE = 2;
        // Tips are shown only while the stored value is 0 or 1
        if (valInt == 1 || valInt == 0) {
            // The first tip points at the photo control; its "got it" callback builds and shows
            // the second tip, so the two appear in sequence with 500 ms and 250 ms delays.
            ShowTipsBuilder tip1 = new ShowTipsBuilder(this)
                    .setTarget(mivSelectedPhoto)
                    .setTitle(getResources().getString(R.string.tip_title_photo_button))
                    .setDelay(500)
                    .setButtonText(getResources().getString(R.string.tip_button_go_it))
                    .setButtonBackground(getResources().getDrawable(R.color.colorMyBlack))
                    .setCallback(new ShowTipsViewInterface() {
                        @Override
                        public void gotItClicked() {
                            ShowTipsBuilder tip2 = new ShowTipsBuilder(InsertBirthday.this)
                                    .setTarget(mbtMaterialDateBirthday)
                                    .setTitle(getResources().getString(R.string.tip_title_birthday_button))
                                    .setDelay(250)
                                    .setButtonText(getResources().getString(R.string.tip_button_go_it))
                                    .setButtonBackground(getResources().getDrawable(R.color.colorMyBlack))
                                    .setCallback(new ShowTipsViewInterface() {
                                        @Override
                                        public void gotItClicked() {
                                            // Only the second tip's "got it" stores
                                            // KEY_NOT_FIRST_USE, so leaving after the first tip
                                            // shows both tips again on the next visit; apply
                                            // writes in the background.
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putInt("first_start_app", KEY_NOT_FIRST_USE);
                                            editor.apply();
                                        }
                                    })
                                    .build();
                            tip2.show(InsertBirthday.this);
                        }
                    })
                    .build();
            tip1.show(this);
        }
    }

    /**
     * Test if user has entered all the informs
     *
     * @return true or false
     */
    private boolean isEmptyEditText() {
        // Fields are checked in the order name, surname, phone and the method stops at the first
        // empty one, so only that field gets an error; text made only of spaces counts as filled
        // because nothing is trimmed.
        if (metName.getText().toString().equals("")) {
            metName.setError(getResources().getString(R.string.fields_empty));
            return true;
        }
        if (metSurname.getText().toString().equals("")) {
            metSurname.setError(getResources().getString(R.string.fields_empty));
            return true;
        }
        if (metPhone.getText().toString().equals("")) {
            metPhone.setError(getResources().getString(R.string.fields_empty));
            return true;
        }
        return false;
    }

    /**
     * This method does equals some person saved in data base
     *
     * @return true is equals, else false
     */
    private boolean checkIfExistsSamePerson() {
        // Reads every row of the person table and compares in Java rather than with a selection
        // clause.
        DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(context);
        SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getReadableDatabase();

        // Spaces become underscores to match the stored form written by clickSavePerson, e.g. "Ana
        // Maria" becomes "Ana_Maria".
        String nameEntered = metName.getText().toString().replace(" ", "_");
        String surnameEntered = metSurname.getText().toString().replace(" ", "_");

        //Cursor
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            String[] columns = {
                    DBPersonBirthday.getColId(),
                    DBPersonBirthday.getColName(),
                    DBPersonBirthday.getColSurname(),
                    DBPersonBirthday.getColBirthday(),
                    DBPersonBirthday.getColGender(),
                    DBPersonBirthday.getColPhone(),
                    DBPersonBirthday.getColPhoto()};
            Cursor cursor = sqLiteDatabase.query(
                    DBPersonBirthday.getTablePerson(),
                    columns,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    // Only name and surname are compared, ignoring case; birthday and phone are
                    // not, so the same name with a different date still counts as a duplicate.
                    if (nameEntered.equalsIgnoreCase(cursor.getString(DBPersonBirthday.getPosName())) && surnameEntered.equalsIgnoreCase(cursor.getString(DBPersonBirthday.getPosSurname()))) {
                        new AlertDialog.Builder(context)
                                .setMessage(getString(R.string.same_person_error))
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        // This early return skips the cleanup after the loop, so it closes the
                        // cursor, database and helper itself before reporting a match.
                        cursor.close();
                        sqLiteDatabase.close();
                        dbPersonBirthday.close();
                        return true;
                    } else {
                        // Rows that do not match are logged column by column for debugging.
                        Log.d(TAG, "" + cursor.getInt(DBPersonBirthday.getPosId()));
                        Log.d(TAG, cursor.getString(DBPersonBirthday.getPosName()));
                        Log.d(TAG, cursor.getString(DBPersonBirthday.getPosSurname()));
                        Log.d(TAG, cursor.getString(DBPersonBirthday.getPosBirthday()));
                        Log.d(TAG, cursor.getString(DBPersonBirthday.getPosGender()));
                        Log.d(TAG, cursor.getString(DBPersonBirthday.getPosPhone()) + "");
                    }
                }
            }
            // Reached when no row matched or the table is empty; the helper is closed on this path
            // even if the database could not be opened.
            cursor.close();
            sqLiteDatabase.close();
        }
        dbPersonBirthday.close();
        return false;
    }

    /**
     * Manage the phote button
     *
     * @param selectedOption Selected options
     */
    private void optionsPhoto(int selectedOption) {
        // DexterFactory builds the permission request: option 0 passes a single-permission
        // listener for the camera, option 1 passes a multiple-permission listener for the storage
        // pair; the unused listener slot is null.
        DexterProduct dexterProduct = null;
        DexterFactory dexterFactory = new DexterFactory();
        switch (selectedOption) {
            case 0: //CAM
                // The camera intent is started only after the permission is granted; a denial does
                // nothing visible.
                dexterProduct = dexterFactory.getDexter(this, new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, REQUEST_ID_CAMERA);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continuing the token lets the system permission prompt appear without
                        // showing any rationale screen first.
                        permissionToken.continuePermissionRequest();
                    }
                }, null, Manifest.permission.CAMERA);
                break;
            case 1: //GALLERY
                dexterProduct = dexterFactory.getDexter(this, null, new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Both storage permissions must be granted; a partial grant leaves the
                        // gallery unopened.
                        if (report.areAllPermissionsGranted()) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_image)), REQUEST_ID_GALLERY);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }
        dexterProduct.check();
    }

    /**
     * Get the uri with convert the bitmap
     *
     * @param context arg 01
     * @param bitmap  arg 02
     * @return result of convert
     */
    public Uri getImageUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // MediaStore.insertImage stores the bitmap in the shared image collection with the title
        // "Title" and returns its content URI as a string, which is parsed into a Uri for
        // getRealPathFromURI.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Convert a Uri to real path
     *
     * @param contentUri uri to convert
     * @return path converted
     */
    public String getRealPathFromURI(Uri contentUri) {
        // Returns an empty string when the resolver or the cursor is null; otherwise reads the
        // first row's DATA column, the file path behind the URI.
        if (getContentResolver() == null) {
            return "";
        }
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return "";
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Manage the buttons to open the choice image, if it is from camera or gallery
     *
     * @param vw action
     */
    public void clickGetPhoto(View vw) {
        // The chosen index goes straight to optionsPhoto, so the order of R.array.get_image_array
        // must keep camera at 0 and gallery at 1; index 2 starts out checked.
        final String[] imageOptions = getResources().getStringArray(R.array.get_image_array);
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.choice_photo))
                .setSingleChoiceItems(imageOptions, 2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        optionsPhoto(which);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Manage the click button to get the to birthdate of person
     */
    public void clickBirthDateMaterial() {
        // Today's date becomes the upper end of the picker range with no lower end, so future
        // birth dates cannot be picked.
        MonthAdapter.CalendarDay calendarDay = new MonthAdapter.CalendarDay();
        calendarDay.setDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is 0-based, so picking 5 March 1999 arrives as monthOfYear 2
                        // and becomes "5/3/1999"; the button label is refreshed from the new
                        // string.
                        dateSelected = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        mbtMaterialDateBirthday.setText(SpecialMethods.formatBirthdate(InsertBirthday.this, dateSelected));
                        dialog.dismiss();
                    }
                }).setDateRange(null, calendarDay)
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setPreselectedDate(1999, 2, 5);
        // The picker opens on a fixed preselected date rather than on dateSelected, so reopening
        // it does not show the earlier choice.
        cdp.show(getSupportFragmentManager(), "Calendar");
    }

    /**
     * This method does save a person in Data Base
     *
     * @param view OnClick
     */
    public void clickSavePerson(View view) {
        // Empty fields are reported before duplicates; each check shows its own feedback and stops
        // the save without touching the database.
        if (isEmptyEditText()) {
            return;
        }
        if (checkIfExistsSamePerson()) {
            return;
        }

        Log.d(TAG, "clickSavePerson: " + this.pathPhoto);
        // A local copy is converted for storage while the field keeps the original value; when no
        // photo was chosen both take R.string.nothing.
        String pathPhoto = this.pathPhoto;
        if (pathPhoto == null) {
            this.pathPhoto = getResources().getString(R.string.nothing);
            pathPhoto = this.pathPhoto;
        } else {
            if (pathPhoto.contains("content")) {
                ImageRealPathClass imageRealPathClass = new ImageRealPathClass();
                pathPhoto = imageRealPathClass.getRealPath(this, Uri.parse(this.pathPhoto));
            }
        }
        // The same space-to-underscore rule as checkIfExistsSamePerson, so later duplicate checks
        // compare like with like.
        String name = metName.getText().toString().replace(" ", "_");
        String surname = metSurname.getText().toString().replace(" ", "_");
        String phone = metPhone.getText().toString();
        DBPersonBirthday dbPersonBirthday = new DBPersonBirthday(context);
        SQLiteDatabase sqLiteDatabase = dbPersonBirthday.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DBPersonBirthday.getColName(), name);
        cv.put(DBPersonBirthday.getColSurname(), surname);
        cv.put(DBPersonBirthday.getColBirthday(), dateSelected);
        // Gender is always stored as an empty string from this screen.
        cv.put(DBPersonBirthday.getColGender(), "");
        cv.put(DBPersonBirthday.getColPhone(), phone);
        cv.put(DBPersonBirthday.getColPhoto(), pathPhoto);

        // The name column is the null-column hint SQLite needs for an insert; the returned row id
        // is not checked.
        sqLiteDatabase.insert(DBPersonBirthday.getTablePerson(), DBPersonBirthday.getColName(), cv);

        //Seta o Alarme
        SpecialMethods.setAlarms(context, name, surname, dateSelected);
        // Closed after setAlarms; the database and helper are opened fresh for each save.
        sqLiteDatabase.close();
        dbPersonBirthday.close();
        //DO AD
        try {
            // finally calls finish whether or not the ad call throws; a NullPointerException is
            // logged and sent to Crashlytics instead of crashing the save.
            methodsAdsInterstitial();
        } catch (NullPointerException npex) {
            Log.e(TAG, "clickSavePerson: " + npex.getMessage(), npex);
            FirebaseCrashlytics.getInstance().recordException(npex);
        } finally {
            finish();
        }
    }

    /**
     * This method does set the actions do interstitial ad
     */
    private void methodsAdsInterstitial() throws NullPointerException {
        // The ad is shown only if loading has finished; the listener is attached after the show
        // call, so it handles only callbacks fired from then on.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Each callback restarts MainActivity with NEW_TASK and CLEAR_TASK, so it becomes
                // the only activity in a fresh task and this screen is not left behind.
                Intent intent = new Intent(InsertBirthday.this, MainActivity.class);
                //Clear all active
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Intent intent = new Intent(InsertBirthday.this, MainActivity.class);
                //Clear all active
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(InsertBirthday.this, MainActivity.class);
                //Clear all active
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, is ignored and leaves pathPhoto and
        // the phone field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ID_CAMERA:
                    // With no output file given, the camera returns a small bitmap under the
                    // "data" extra; it is written to MediaStore and resolved to a file path, which
                    // becomes pathPhoto.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    Uri tempUri = getImageUri(getApplicationContext(), photo);
                    File finalFile = new File(getRealPathFromURI(tempUri));
                    Log.d(TAG, "" + finalFile.getPath());
                    pathPhoto = getRealPathFromURI(tempUri);
                    // The preview is 100x100 and center-cropped, with system icons shown while
                    // loading and on error.
                    Picasso.get()
                            .load(finalFile)
                            .resize(100, 100)
                            .centerCrop()
                            .placeholder(android.R.drawable.stat_sys_download)
                            .error(android.R.drawable.stat_notify_error)
                            .into(mivPhoto);

                    break;
                case REQUEST_ID_GALLERY:
                    try {
                        Uri uri = data.getData();
                        // Opening the stream makes an unreadable URI throw before pathPhoto is
                        // set, so a failed pick keeps the earlier photo.
                        if (uri.getPath() != null) {
                            InputStream is = context.getContentResolver().openInputStream(uri);
                            BitmapFactory.decodeStream(is);
                            is.close();
                            // The content URI string is stored as is; converting it to a file path
                            // is left to clickSavePerson.
                            pathPhoto = data.getData().toString();
                            Log.d(TAG, "" + pathPhoto);
                            Picasso.get()
                                    .load(Uri.parse(pathPhoto))
                                    .resize(100, 100)
                                    .centerCrop()
                                    .placeholder(android.R.drawable.stat_sys_download)
                                    .error(android.R.drawable.stat_notify_error)
                                    .into(mivPhoto);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case REQUEST_ID_PHONE_CONTACTS:
                    try {
                        Uri uriPhone = data.getData();
                        // Reads the picked phone row's first record for NUMBER and DISPLAY_NAME;
                        // only the number goes into the phone field, and any failure is printed
                        // and leaves the field unchanged.
                        Cursor cursorPhone = getContentResolver().query(uriPhone, null, null, null, null, null);
                        // Move to first row
                        cursorPhone.moveToFirst();
                        int phoneIdx = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIdx = cursorPhone.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                        String phoneNumber = cursorPhone.getString(phoneIdx);
                        String nameContact = cursorPhone.getString(nameIdx);
                        Log.d(TAG, nameContact + " - " + phoneNumber);
                        metPhone.setText(phoneNumber);
                        cursorPhone.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            } // fim do switch
        }
    }
}
