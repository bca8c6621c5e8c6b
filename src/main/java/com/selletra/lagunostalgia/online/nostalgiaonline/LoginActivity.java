/*
 * Builds the form and refills it from SessionStore when remember me was set. Fields are checked
 * locally before login sends one "user_login" request through AuthTask while a progress dialog is
 * shown. The result callback sorts the reply into a server failure, an unauthorised-access dialog,
 * a refusal message, or a success. A success sets OnlineConfig.currentUser and isLogged and saves
 * the credentials. Success always finishes the screen, and only an empty "from" opens
 * NostalgiaOnlineMain first.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.PlaylistListener;
import com.selletra.lagunostalgia.core.asynctask.AuthTask;
import com.selletra.lagunostalgia.core.item.UserAccount;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.SessionStore;

/**
 * Logs a user in to the song server with email and password. NostalgiaSplashOnline opens it on
 * the first run (extra "from" is ""), and a login then opens home; OnlineHelper opens it from the
 * online screens ("from" is "app"), and a login returns there. With remember me the login is kept
 * in SessionStore for the next start.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Created in onCreate; supplies the window styling, button background, network check, error
     * dialog and request string.
     */
    OnlineHelper helper;
    SessionStore sessionStore;
    ProgressDialog progressDialog;

    EditText emailInput;
    EditText passwordInput;
    CheckBox rememberMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_login);

        helper = new OnlineHelper(this);
        helper.setupWindow(getWindow());
        helper.setStatusBarColor(getWindow());
        sessionStore = new SessionStore(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss the dialog while the request runs; only the
        // result callback dismisses it.
        progressDialog.setCancelable(false);

        Toolbar toolbar = findViewById(R.id.toolbar_login);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailInput = findViewById(R.id.editText_login_email);
        passwordInput = findViewById(R.id.editText_login_password);
        rememberMe = findViewById(R.id.checkBox_login_remember);
        // A remembered login fills the form again
        if (sessionStore.isRememberMe()) {
            emailInput.setText(sessionStore.getEmail());
            passwordInput.setText(sessionStore.getPassword());
            rememberMe.setChecked(true);
        }

        Button loginButton = findViewById(R.id.button_login);
        loginButton.setBackground(helper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is refused on that field, before any request.
                emailInput.setError(null);
                // Both errors are cleared first, so an error from an earlier tap does not stay on
                // a field that is now filled.
                passwordInput.setError(null);
                // The email is trimmed before the check, so a field of only spaces counts as
                // empty. The password is not trimmed, so spaces alone pass.
                if (emailInput.getText().toString().trim().isEmpty()) {
                    emailInput.setError(getString(R.string.email_empty));
                    emailInput.requestFocus();
                } else if (passwordInput.getText().toString().isEmpty()) {
                    passwordInput.setError(getString(R.string.cannot_empty));
                    passwordInput.requestFocus();
                } else {
                    login();
                }
            }
        });
    }

    private void login() {
        // Without a network no task is started and the form is left as it is.
        if (!helper.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // The same trimmed email is sent, stored in the account and saved; the password goes
        // exactly as typed.
        final String email = emailInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // The request fills only the email and password slots of getAPIRequest, with page 0 and
        // every other field blank. The listener shows the dialog in onStart and dismisses it first
        // in onPlaylistResult, whatever the outcome.
        new AuthTask(new PlaylistListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onPlaylistResult(String result, String success, String message, String userId, String name) {
                progressDialog.dismiss();
                // A result other than "1" is a server error and is checked before success is read.
                // After that, success "-1" shows the unauthorised-access dialog, and any other
                // value but "1" shows the server's message.
                if (!result.equals("1")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                } else if (success.equals("-1")) {
                    helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (!success.equals("1")) {
                    // the server's refusal, e.g. a wrong password
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    // The account is built from the reply's user id and name plus the typed email.
                    OnlineConfig.currentUser = new UserAccount(userId, name, email, "");
                    OnlineConfig.isLogged = true;
                    // Email and password are saved even when remember me is unchecked; the flag
                    // alone decides whether onCreate refills the form.
                    sessionStore.setRememberMe(rememberMe.isChecked());
                    sessionStore.setEmail(email);
                    sessionStore.setPassword(password);
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    // The first run goes on to home; otherwise back to the screen that opened it.
                    if ("".equals(getIntent().getStringExtra("from"))) {
                        startActivity(new Intent(LoginActivity.this, NostalgiaOnlineMain.class));
                    }
                    finish();
                }
            }
        }, helper.getAPIRequest("user_login", 0, "", "", "", "", "", "", "", "", "", email, password,
                "", "", "", "", null)).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
