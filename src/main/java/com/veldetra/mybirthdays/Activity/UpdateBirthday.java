/*
 * Edits one saved birthday entry: it finds the person's row in the local SQLite table by the name
 * passed in the launching intent, fills the form with it, and writes the edited values back. The
 * user can change the birth date (the picker stops at today), the photo (camera, gallery or none,
 * each behind a Dexter permission check), the phone (picked from contacts) and the gender. The
 * results of the camera, gallery and contact screens come back through onActivityResult and update
 * pathPhoto and the form fields. On update, a background task saves the row by idPerson, moves the
 * alarms from the old name to the new one, cancels the person's notification and restarts the main
 * screen. setPersonOnViews must run first, because the task relies on the idPerson, pathPhoto and
 * nameComplete values it leaves behind.
 */
package com.veldetra.mybirthdays.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.veldetra.mybirthdays.Activity.dexter.DexterFactory;
import com.veldetra.mybirthdays.Activity.dexter.DexterProduct;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;
import com.veldetra.mybirthdays.MainActivity;
import com.veldetra.mybirthdays.Objects.ImageRealPathClass;
import com.veldetra.mybirthdays.R;
import com.veldetra.mybirthdays.SpecialMethods;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

public class UpdateBirthday extends AppCompatActivity {

    /**
     * Used only for the contact result log line; the photo branches log under their own literal
     * tag.
     */
    private static final String TAG = "UpdateBirthday";
    /**
     * Request codes tell onActivityResult which screen returned; they only need to differ from
     * each other.
     */
    private static final int REQUEST_ID_CAMERA = 101;
    private static final int REQUEST_ID_GALLERY = 201;
    private static final int REQUEST_ID_PHONE_CONTACTS = 301;

    /*VIEWS*/
    ImageButton mivToolbarClose;
    CircleImageView mcivPhoto;
    Spinner mSpinnerGenders;
    TextInputEditText metName;
    TextInputEditText metSurname;
    TextInputEditText metPathPhoto;
    TextInputEditText metPhone;
    Button mbtUpdate;
    MaterialButton mbtBirthDate, mbtPhoto, mbtGetPhoneNumber;

    /**
     * Row ID of the edited person, set when setPersonOnViews finds a match. It is the WHERE key of
     * the update and also the notification ID that gets cancelled.
     */
    int idPerson;
    /**
     * Current photo reference: the stored value, a gallery content URI string, a camera file path,
     * or the "nothing" resource text. The update task saves whatever it holds.
     */
    String pathPhoto;
    /**
     * Original full name from the intent. It stays unchanged while the user edits so the task can
     * delete the alarms that were set under the old name.
     */
    String nameComplete;
    /**
     * Written by the date picker; the update reads the button text, which the picker sets to the
     * same value.
     */
    String dateSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Comprobar en que estilo teman nos encontramos
        String preferenceStyleMode = SpecialMethods.getPreferencesStyleMode(this);
        // The theme must be chosen before setContentView so the layout inflates with the light or
        // dark style.
        if (preferenceStyleMode.equals(getResources().getString(R.string.light))) {
            setTheme(R.style.AppThemeNoActionBar);
        } else {
            setTheme(R.style.DarkThemeNoActionBar);
        }
        setContentView(R.layout.activity_update_birthday);

        //Recogemos del intent el nombre del cumpleañero que se actualizará
        nameComplete = getIntent().getStringExtra("name");

        // The lookups only work after setContentView has inflated the layout.
        mivToolbarClose = findViewById(R.id.ib_toolbar_close);
        mcivPhoto = findViewById(R.id.civ_photo);
        mSpinnerGenders = findViewById(R.id.spinner_gender);
        metName = findViewById(R.id.et_name);
        metSurname = findViewById(R.id.et_surname);
        metPathPhoto = findViewById(R.id.et_path_photo);
        metPhone = findViewById(R.id.et_phone);
        mbtUpdate = findViewById(R.id.bt_toolbar_update);
        mbtBirthDate = findViewById(R.id.bt_birth_date);
        mbtPhoto = findViewById(R.id.bt_photo);
        mbtGetPhoneNumber = findViewById(R.id.bt_get_number);

        //Actualizamos el color del texto del botón si procede
        if (preferenceStyleMode.equals(getResources().getString(R.string.light))) {
            // The date and photo buttons take the primary or light-primary colour to match the
            // chosen theme.
            mbtBirthDate.setTextColor(getResources().getColor(R.color.colorPrimary));
            mbtPhoto.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mbtBirthDate.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
            mbtPhoto.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
        }

