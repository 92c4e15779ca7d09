package com.fendanex.quiniela;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Authentication;
import com.fendanex.utils.AuthenticationProfile;

import signin.SignInService;

/**
 * Sign-in: the account of the address given becomes the signed-in user; a profile that is not
 * complete yet (name, birth date, gender) is then completed in LoginProfileActivity.
 */
public class LoginFBActivity extends QuinielaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.login, "Registro", false, false);
        EditText email = findViewById(R.id.email);
        TextView error = findViewById(R.id.error_text);
        findViewById(R.id.login).setOnClickListener(v -> {
            SignInService.Account account = SignInService.signIn(email.getText().toString());
            if (account == null) {
                error.setText("Escribe un correo electrónico válido");
                return;
            }
            Authentication.signIn(new AuthenticationProfile(account.uid, account.email, Uri.parse(account.photoUrl), null));
            if (!Authentication.isComplete()) {
                startActivity(new Intent(this, LoginProfileActivity.class));
            }
            finish();
        });
    }
}
