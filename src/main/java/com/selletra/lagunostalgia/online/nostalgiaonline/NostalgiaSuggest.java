/*
 * Lets the user type a suggestion and posts it to the song server's "song_suggest" method through
 * SongReportTask. A submit tap checks, in order, for non-blank text, a logged-in
 * OnlineConfig.currentUser and a network. Only then is the request built and the task run, with a
 * progress dialog shown from onStart until the result. The screen closes only when the server
 * reports the suggestion as stored; otherwise it stays open with the text.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.StatusListener;
import com.selletra.lagunostalgia.common.asynctask.SongReportTask;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;

/**
 * Sends a song suggestion of the logged-in user to the song server ("song_suggest"). The drawer
 * offers it only when login is on; a user who is not logged in is sent to the login screen.
 */
public class NostalgiaSuggest extends AppCompatActivity {

    OnlineHelper helper;
    ProgressDialog progressDialog;
    EditText suggestInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_suggest);

        helper = new OnlineHelper(this);
        helper.setupWindow(getWindow());
        helper.setStatusBarColor(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        Toolbar toolbar = findViewById(R.id.toolbar_suggest);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        suggestInput = findViewById(R.id.et_suggest);
        Button submitButton = findViewById(R.id.button_suggest_submit);
        submitButton.setBackground(helper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or spaces-only text is refused; text that passes is sent untrimmed.
                if (suggestInput.getText().toString().trim().isEmpty()) {
                    Toast.makeText(NostalgiaSuggest.this, getString(R.string.enter_suggest), Toast.LENGTH_SHORT).show();
                } else if (OnlineConfig.currentUser == null) {
                    Toast.makeText(NostalgiaSuggest.this, getString(R.string.not_log), Toast.LENGTH_SHORT).show();
                    // handleLogin opens the login screen, or logs out instead when
                    // OnlineConfig.isLogged is still set.
                    helper.handleLogin();
                } else {
                    submitSuggestion();
                }
            }
        });
    }

    /**
     * Reached only after the blank-text and login checks in the click handler, so currentUser is
     * non-null when the request is built below.
     */
    private void submitSuggestion() {
        // Checked before the task starts, so no dialog appears while offline.
        if (!helper.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // The suggestion travels as the report field and the user's id as user_id. Every other
        // field is empty and left out of the request, while page 0 is still sent.
        new SongReportTask(new StatusListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onStatusResult(String success, String stored, String message) {
                progressDialog.dismiss();
                // Any success value other than "1" shows a generic server error, and the server's
                // message is dropped.
                if (!success.equals("1")) {
                    Toast.makeText(NostalgiaSuggest.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(NostalgiaSuggest.this, message, Toast.LENGTH_SHORT).show();
                // A success whose stored flag is not "1" shows the message but keeps the screen
                // and its text for another try.
                if (stored.equals("1")) {
                    finish();
                }
            }
        }, helper.getAPIRequest("song_suggest", 0, "", "", "", "", "", "", "", "", "", "", "", "", "",
                OnlineConfig.currentUser.getId(), suggestInput.getText().toString(), null)).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like Back and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
