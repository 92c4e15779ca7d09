/*
 * Menu screen of user options, built with the my_profile_menu layout. The home item closes it, and
 * the editProfile, followers and blocked handlers each start LoginProfileActivity.
 */
package com.fendanex.quiniela;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.fendanex.quiniela.views.QuinielaActivity;

public class MyProfileMenuActivity extends QuinielaActivity {
    private static final String TAG = "LoginProfileActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.my_profile_menu, "OPCIONES DE USUARIO", true, false);

        overrideFonts();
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

    public void editProfile(View v){
        startActivity(new Intent(this, LoginProfileActivity.class));
    }
    public void followers(View v){
        startActivity(new Intent(this, LoginProfileActivity.class));
    }
    public void blocked(View v){
        startActivity(new Intent(this, LoginProfileActivity.class));
    }
}
