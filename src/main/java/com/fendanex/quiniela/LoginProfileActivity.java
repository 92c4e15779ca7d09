/*
 * Shows and edits the signed-in user's public profile: name, birth date, gender and a picture.
 * onCreate finds the views and keeps saving disabled behind a terms checkbox unless the profile is
 * complete and terms are accepted. It also registers an image picker that turns the chosen picture
 * into a 100x100 thumbnail, builds a three-tab gender selector and fills the fields through
 * setData. The fields year, month, day, gender and imageChosen are shared state: setDate, the tab
 * listener and the picker write them, and save checks them in a fixed order before writing them
 * into a copy of the profile. The overridden hideProgressBar turns saving back on from any thread.
 */
package com.fendanex.quiniela;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.view.ContextThemeWrapper;

import com.fendanex.quiniela.data.Cache;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.quiniela.views.RoundedImageView;
import com.fendanex.utils.Authentication;
import com.fendanex.utils.AuthenticationProfile;
import com.fendanex.utils.MyDialogs;
import com.fendanex.utils.PackageUtils;
import com.fendanex.utils.TimeUtils;

import java.io.InputStream;

import org.joda.time.LocalDate;

public class LoginProfileActivity extends QuinielaActivity {
    private static final String TAG = "LoginProfileActivity";
    TextView labelFechaNacimiento;
    TextView labelNombre;
    TextView textFechaNacimiento;
    EditText nombre;
    Bitmap imageChosen;
    RoundedImageView profileImage;
    LinearLayout errorPanel;
    TextView errorText;
    TabHost genderTabHost;
    Uri photoUrl;
    /**
     * Gender code: "M" for the first tab, "W" for the second, empty for none; save accepts only
     * "M" or "W".
     */
    String gender="";
    Button saveButton;
    /**
     * Birth date parts, with month 1-based (1 = January), unlike the 0-based month the date picker
     * uses. A zero in any part means no date, which is detected by the product year*month*day
     * being zero.
     */
    int year;
    int month;
    int day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.public_profile, "MI PERFIL", true, false);

        errorPanel = (LinearLayout) findViewById(R.id.error_panel);
        errorText = (TextView) findViewById(R.id.error_text);
        nombre = (EditText) findViewById(R.id.name);
        saveButton = (android.widget.Button) findViewById(R.id.save);
        profileImage = (RoundedImageView) findViewById(R.id.profile_image);
        labelNombre =  (TextView) findViewById(R.id.label_nombre);
        labelFechaNacimiento =  (TextView) findViewById(R.id.label_fecha_nacimiento);
        textFechaNacimiento =  (TextView) findViewById(R.id.birthdate);

        TextView acceptanceText = (TextView) findViewById(R.id.acceptanceText);
        CheckBox acceptanceCheckBox = (CheckBox) findViewById(R.id.acceptanceCheckBox);
        LinearLayout acceptancePanel = findViewById(R.id.acceptancePanel);

        // Only a complete profile that has also accepted the terms skips the acceptance panel;
        // otherwise saving stays disabled until the checkbox is ticked.
        if (Authentication.isComplete() && Authentication.hasAcceptedTermsAndConditions()){
            Log.d(TAG, "[PROFILE] Usuario verificado!");
            acceptancePanel.setVisibility(View.GONE);
            saveButton.setEnabled(true);
        }
        else{
            Log.d(TAG, "[PROFILE] Perfil incompleto");
            errorPanel.setVisibility(View.VISIBLE);
            errorText.setText("Por favor, completa tu perfil.");
            // LinkMovementMethod makes any links in the acceptance text clickable.
            acceptanceText.setMovementMethod(LinkMovementMethod.getInstance());
            acceptanceCheckBox.setChecked(false);
            acceptancePanel.setVisibility(View.VISIBLE);
            saveButton.setEnabled(false);
            // Mirrors the checkbox into the save button, so unticking it disables saving again.
            acceptanceCheckBox.setOnClickListener(tab -> {
                saveButton.setEnabled(acceptanceCheckBox.isChecked());
            });

        }

        // Two ways to pick an image: a generic content request is the main intent, and a gallery
        // pick is offered as an extra entry in the same chooser.
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        // The launcher is registered in onCreate because the activity result API requires
        // registration before the activity starts; the callback runs when the picker returns.
        ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        if (data != null) {
                            Bitmap bm;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            try {
                                // The picture is decoded at full size and then scaled to a 100x100
                                // thumbnail. Any failure to open or decode it is only printed, and
                                // imageChosen keeps whatever an earlier pick left there.
                                InputStream inputStream = this.getContentResolver().openInputStream(data.getData());
                                bm = BitmapFactory.decodeStream(inputStream, null, options);
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                imageChosen = ThumbnailUtils.extractThumbnail(bm, 100, 100);

                                profileImage.setImageBitmap(imageChosen);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (imageChosen != null) {
                            Log.d(TAG, "[PROFILE] Thumbnail size: " + imageChosen.getHeight() + "x" + imageChosen.getWidth());
                        } else {
                            Log.d(TAG, "[PROFILE] Thumbnail is null");
                        }
                    }
                });
        profileImage.setOnClickListener(view -> {
            resultLauncher.launch(chooserIntent);
        });

        // TAB HOST
        genderTabHost = (TabHost) findViewById(R.id.gender_tabhost);
        // setup() must run before tabs are added when the TabHost is taken from a layout with
        // findViewById.
        genderTabHost.setup();

        TabSpec spec1 = genderTabHost.newTabSpec("Hombre");

        spec1.setContent(R.id.hombre);
        spec1.setIndicator("Hombre", null);
        genderTabHost.addTab(spec1);

        TabSpec spec2 = genderTabHost.newTabSpec("Mujer");
        spec2.setContent(R.id.mujer);
        spec2.setIndicator("Mujer", null);
        genderTabHost.addTab(spec2);

        // The third tab stands for no gender and shares the second tab's content view. Its
        // indicator is hidden below, so it is reached only from code, in setData for a profile
        // where isNone holds.
        TabSpec spec3 = genderTabHost.newTabSpec("Nada");
        spec3.setContent(R.id.mujer);
        spec3.setIndicator("Nada", null);
        genderTabHost.addTab(spec3);

        genderTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);

        // Maps the tab index to a gender code: 0 gives "M", 1 gives "W", 2 gives "". This also
        // fires when setData switches tabs, replacing gender with that tab's code.
        genderTabHost.setOnTabChangedListener(tabId -> {
                    Log.d(TAG, "[PROFILE] Tab selected: " + genderTabHost.getCurrentTab());
                    if (genderTabHost.getCurrentTab() == 0) {
                        gender = "M";
                    } else if (genderTabHost.getCurrentTab() == 1) {
                        gender = "W";
                    } else if (genderTabHost.getCurrentTab() == 2) {
                        gender = "";
                    }
        });

        // Runs after the tab listener is installed, so the tab that setData selects also sets
        // gender.
        if (Authentication.getProfile() != null) {
            setData(Authentication.getProfile());
        }

        overrideFonts();
    }

    /**
     * Copies the profile into the fields and views. The date parts are stored so save can check
     * them without parsing the shown text. The tab is chosen from isMan, isWoman and isNone; if
     * none of them holds, the first tab stays current while gender keeps the profile's value.
     */
    public void setData(AuthenticationProfile profile){

        RoundedImageView profile_image = (RoundedImageView) findViewById(R.id.profile_image);
        if (profile.getPhotoUrl() != null) {
            setPicture(profile_image, profile.getPhotoUrl().toString());
        }
        nombre.setText(profile.getName());
        textFechaNacimiento.setText(profile.getDateOfBirth());
        year = profile.getYear();
        month = profile.getMonth();
        day = profile.getDay();
        gender = profile.getGender();
        // Clears the selected state of each direct child of the TabHost before a tab is chosen.
        for (int a = 0; a < genderTabHost.getChildCount(); a++){
            genderTabHost.getChildAt(a).setSelected(false);
        }
        if (profile.isMan()){
            genderTabHost.setCurrentTab(0);
        }
        if (profile.isWoman()){
            genderTabHost.setCurrentTab(1);
        }
        if (profile.isNone()){
            genderTabHost.setCurrentTab(2);
        }
        Log.d(TAG, "[PROFILE] Initial Tab selected: " + genderTabHost.getCurrentTab());
    }

    /**
     * Opens a date picker at the stored date or, when any part is zero, at 1 January forty years
     * before today's year. For example, if the year is Y, the picker starts at 1 January of Y-40.
     */
    public void setDate(View v){
        int year = this.year;
        int month = this.month;
        int day = this.day;
        if (year * month * day == 0) {
            final LocalDate today = new LocalDate();
            year = today.getYear() - 40;
            month = 1;
            day = 1;
        }
        Context context = this;
        // On devices where PackageUtils.isBrokenSamsungDevice is true, the dialog is built in a
        // Holo light dialog theme instead.
        if (PackageUtils.isBrokenSamsungDevice()) {
            context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        }
        // The picker's month is 0-based, so 1 is added when storing it and subtracted when
        // opening. Picking March gives monthOfYear 2, which is stored as 3. The text is shown as
        // day-month-year without zero padding.
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year1, monthOfYear, dayOfMonth) -> {
            this.year = year1;
            this.month = monthOfYear+1;
            this.day = dayOfMonth;
            textFechaNacimiento.setText(this.day+"-"+this.month+"-"+this.year);
        }, year, month-1, day);
        dialog.show();
    }

    /**
     * Trims the name and collapses runs of whitespace, so "  a   b " becomes "a b". It then shows
     * only the first failing check: empty name, missing date, gender other than M or W, then
     * TimeUtils.esMayorDeEdad with 14.
     */
    public void save(View v){
        String nameString = nombre.getText().toString().trim().replaceAll("\\s+", " ");


        if (photoUrl!=null){
            Log.d(TAG, "[PROFILE] Imagen: " + photoUrl.toString());
        }
        else{
            Log.d(TAG, "[PROFILE] Sin imagen");
        }
        Log.d(TAG, "[PROFILE] Nombre: " + nameString);
        Log.d(TAG, "[PROFILE] Fecha Nacimiento: " + day + "-" + month + "-" + year);
        Log.d(TAG, "[PROFILE] Gender: " + gender);

        if ("".equals(nameString)){
            MyDialogs.showMessage(this, R.drawable.i_alert, "Por favor, introduce un nombre");
        }
        else if (year*month*day == 0){
            MyDialogs.showMessage(this, R.drawable.i_alert, "Por favor, introduce la fecha de nacimiento");
        }
        else if (!"M".equals(gender) && !"W".equals(gender)){
            MyDialogs.showMessage(this, R.drawable.i_alert, "Por favor, selecciona hombre o mujer");
        }
        else if (!TimeUtils.esMayorDeEdad(year, month, day, 14)){
            MyDialogs.showMessage(this, R.drawable.i_alert, "Lo siento, es necesario ser mayor de edad para registrarse");
        }
        else {
            // Saving is disabled while the update runs; the hideProgressBar override turns it back
            // on.
            showProgressBar();
            saveButton.setEnabled(false);
            // Works on a copy of the profile; if no copy exists, the progress bar is hidden and
            // nothing is saved.
            AuthenticationProfile myProfile = Authentication.getProfileCopy();
            if (myProfile != null) {
                if (imageChosen != null){
                    // The upload happens before the uploaded URI is read, and the thumbnail is
                    // cached under that URI's string.
                    Authentication.uploadProfileImage(imageChosen);
                    myProfile.setPhotoUrl(Authentication.getUploadedProfileImageUri());
                    Cache.addToCache(Authentication.getUploadedProfileImageUri().toString(), imageChosen);
                }
                myProfile.setName(nameString);
                myProfile.setDay(day);
                myProfile.setMonth(month);
                myProfile.setYear(year);
                myProfile.setGender(gender);
                Authentication.updateProfile(myProfile, this);

                // Terms are marked as accepted right after updateProfile is called.
                Authentication.termsAndConditionsAccepted();

            }
            else hideProgressBar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; every item is reported as handled because the method always
        // returns true.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void hideProgressBar() {
        // Runs on the UI thread so it can be called from background callbacks, and it turns the
        // save button back on each time.
        runOnUiThread(() -> {
            super.hideProgressBar();
            saveButton.setEnabled(true);
        });
    }

    public void logout(View v) {
        // Signs out and closes the screen only after the user confirms.
        MyDialogs.showConfirmation(this, "¿Seguro que quieres cerrar sesión?", (dialog, which) -> {
            Authentication.signOut();
            finish();
        });
    }
}
