/*
 * Shows a celebration screen for one person picked by a name passed in the launching intent.
 * onCreate reads that name, and setPersonBirthday scans the person table for the matching first
 * name and surname. It stores that row's birthday, phone, age and photo through the setters, and
 * the views are then filled from those fields. Clicks go through onClick to send the typed message
 * by WhatsApp or email, to place a call after a CALL_PHONE permission check, or to fill the
 * message from a saved text or from speech input, whose result comes back in onActivityResult.
 */
package com.veldetra.mybirthdays.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldetra.mybirthdays.Activity.dexter.DexterFactory;
import com.veldetra.mybirthdays.DataBase.DBPersonBirthday;
import com.veldetra.mybirthdays.MainActivity;
import com.veldetra.mybirthdays.R;
import com.veldetra.mybirthdays.SpecialMethods;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import net.frederico.showtipsview.ShowTipsBuilder;
import net.frederico.showtipsview.ShowTipsViewInterface;

public class CelebrationBirthday extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Request code handed to startActivityForResult in startVoiceInput; onActivityResult reads
     * speech results only when the returned code equals it.
     */
    private final static int CODE_VOICE=196;
    private TextInputEditText metMessage,metNumberPhone;
    private CircleImageView mivPhoto;
    private TextView mtvNameSurname,mtvTurnsAge;
    private Switch mswMessage;
    private ImageView mivTwitter;
    private ImageButton mImageButtonVoice;
    private FloatingActionButton mFab;
    private AdView mAdViewCelebration;
    /**
     * nameSurname comes from the intent; the other four are filled by setPersonBirthday through
     * the setters and stay null when no database row matches.
     */
    String nameSurname,birthday,phoneNumber,age,photo;

    private static final String TAG = "Activity.CelebrationB";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView because views already inflated keep their old
        // style; any stored value other than the light string selects the dark theme.
        String sharedStyleMode=SpecialMethods.getPreferencesStyleMode(this);
        if (sharedStyleMode.equals(getResources().getString(R.string.light)))
            setTheme(R.style.AppTheme);
        else
            setTheme(R.style.DarkThemeActionBar);
        setContentView(R.layout.activity_celebration_birthday);
        setTitle(R.string.prepare_celebration);

        //Bind Views
        mivPhoto=findViewById(R.id.iv_photo);
        mivTwitter=findViewById(R.id.iv_twitter);
        mtvNameSurname=findViewById(R.id.tv_name_surname);
        mtvTurnsAge=findViewById(R.id.tv_turns_age);
        mswMessage=findViewById(R.id.sw_message);
        // All clickable views share this activity as their listener, and onClick tells them apart
        // by view id.
        mswMessage.setOnClickListener(this);
        metMessage=findViewById(R.id.et_message);
        mImageButtonVoice=findViewById(R.id.ib_voice_record);
        mFab=findViewById(R.id.fab);
        metNumberPhone=findViewById(R.id.et_number_phone);
        mImageButtonVoice.setOnClickListener(this);
        mFab.setOnClickListener(this);
        findViewById(R.id.layout_whatsapp).setOnClickListener(this);
        findViewById(R.id.layout_email).setOnClickListener(this);
        findViewById(R.id.iv_facebook).setOnClickListener(this);


        //Set values
        nameSurname=getIntent().getStringExtra(getResources().getString(R.string.name));
        Log.d(TAG, "onCreate: "+nameSurname);
        // If the name extra is missing, nameSurname is null and the split in setPersonBirthday
        // throws NullPointerException, which the catch below turns into a return to MainActivity.
        try {
            setPersonBirthday();
            mtvNameSurname.setText(nameSurname);
            // With age "30" this shows "30 " followed by the years_old text.
            mtvTurnsAge.setText(String.format("%s %s", age, getResources().getString(R.string.years_old)));
            metNumberPhone.setText(phoneNumber);
            Log.d(TAG, "onCreate: "+phoneNumber);
            inputPhotoInImageView();
            showTipsFirstUseApp();
            //Ads
            mAdViewCelebration=findViewById(R.id.ad_view_celebration);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdViewCelebration.loadAd(adRequest);

        }catch (NullPointerException e){
            //Open Main Activity
            Intent intent = new Intent(this,MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the back stack to the
            // front and removes the activities above it instead of stacking a new copy; finish
            // then closes this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }

    }



    //Handle clicks on every button
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.layout_whatsapp:
                sendWhatsappMessage();

                break;
            case R.id.fab:
                callPhoneAction();
                break;
            case R.id.layout_email:
                // Email is offered only for a non-empty message; otherwise a toast asks for text.
                if (!metMessage.getText().toString().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"example@gmail.com"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.happy_birthday));
                    intent.putExtra(Intent.EXTRA_TEXT, metMessage.getText().toString());
                    // Checking for a handler first avoids ActivityNotFoundException; when no app
                    // can send, the click silently does nothing.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }else
                    Toast.makeText(this, getResources().getString(R.string.empty_message),Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_facebook:
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://developers.facebook.com"))
                        .build();
                break;
            case R.id.ib_voice_record:
                startVoiceInput();
                break;
            case R.id.sw_message:
                // Turning the switch on replaces whatever was typed with the saved fast message,
                // and turning it off clears the field, so typed text is lost either way.
                if (mswMessage.isChecked())
                {
                    String sharedFastMessage=SpecialMethods.getPreferencesFastMessage(this);
                    metMessage.setText(sharedFastMessage);
                }
                else
                    metMessage.setText("");
                break;
        }
    }


    //Methods
    private void showTipsFirstUseApp(){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The tips appear only when the stored counter is exactly 2; other values, including the
        // default 0 when nothing is stored, skip them.
        int sharedFirstCelebration=preferences.getInt("first_start_app",0);
        if (sharedFirstCelebration==2)
            new ShowTipsBuilder(this)
                    .setTarget(mswMessage)
                    .setTitle(getResources().getString(R.string.tip_title_fast_message_celebration))
                    .setDescription(getResources().getString(R.string.tip_description_fast_message_celebration))
                    .setDelay(500)
                    .setButtonText(getResources().getString(R.string.tip_button_go_it))
                    .setButtonBackground(getResources().getDrawable(R.color.colorMyBlack))
                    .setCallback(new ShowTipsViewInterface() {
                        @Override
                        public void gotItClicked() {
                            // The second tip is built only once the first is acknowledged, so the
                            // two appear one after the other.
                            new ShowTipsBuilder(CelebrationBirthday.this)
                                    .setTarget(mImageButtonVoice)
                                    .setTitle(getResources().getString(R.string.tip_title_voice_message_celebration))
                                    .setDelay(250)
                                    .setButtonText(getResources().getString(R.string.tip_button_go_it))
                                    .setButtonBackground(getResources().getDrawable(R.color.colorMyBlack))
                                    .setCallback(new ShowTipsViewInterface() {
                                        @Override
                                        public void gotItClicked() {
                                            SharedPreferences.Editor editor=preferences.edit();
                                            // Writing 3 happens only after the second tip is
                                            // acknowledged; leaving the screen earlier keeps the
                                            // value at 2, so the tips come back next time.
                                            editor.putInt("first_start_app",3);
                                            editor.apply();
                                        }
                                    }).build().show(CelebrationBirthday.this);
                        }
                    }).build().show(this);
    }

    private void setPersonBirthday()
    {
        DBPersonBirthday dbPersonBirthday=new DBPersonBirthday(CelebrationBirthday.this);
        SQLiteDatabase sqLiteDatabase=dbPersonBirthday.getReadableDatabase();
        // The name is split on single spaces; the first token is compared with the name column and
        // the second with the surname column.
        String name =nameSurname.split(" ")[0];
        String surnameString=nameSurname.split(" ")[1];

        Log.d(TAG, "setPersonBirthday: "+name+"-"+surnameString+"-");

        if (sqLiteDatabase!=null)
            if (sqLiteDatabase.isOpen())
            {
                //Get all cursor from Database Person
                String []columns={DBPersonBirthday.getColId(),
                        DBPersonBirthday.getColName(),DBPersonBirthday.getColSurname(),DBPersonBirthday.getColBirthday(),DBPersonBirthday.getColGender(),DBPersonBirthday.getColPhone(),DBPersonBirthday.getColPhoto()};
                // The query reads every row without a filter, and the matching is done in the loop
                // below.
                Cursor cursor=sqLiteDatabase.query(DBPersonBirthday.getTablePerson(),columns,null,null,null,null,null,null);
                while (cursor.moveToNext())
                {
                    Log.d(TAG, "setPersonBirthday: "+"Base"+cursor.getString(DBPersonBirthday.getPosName())+"-"+cursor.getString(DBPersonBirthday.getPosSurname()));
                    // The loop does not stop at a match, so when several rows share the same name
                    // and surname, the values of the last one remain.
                    if (name.equals(cursor.getString(DBPersonBirthday.getPosName()))&&surnameString.equals(cursor.getString(DBPersonBirthday.getPosSurname())))
                    {
                        Log.d(TAG, "setPersonBirthday: Find");
                        setBirthday(cursor.getString(DBPersonBirthday.getPosBirthday()));
                        setPhoneNumber(cursor.getString(DBPersonBirthday.getPosPhone()));
                        // The age is derived from the birthday stored on the line above, so
                        // setBirthday must run first.
                        setAge(Integer.toString(SpecialMethods.getAge(birthday)));
                        setPhoto(cursor.getString(DBPersonBirthday.getPosPhoto()));
                    }
                }


                //Close cursor
                cursor.close();
                // The cursor is closed before the database and helper that produced it.
                sqLiteDatabase.close();
                dbPersonBirthday.close();

            }
    }

    private void sendWhatsappMessage()
    {
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String message=metMessage.getText().toString();
        if (!message.equals("")) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
            // Restricting the package sends the text only to WhatsApp; when that app is absent,
            // startActivity throws ActivityNotFoundException and the user gets a toast.
            intent.setPackage("com.whatsapp");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                Log.d(TAG, "sendWhatsappMessage: "+e.getMessage());
            }
        }else
            Toast.makeText(this, getResources().getString(R.string.empty_message),Toast.LENGTH_SHORT).show();
    }

    private void callPhoneAction()
    {
        Intent intent=new Intent(Intent.ACTION_CALL);
        String number=metNumberPhone.getText().toString();
        // The preset tel URI is replaced whenever the phone field holds text.
        intent.setData(Uri.parse("tel:000000000"));
        if (!number.equals(""))
            intent.setData(Uri.parse("tel:"+number));

        // The listener captures the prepared intent, so the call starts only once the permission
        // is granted; a denial does nothing.
        PermissionListener listener=new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                startActivity(intent);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
               // Continuing straight away lets the system permission dialog appear again without
               // showing any explanation first.
               token.continuePermissionRequest();
            }
        };
        new DexterFactory().getDexter(this,listener,null, Manifest.permission.CALL_PHONE).check();
    }

    private void startVoiceInput() {
        Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The language tag comes from the device locale, for example "en-US", so recognition
        // follows the user's language.
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.greeting_message));
        try {
            startActivityForResult(voiceIntent, CODE_VOICE);
        } catch (ActivityNotFoundException a) {
            // Without a speech recognizer the failure is only logged, and the user sees no
            // feedback.
            Log.d("CelebrationBirthday", "startVoiceInput: "+a.getMessage());
        }
    }

    //InputPhoto into ImageView according to photo saved in database
    private void inputPhotoInImageView()
    {
        String local="";
        // A null path and the value "nothing" both load a URI with no scheme that Picasso cannot
        // open, so after the placeholder the error drawable is shown.
        if (photo==null) {
            Picasso.get().load(Uri.parse("nothing"))
                    .resize(64, 64)
                    .centerCrop()
                    .placeholder(R.drawable.ic_file_download_black)
                    .error(R.drawable.ic_account_box_black)
                    .into(mivPhoto);
        }else {
            if (!photo.equals("nothing")) {
                if (SpecialMethods.isContentPhotoPath(photo)) {
                    try {
                        Uri uri = Uri.parse(photo);
                        Log.d("", "URI = " + uri);
                        // Content URIs are turned into a file path through the MediaStore DATA
                        // column, and other URIs use their path part directly.
                        if (uri != null && "content".equals(uri.getScheme())) {
                            Cursor cursor = this.getContentResolver().query(uri, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
                            try {
                                cursor.moveToFirst();
                                local = cursor.getString(0);
                            } finally {
                                cursor.close();
                            }
                        } else {
                            local = uri.getPath();
                        }
                        File file = new File(local);
                        Picasso.get().load(file)
                                .resize(64, 64)
                                .centerCrop()
                                .placeholder(R.drawable.ic_file_download_black)
                                .error(R.drawable.ic_account_circle_woman)
                                .into(mivPhoto);
                    } catch (Exception e) {
                        // Any failure while resolving the content path, such as a null cursor or a
                        // parse error, falls back to the male account icon.
                        Picasso.get().load(Uri.parse("nothing"))
                                .resize(64, 64)
                                .centerCrop()
                                .placeholder(R.drawable.ic_file_download_black)
                                .error(R.drawable.ic_account_circle_male)
                                .into(mivPhoto);
                    }
                } else {
                    //Load image to ImageView - Picasso
                    File file = new File(photo);
                    Picasso.get().load(file)
                            .resize(64, 64)
                            .centerCrop()
                            .placeholder(R.drawable.ic_file_download_black)
                            .error(R.drawable.ic_account_box_black)
                            .into(mivPhoto);
                }
            }else
                Picasso.get().load(Uri.parse("nothing"))
                        .resize(64, 64)
                        .centerCrop()
                        .placeholder(R.drawable.ic_file_download_black)
                        .error(R.drawable.ic_account_box_black)
                        .into(mivPhoto);
        }

    }

    //Get result of voice record
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold, so cancelled recognitions and results for other request
        // codes are ignored.
        if ((resultCode == RESULT_OK) && (data != null) && (requestCode == CODE_VOICE))
        {
            ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first entry is the recognizer's top candidate, and it replaces any text already
            // in the message field.
            metMessage.setText(text.get(0));
        }
    }


    //Setter
    public void setBirthday(String birthday) {
        // These setters are called by setPersonBirthday for the matching row, and their fields
        // feed onCreate and inputPhotoInImageView.
        this.birthday = birthday;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
