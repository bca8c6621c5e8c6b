/*
 * Shows one switch bound to SessionStore's remember-me flag. The switch starts from the stored
 * value and writes each change straight back, with no save step.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.SessionStore;

/**
 * The online part's settings: the one that the app keeps for the user, whether the login is
 * remembered for the next start (SessionStore): NostalgiaSplashOnline then logs in with it.
 */
public class SettingActivity extends AppCompatActivity {

    SessionStore sessionStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_setting);

        // The helper is needed only for the window setup and the status bar colour, so it is not
        // kept.
        OnlineHelper helper = new OnlineHelper(this);
        helper.setupWindow(getWindow());
        helper.setStatusBarColor(getWindow());
        sessionStore = new SessionStore(this);

        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SwitchCompat rememberSwitch = findViewById(R.id.switch_remember);
        // The stored value is applied before the listener is attached, so this first setChecked
        // writes nothing back.
        rememberSwitch.setChecked(sessionStore.isRememberMe());
        rememberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off only affects the next start; the current session, held in
                // OnlineConfig, stays logged in. OnlineHelper's logout also clears this flag.
                sessionStore.setRememberMe(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
