/*
 * Lets a signed-in user change their name, email, phone and, optionally, password, starting from
 * the values on OnlineConfig.currentUser. onCreate wires up Remote Config, the helper, the
 * progress dialog and the inputs, fills the inputs via populateFields and loads a banner chosen by
 * a Remote Config value. The update button runs validateInputs and, only when it passes,
 * updateProfile, which sends the fields through ProfileUpdateTask. On success, saveProfileLocally
 * copies the fields onto currentUser, OnlineConfig.needsRefresh is set for ProfileActivity to act
 * on when it resumes, and the screen finishes. Errors are shown on the email field, in a dialog or
 * in a toast, depending on the status code and message.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.StatusListener;
import com.selletra.lagunostalgia.common.task.ProfileUpdateTask;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.SessionStore;

import androidx.core.view.ViewCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileEditActivity extends AppCompatActivity {

    /**
     * Created in onCreate; the update listener's onStart shows it and onStatusResult dismisses it,
     * and being non-cancelable it stays up until the result arrives.
     */
    ProgressDialog progressDialog;
    Toolbar toolbar;
    private EditText nameInput;
    private EditText emailInput;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;

    OnlineHelper helper;
    SessionStore sessionStore;
    private LinearLayout adLayout;

    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";

    private void fetchRemoteConfig() {

        // fetchAndActivate is asynchronous and its result is only logged; loadBannerAd in onCreate
        // reads whatever values are active at that moment, or the defaults.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(logTag, "Config params updated: " + updated);
                        }

                    }
                });

    }

    /**
     * Sends the email, password, name and phone fields and the current user id as a
     * user_profile_update request. The field text is read when this method runs, which is after
     * validateInputs has passed, and an empty password field is sent as an empty string.
     */
    private void updateProfile() {
        // Without a network only a toast is shown; nothing is sent and the form keeps its
        // contents.
        if (helper.isNetworkAvailable()) {
            new ProfileUpdateTask(new StatusListener() {
                @Override
                public void onStart() {
                    progressDialog.show();

                }

                @Override
                public void onStatusResult(String flag, String statusCode, String message) {

                    // Dismissed before branching, so every outcome leaves the dialog closed.
                    progressDialog.dismiss();
                    if (flag.equals("1")) {
                        // For a successful request, statusCode "1" commits the edit and "-1" shows
                        // an unauthorized-access dialog. Any other code falls to the message-based
                        // handling below, and in those last two cases the activity stays open so
                        // the user can retry.
                        switch (statusCode) {
                            case "1":
                                // saveProfileLocally reads the inputs again at this point rather
                                // than reusing the values sent with the request.
                                saveProfileLocally();
                                // Tells ProfileActivity to redraw from the updated currentUser on
                                // its next onResume.
                                OnlineConfig.needsRefresh = Boolean.TRUE;
                                // finish() only schedules the activity's close, so the toast below
                                // can still use this activity as its context.
                                finish();
                                Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                            case "-1":
                                helper.showErrorDialog(
                                        getString(R.string.error_unauth_access),
                                        message);
                                break;
                            default:

                                // Matching is on the message text. A message containing this
                                // phrase is attached to the email field as an error and the field
                                // takes focus; any other message becomes a toast.
                                if (message.contains("Email address already used")) {
                                    emailInput.setError(message);
                                    emailInput.requestFocus();
                                } else {
                                    Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
                                }

                        }
                    } else {
                        // Issue with server
                        Toast.makeText(ProfileEditActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }

                }
            }, helper.getAPIRequest(
                    "user_profile_update",
                    0,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    emailInput.getText().toString(),
                    passwordInput.getText().toString(),
                    nameInput.getText().toString(),
                    phoneInput.getText().toString(),
                    OnlineConfig.currentUser.getId(),
                    "",
                    null)).execute();

        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadBannerAd(String[] bundleAdData) {

        // The value of this key picks the ad network; a value outside the five checked here loads
        // no banner.
        String adPlatform = remoteConfig.getString("banner_online_21");
        if (adPlatform.equals("admob")) {
            helper.loadAdmob(adLayout);
        } else if (adPlatform.equals("fan")) {
            helper.loadFan(adLayout);
        } else if (adPlatform.equals("iron")) {
            helper.loadIron(adLayout);
        } else if (adPlatform.equals("applovin")) {
            helper.loadApplovin(adLayout);
        } else if (adPlatform.equals("startapp")) {
            helper.loadStartApp(adLayout);
        }

    }

    private void initRemoteConfig() {

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // 3600 seconds is one hour: fetches within an hour of the last successful one are served
        // from the cache.
        configSettings.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings settings = configSettings.build();
        remoteConfig.setConfigSettingsAsync(settings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }

    /**
     * Copies the submitted name, email and phone onto the shared currentUser so ProfileActivity
     * can show them without a new fetch; the password is not stored on the user here.
     */
    private void saveProfileLocally() {
        // Keep the edited name, email and phone on the current user
        OnlineConfig.currentUser.setName(nameInput.getText().toString());
        OnlineConfig.currentUser.setEmail(emailInput.getText().toString());
        OnlineConfig.currentUser.setPhone(phoneInput.getText().toString());
        // The session store's needsRefresh is set to false only when a password was entered; an
        // empty password field leaves it untouched.
        if (!passwordInput.getText().toString().equals("")) {
            sessionStore.setNeedsRefresh(Boolean.FALSE);
        }
    }

    /**
     * Clears earlier errors, then applies the checks in order and stops at the first failure, so
     * only one field is flagged per press. For example, an empty name combined with mismatched
     * passwords reports just the name.
     */
    private Boolean validateInputs() {

        nameInput.setError(null);
        emailInput.setError(null);
        confirmPasswordInput.setError(null);

        // Validations
        // Whole name
        if (nameInput.getText().toString().trim().isEmpty()) {
            nameInput.setError(getString(R.string.cannot_empty));
            nameInput.requestFocus();
            return Boolean.FALSE;
        } else if (emailInput.getText().toString().trim().isEmpty()) {
            // email
            emailInput.setError(getString(R.string.email_empty));
            emailInput.requestFocus();
            return Boolean.FALSE;
        } else if (passwordInput.getText().toString().endsWith(" ")) {
            // Password ends with space
            passwordInput.setError(getString(R.string.pass_end_space));
            // Only a trailing space is rejected here: "abc " fails, while a leading space is
            // allowed.
            passwordInput.requestFocus();
            return Boolean.FALSE;
        } else if (!passwordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
            // password and confirmation password should match
            confirmPasswordInput.setError(getString(R.string.pass_nomatch));
            // Both sides are trimmed before comparing, so "abc" and " abc" count as equal. Two
            // empty fields also match, which lets an update go through with no password.
            confirmPasswordInput.requestFocus();
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

    /**
     * Requires a non-null currentUser; ProfileActivity opens this screen only after its signed-in
     * check passes.
     */
    public void populateFields() {
        nameInput.setText(OnlineConfig.currentUser.getName());
        phoneInput.setText(OnlineConfig.currentUser.getPhone());
        emailInput.setText(OnlineConfig.currentUser.getEmail());
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_profile_edit);

        // Access Remote Config
        initRemoteConfig();
        // initRemoteConfig must come first because it assigns remoteConfig, which
        // fetchRemoteConfig and loadBannerAd use.
        fetchRemoteConfig();

        // Object to store the session
        sessionStore = new SessionStore(this);

        // The helper must exist before loadBannerAd, the button background and updateProfile, all
        // of which call it.
        helper = new OnlineHelper(this);
        helper.setupWindow(getWindow());
        helper.setStatusBarColor(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        toolbar = findViewById(R.id.toolbar_proedit);

        // Set toolbar
        setSupportActionBar(toolbar);

        // Activate back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button updateProfileButton = findViewById(R.id.button_prof_update);
        nameInput = findViewById(R.id.editText_profedit_name);
        emailInput = findViewById(R.id.editText_profedit_email);
        phoneInput = findViewById(R.id.editText_profedit_phone);
        passwordInput = findViewById(R.id.editText_profedit_password);
        confirmPasswordInput = findViewById(R.id.editText_profedit_cpassword);

        // Tint the inputs with the primary colour
        ViewCompat.setBackgroundTintList(nameInput, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        ViewCompat.setBackgroundTintList(emailInput, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        ViewCompat.setBackgroundTintList(phoneInput, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        ViewCompat.setBackgroundTintList(passwordInput, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        ViewCompat.setBackgroundTintList(confirmPasswordInput, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));

        // Ads
        adLayout = findViewById(R.id.ll_adView);
        loadBannerAd(null);

        // Runs after the inputs are bound, because it writes currentUser's values into them.
        populateFields();


        // The helper builds the button's background drawable from the primary colour.
        updateProfileButton.setBackground(helper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));


        updateProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate inputs
                if (validateInputs()) {
                    // updateProfile is reached only when validateInputs returns true; a failed
                    // check leaves its error on the field and nothing is sent.
                    updateProfile();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like the system back button and leaves the form without saving.
                onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(item);
    }


}