        //Listeners de los botones
        mbtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPickBirthDate(v);
            }
        });

        mbtPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGetPhotoUpdate(v);
            }
        });
        mbtGetPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGetNumberPhone(v);
            }
        });

        //Poner el cumpleañero en los views
        setPersonOnViews(this, nameComplete);

    }

    /**
     * Pulsación en el botón de cerrar del toolbar
     *
     * @param v vista que recibe la pulsación
     */
    public void clickCloseUpdate(View v) {
        // Confirms leaving without saving. OK finishes the activity and drops the edits; Cancel
        // has no listener and only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.back_to_listing))
                .setMessage(getString(R.string.change_not_save))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Click en el botón de la fecha de ut
     *
     * @param view View ue recibe el click
     */
    public void clickPickBirthDate(View view) {
        // Today's date becomes the picker's upper bound, so a birth date in the future cannot be
        // chosen.
        Calendar today = Calendar.getInstance();
        MonthAdapter.CalendarDay maxDate = new MonthAdapter.CalendarDay();
        maxDate.setDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH)
                , today.get(Calendar.DAY_OF_MONTH));

        // The button text uses the d/m/y format written by onDateSet, and indexes 0, 1 and 2 of
        // the parsed parts are read as day, month and year.
        int day = SpecialMethods.getPartsBirthdate(mbtBirthDate.getText().toString())[0];
        int month = SpecialMethods.getPartsBirthdate(mbtBirthDate.getText().toString())[1];
        int year = SpecialMethods.getPartsBirthdate(mbtBirthDate.getText().toString())[2];

        // The picker uses zero-based months, so the preselection passes month - 1 and onDateSet
        // adds 1 back. For example, "7/3/2001" preselects month index 2, and choosing that same
        // day writes "7/3/2001" again.
        new CalendarDatePickerDialogFragment()
                .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The text has no zero padding: 7 March 2001 arrives as monthOfYear 2 and
                        // becomes "7/3/2001".
                        dateSelected = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        mbtBirthDate.setText(dateSelected);
                        dialog.dismiss();
                    }
                })
                .setDateRange(null, maxDate)
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setPreselectedDate(year, month -1, day)
                .show(getSupportFragmentManager(), "Calendar");
    }

    /**
     * Click de los en los botones de obtener foto
     *
     * @param v View que recibe el click
     */
    public void clickGetPhotoUpdate(View v) {
        // checkedItem 3 marks the fourth entry as selected at first. Only choices 0, 1 and 2
        // trigger an action in optionsPhoto; any other index does nothing.
        final String[] items = getResources().getStringArray(R.array.get_image_array_nothing);

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.choice_photo))
                .setSingleChoiceItems(items, 3, new DialogInterface.OnClickListener() {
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
     * Click en el botón de número de teléfono
     *
     * @param v View que recibe el click
     */
    public void clickGetNumberPhone(View v) {
        // Picking from the Phone data URI returns a URI for one phone row, which onActivityResult
        // reads for its number.
        Intent getNumberIntent = new Intent(Intent.ACTION_PICK
                , ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(getNumberIntent, REQUEST_ID_PHONE_CONTACTS);
    }

    /**
     * Pulsación del botón de actualizar
     *
     * @param v view que recibe la pulsación
     */
    public void clickUpdatePerson(View v) {
        // isEmptyEditText is true when a required field is blank, so nothing happens and no
        // message is shown in that case. The toast appears before the background write has
        // finished.
        if (!isEmptyEditText()) {
            Toast.makeText(UpdateBirthday.this
                    , getResources().getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
            // The activity is passed as the Context that the task uses for the database, alarms,
            // notification and the restart.
            new UpdatePersonAsyncTask().execute(this);
        }
    }

    /**
     * Poner en los vies los datos lel cumpleañero para actualizarlos
     *
     * @param context      Contexto necesario para acceder a la BBDD
     * @param nameComplete nombre y espellido del cumpleañero
     */
    private void setPersonOnViews(Context context, String nameComplete) {

        // The stored name and surname are compared separately, so the full name is split first.
        String name = SpecialMethods.getNameFromComplete(nameComplete);
        String surname = SpecialMethods.getSurNameFromComplete(nameComplete);

        DBPersonBirthday db = new DBPersonBirthday(context);
        SQLiteDatabase database = db.getReadableDatabase();

        if (database != null && database.isOpen()) {
            String items[] = DBPersonBirthday.getItemsDB();
            // The query reads the whole table with no selection and matching is done in Java,
            // ignoring case. If several rows match, each one overwrites the fields, so the last
            // match wins.
            Cursor cursor = database.query(DBPersonBirthday.getTablePerson(), items, null, null
                    , null, null, null, null);

            while (cursor.moveToNext()) {
                if (name.equalsIgnoreCase(cursor.getString(DBPersonBirthday.getPosName()))
                        && surname.equalsIgnoreCase(cursor.getString(DBPersonBirthday.getPosSurname()))) {
                    idPerson = cursor.getInt(DBPersonBirthday.getPosId());
                    // Spaces are stored as underscores; they are swapped back for display
                    // ("Ana_Maria" shows as "Ana Maria") and restored by the update task.
                    metName.setText(cursor.getString(DBPersonBirthday.getPosName()).replace("_", " "));
                    metSurname.setText(cursor.getString(DBPersonBirthday.getPosSurname()).replace("_", " "));
                    mbtBirthDate.setText(cursor.getString(DBPersonBirthday.getPosBirthday()));
                    metPathPhoto.setText(cursor.getString(DBPersonBirthday.getPosPhoto()));
                    // Keeping the stored path means an unchanged photo is saved back as it was.
                    pathPhoto = cursor.getString(DBPersonBirthday.getPosPhoto());
                    setPhotoOnImage(cursor.getString(DBPersonBirthday.getPosPhoto()));
                    metPhone.setText(cursor.getString(DBPersonBirthday.getPosPhone()));
                    setSpinnerGenders(cursor.getString(DBPersonBirthday.getPosGender()));
                }
            }
            // The cursor and database are closed before returning, whether or not a row matched.
            cursor.close();
            database.close();
            db.close();

        }
    }


    /**
     * Opciones para fotos segun el array de string
     *
     * @param id Int posición del alertDialog
     */
    private void optionsPhoto(int id) {
        // product stays null for the no-photo choice and for unknown indexes, so no permission
        // check runs for them.
        DexterFactory factory = new DexterFactory();
        DexterProduct product = null;
        switch (id) {

            case 0: { // Obtener una foto con la cámara
                // The camera needs a single permission, so only the single listener is given and
                // the multiple listener is null. A denial does nothing, and the rationale callback
                // continues the request without an explanation.
                product = factory.getDexter(this, new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, REQUEST_ID_CAMERA);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }, null, Manifest.permission.CAMERA);
                break;
            }
            case 1: { // Obtener una foto desde la galería
                // The gallery needs both storage permissions, and the picker opens only if every
                // one is granted; otherwise nothing happens.
                product = factory.getDexter(this, null, new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent,
                                    getResources().getString(R.string.choose_image)), REQUEST_ID_GALLERY);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }
            case 2: { // Sin foto
                // The path becomes the R.string.nothing text. It is shown in the field and saved
                // unchanged if the user then updates.
                pathPhoto = getString(R.string.nothing);
                metPathPhoto.setText(pathPhoto);
                setPhotoOnImage(pathPhoto);
                break;
            }
        }
        // Las demás opciones no piden permisos
        if (product != null) {
            product.check();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed screen returns something other than RESULT_OK, and every field is
        // left untouched.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap;
            switch (requestCode) {
                case REQUEST_ID_GALLERY:
                    try {
                        // Opening the stream checks the URI can be read. If it throws, the catch
                        // logs the error and pathPhoto and the image keep their old values.
                        Uri selectedImage = data.getData();
                        if (selectedImage.getPath() != null) {
                            InputStream inputStream = getContentResolver().openInputStream(selectedImage);
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            // The content URI string itself is stored; the update task later turns
                            // strings containing "content" into a file path.
                            pathPhoto = data.getData().toString();
                            Log.d("InsertBirthday", pathPhoto);

                            Picasso.get().load(Uri.parse(pathPhoto)).resize(56, 56).centerCrop()
                                    .placeholder(android.R.drawable.stat_sys_download)
                                    .error(R.drawable.ic_account_circle_male).into(mcivPhoto);
                            metPathPhoto.setText(pathPhoto);

                        }


                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_ID_CAMERA:
                    // The camera returns a thumbnail bitmap in the "data" extra. getImageUri
                    // inserts it into MediaStore, and getRealPathFromURI turns the returned URI
                    // into a file path, which is shown and kept as pathPhoto.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    Uri tempUri = getImageUri(getApplicationContext(), bitmap);
                    File pathCamera = new File(getRealPathFromURI(tempUri));
                    Log.d("InsertBirthday", pathCamera.getPath());

                    pathPhoto = getRealPathFromURI(tempUri);
                    Picasso.get().load(pathCamera).resize(56, 56).centerCrop()
                            .placeholder(android.R.drawable.stat_sys_download)
                            .error(R.drawable.ic_account_circle_male).into(mcivPhoto);
                    metPathPhoto.setText(pathPhoto);
                    break;
                case REQUEST_ID_PHONE_CONTACTS:
                    String phoneNumber = null;
                    String phoneName = null;
                    try {
                        // Only the first row of the picked contact URI is read. Any failure, such
                        // as a null cursor or a missing column, is caught and logged, and the
                        // phone field stays as it was.
                        Uri contactData = data.getData();
                        Cursor phones = getContentResolver().query(contactData, null, null, null, null, null);
                        phones.moveToFirst();
                        int indexPhoneNumber = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int indexName = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        phoneNumber = phones.getString(indexPhoneNumber);
                        phoneName = phones.getString(indexName);
                        Log.d(TAG, phoneName + " - " + phoneNumber);
                        // The display name is only logged; the number alone goes into the form.
                        metPhone.setText(phoneNumber);
                        phones.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * insertImage saves the bitmap to the device's media store under the title "Title" and returns
     * its content URI as a string, which is parsed here.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row for the URI to get a file path. It returns "" when
     * there is no resolver or the query gives no cursor.
     */
    public String getRealPathFromURI(Uri uri) {
        if (getContentResolver() != null) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String result = cursor.getString(idx);
                cursor.close();
                return result;
            }
        }
        return "";
    }

    /**
     * Obtener el género que está activo en el spinner
     *
     * @return String - Género
     */
    private String getGenderFromSpinner() {
        // Position 0 means female and anything else male, the reverse mapping of
        // setSpinnerGenders.
        String gender;
        if (mSpinnerGenders.getSelectedItemPosition() == 0) {
            gender = getResources().getString(R.string.female);
        } else {
            gender = getResources().getString(R.string.male);
        }
        return gender;
    }

    /**
     * Método que controla si todos los campos obligatorios se han rellenado
     *
     * @return boolean - 'false' si los campos están rellenos - 'true' si los campos están vacíos
     */
    private boolean isEmptyEditText() {
        // Any one blank field gives true. Only an exact empty string counts as blank, so text made
        // only of spaces passes.
        return (metName.getText().toString().equals("")
                || metSurname.getText().toString().equals(""))
                || metPhone.getText().toString().equals("");
    }

    /**
     * Poner la foto guardada en la base de datos en la imagen
     *
     * @param strPhoto dirección de la foto guardada en la base de datos
     */
    private void setPhotoOnImage(String strPhoto) {
        // A null path loads the literal "nothing" URI at 64 px, with the box icon as the error
        // image.
        if (strPhoto == null) {
            Picasso.get().load(Uri.parse("nothing")).resize(64, 64).centerCrop()
                    .placeholder(R.drawable.ic_file_download_black)
                    .error(R.drawable.ic_account_box_black).into(mcivPhoto);
        } else if (!strPhoto.equals("nothing")) {
            // For a content-scheme URI, the DATA column gives the file path; any other URI uses
            // its own path. Any exception here, such as a null cursor, falls back to the default
            // male icon.
            if (SpecialMethods.isContentPhotoPath(strPhoto)) {
                try {
                    Uri uri = Uri.parse(strPhoto);
                    Log.d("", "URI = " + uri);
                    String myPath;
                    if (uri != null && "content".equals(uri.getScheme())) {
                        Cursor cursor = this.getContentResolver().query(uri, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
                        cursor.moveToFirst();
                        myPath = cursor.getString(0);
                        cursor.close();
                    } else {
                        myPath = uri.getPath();
                    }

                    Picasso.get().load(new File(myPath)).resize(56, 56).centerCrop()
                            .placeholder(R.drawable.ic_file_download_black)
                            .error(R.drawable.ic_account_circle_woman).into(mcivPhoto);
                } catch (Exception e) {
                    Picasso.get().load(Uri.parse("nothing")).resize(56, 56).centerCrop()
                            .placeholder(R.drawable.ic_file_download_black)
                            .error(R.drawable.ic_account_circle_male).into(mcivPhoto);
                }
            } else {
                // A plain stored path is loaded straight from the file, with the box icon if it
                // cannot be read.
                Picasso.get().load(new File(strPhoto)).resize(56, 56).centerCrop()
                        .placeholder(R.drawable.ic_file_download_black)
                        .error(R.drawable.ic_account_box_black).into(mcivPhoto);
            }
        } else {
            // The "nothing" value shows the default male icon.
            Picasso.get().load(Uri.parse("nothing")).resize(56, 56).centerCrop()
                    .placeholder(R.drawable.ic_file_download_black)
                    .error(R.drawable.ic_account_circle_male).into(mcivPhoto);
        }
    }

    /**
     * Poner el género en el spinner
     *
     * @param gender String - Genero que su colocará en el spinner
     */
    private void setSpinnerGenders(String gender) {
        // Only an exact, case-insensitive match with the female string selects position 0; every
        // other value selects the male entry.
        if (gender.equalsIgnoreCase(getResources().getString(R.string.female))) {
            mSpinnerGenders.setSelection(0);
        } else {
            mSpinnerGenders.setSelection(1);
        }
    }

    /**
     * AsyncTask para actualizar un cumpleañero.
     */
    private class UpdatePersonAsyncTask extends AsyncTask<Context, Void, Context> {

        @Override
        protected Context doInBackground(Context... params) {
            // Spaces are stored as underscores: "Ana Maria" is written as "Ana_Maria".
            String name = metName.getText().toString().replace(" ", "_");
            String surname = metSurname.getText().toString().replace(" ", "_");
            String birthday = mbtBirthDate.getText().toString();
            String gender = getGenderFromSpinner();
            String phone = metPhone.getText().toString();
            String path = pathPhoto;

            //Si la ruta a la foto pertenece a un content
            if (path.contains("content")) {
                // Any path containing "content" is turned into a real file path before saving, so
                // the row stores a file path for gallery picks.
                ImageRealPathClass imageRealPathClass = new ImageRealPathClass();
                path = imageRealPathClass.getRealPath(UpdateBirthday.this, Uri.parse(pathPhoto));
            }

            //Actualizar el cumpleañero en la base de datos
            DBPersonBirthday db = new DBPersonBirthday(params[0]);
            SQLiteDatabase database = db.getWritableDatabase();

            if (database != null) {
                // The edited values are bound through ? placeholders; the integer ID is appended
                // to the WHERE clause.
                database.execSQL("UPDATE \"PERSON\" SET \"NAME\"=?, \"SURNAME\"=?, \"BIRTHDAY\"=?, \"GENDER\"=?, \"PHONE\"=?, \"PHOTO\"=?"
                                + " WHERE \"ID\"= " + idPerson,
                        new Object[]{name, surname, birthday, gender, phone, path});

                // The old alarms are removed under the original name split at spaces; for example,
                // "Ana Lopez" gives "Ana" and "Lopez". nameComplete must contain a space for index
                // 1 to exist. The new alarms then use the edited name, so a rename moves them.
                SpecialMethods.deleteAlarms(params[0], nameComplete.split(" ")[0]
                        , nameComplete.split(" ")[1], birthday);

                SpecialMethods.setAlarms(params[0], name, surname, birthday);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(params[0]);
                // The notification ID is the person's row ID, so this clears any reminder already
                // shown for this person.
                notificationManager.cancel(idPerson);

                database.close();
                db.close();
            }
            // The context is returned for onPostExecute even when no writable database was
            // obtained.
            return params[0];
        }

        @Override
        protected void onPostExecute(Context context) {
            super.onPostExecute(context);
            // Runs on the main thread. NEW_TASK with CLEAR_TASK removes this screen and the old
            // back stack, so the list restarts with the saved data.
            Intent mainActivity = new Intent(context, MainActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(mainActivity);
        }
    }

    /**
     * Obtener el ID perteneciente al cumpleañero.
     *
     * @param context      Contexto necesario para acceder a la BBDD
     * @param completeName nombre completo del cumpleañero
     * @return ID del cumpleañero.
     */
    private int getIdFromPerson(Context context, String completeName) {
        // Looks the ID up through SpecialMethods by name and surname, unlike the full-table scan
        // in setPersonOnViews.
        String name = SpecialMethods.getNameFromComplete(completeName);
        String surname = SpecialMethods.getSurNameFromComplete(completeName);

        return SpecialMethods.getIDPersonBirthday(context, name, surname);
    }
}
