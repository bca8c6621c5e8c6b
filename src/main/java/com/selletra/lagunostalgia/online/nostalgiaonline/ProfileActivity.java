/*
 * Shows the signed-in user's name, email and phone from OnlineConfig.currentUser, or a
 * not-logged-in message when there is no user with a non-empty id. onCreate sets up Remote Config,
 * the helper, the progress dialog and the views. It then loads a banner ad chosen by a Remote
 * Config value and, for a signed-in user, runs ProfileFetchTask through a StatusListener whose
 * callbacks show and dismiss the dialog and route to displayProfile or to the invalid-user
 * handling. ProfileEditActivity is opened from the menu, and the shared OnlineConfig.needsRefresh
 * flag makes onResume redraw the profile after a successful edit.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.StatusListener;
import com.selletra.lagunostalgia.common.task.ProfileFetchTask;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Created in onCreate before loadProfile can run, because the fetch listener's onStart shows
     * it and onStatusResult dismisses it; setCancelable(false) keeps it up until a result arrives.
     */
    ProgressDialog progressDialog;
    Toolbar toolbar;

    TextView nameText;
    TextView emailText;
    TextView phoneText;
    TextView notLogText;
    LinearLayout phoneLayout;
    View phoneDivider;
    OnlineHelper helper;
    private LinearLayout adLayout;

    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";

    private void fetchRemoteConfig() {

        // fetchAndActivate runs asynchronously, and its result is only logged. Reads made before
        // it completes, such as loadBannerAd in onCreate, see the values already active or the
        // defaults from R.xml.defaults.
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

    private void loadProfile() {
        // With no network the request is never sent and only a toast appears; the profile views
        // stay as the layout defines them.
        if (helper.isNetworkAvailable()) {
            new ProfileFetchTask(new StatusListener() {
                @Override
                public void onStart() {
                    progressDialog.show();

                }

                @Override
                public void onStatusResult(String flag, String statusCode, String message) {

                    // Dismissed before branching so that every outcome, including the server-error
                    // toast, leaves the dialog closed.
                    progressDialog.dismiss();
                    // flag "1" means the request itself succeeded. statusCode "1" then marks a
                    // valid user; any other code hides the not-logged-in text and hands the
                    // activity to helper.handleInvalidUser.
                    if (flag.equals("1")) {
                        // success
                        if (statusCode.equals("1")) {
                            displayProfile();
                        } else {
                            showNotLogMessage(Boolean.FALSE, getString(R.string.invalid_user));
                            helper.handleInvalidUser(ProfileActivity.this);
                        }
                    } else {
                        // Issue with server
                        Toast.makeText(ProfileActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }

                }
            }, helper.getAPIRequest(
                    "user_profile",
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
                    "",
                    "",
                    "",
                    "",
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
        // 3600 seconds is one hour: a fetch within an hour of the last successful one is served
        // from the cache instead of the server.
        configSettings.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings settings = configSettings.build();
        remoteConfig.setConfigSettingsAsync(settings);
        // These defaults back getString until a fetched config has been activated.
        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }

    public void showNotLogMessage(Boolean visibility, String message) {

        // When visibility is false the message argument is not used; the text view is only hidden.
        if (visibility) {
            notLogText.setText(message);
            notLogText.setVisibility(View.VISIBLE);
        } else {
            notLogText.setVisibility(View.GONE);
        }

    }

    public void displayProfile() {
        nameText.setText(OnlineConfig.currentUser.getName());
        phoneText.setText(OnlineConfig.currentUser.getPhone());
        emailText.setText(OnlineConfig.currentUser.getEmail());
        // The phone row and its divider are only ever switched to visible here. A blank or
        // all-space phone therefore leaves them as the layout defines them.
        if (!OnlineConfig.currentUser.getPhone().trim().isEmpty()) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
        }

        notLogText.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_profile);

        // Access Remote Config
        initRemoteConfig();
        // initRemoteConfig must run first because it assigns remoteConfig, which both
        // fetchRemoteConfig and loadBannerAd use.
        fetchRemoteConfig();

        // The helper must exist before loadBannerAd and loadProfile, which both call it.
        helper = new OnlineHelper(this);
        helper.setupWindow(getWindow());
        helper.setStatusBarColor(getWindow());
        toolbar = findViewById(R.id.toolbar_pro);

        // Set toolbar
        setSupportActionBar(toolbar);

        // Activate back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        nameText = findViewById(R.id.tv_prof_fname);
        emailText = findViewById(R.id.tv_prof_email);
        phoneText = findViewById(R.id.tv_prof_mobile);
        notLogText = findViewById(R.id.textView_notlog);
        phoneLayout = findViewById(R.id.ll_prof_phone);
        phoneDivider = findViewById(R.id.view_prof_phone);

        // Ads
        adLayout = findViewById(R.id.ll_adView);
        loadBannerAd(null);

        // A user counts as signed in only when currentUser is non-null and its id is not the empty
        // string. The same test guards the edit menu item and its click handler.
        if (OnlineConfig.currentUser != null && !OnlineConfig.currentUser.getId().equals("")) {
            loadProfile();
        } else {
            showNotLogMessage(Boolean.TRUE, getString(R.string.not_log));
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // Show the edit option only for a logged-in user
        if (OnlineConfig.currentUser != null && !OnlineConfig.currentUser.getId().equals("")) {
            menu.findItem(R.id.item_profile_edit).setVisible(true);
        } else {
            menu.findItem(R.id.item_profile_edit).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like the system back button and returns to the previous screen.
                onBackPressed();
                break;

            case R.id.item_profile_edit:
                // Checked again when the item is selected, so a tap never opens the editor without
                // a signed-in user.
                if (OnlineConfig.currentUser != null && !OnlineConfig.currentUser.getId().equals("")) {
                    Intent intent = new Intent(this, ProfileEditActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.not_log), Toast.LENGTH_SHORT).show();
                }

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // ProfileEditActivity sets this flag after a successful update. Clearing it before
        // displayProfile makes each update redraw the profile once, from the values already saved
        // on currentUser, without a new fetch.
        if (OnlineConfig.needsRefresh) {
            OnlineConfig.needsRefresh = Boolean.FALSE;
            displayProfile();
        }
        super.onResume();
    }


}
