/*
 * Shows the song at the shared queue position with its stats, image, rating and category, and lets
 * the user send a text report about it. onCreate reads the song from OnlineConfig, fills the views
 * and wires the submit button. A click needs non-blank text and OnlineConfig.isActionAllowed
 * before submitReport runs. submitReport checks the network, then runs SongReportTask with a
 * "song_report" request. Its listener shows the progress dialog on start, hides it on result, and
 * closes the screen only when both flags are "1".
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.common.asynctask.SongReportTask;
import com.selletra.lagunostalgia.callback.StatusListener;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ReportActivity extends AppCompatActivity {

    OnlineHelper helper;
    Song song;

    Toolbar toolbar;
    ProgressDialog progressDialog;

    Button btnSubmit;
    EditText etReport;
    TextView tvSongViews,tvSongDownloads,tvSongName,tvSongDuration,tvSongAvgRate,tvSongCat;
    ImageView ivSong;
    RatingBar rbSong;

    /**
     * Wraps the base context with ViewPump so that views inflated by this activity pass through
     * ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_report);

        // The song comes from shared static state: queue and queuePosition must be set
        // before launch, and an out-of-range position throws here.
        song= OnlineConfig.queue.get(OnlineConfig.queuePosition);

        helper = new OnlineHelper(this);
        helper.setStatusBarColor(getWindow());
        helper.setupWindow(getWindow());
        // Created once here and reused by the report listener, which shows it on start and
        // dismisses it on result.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        toolbar = findViewById(R.id.toolbar_about);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnSubmit = findViewById(R.id.button_report_submit);
        etReport = findViewById(R.id.et_report);
        tvSongViews = findViewById(R.id.tv_report_song_views);
        tvSongDownloads = findViewById(R.id.tv_report_song_downloads);
        tvSongName = findViewById(R.id.tv_report_song_name);
        tvSongDuration = findViewById(R.id.tv_report_song_duration);
        tvSongAvgRate = findViewById(R.id.tv_report_song_avg_rate);
        tvSongCat = findViewById(R.id.tv_report_song_cat);
        ivSong = findViewById(R.id.iv_report_song);
        rbSong = findViewById(R.id.rb_report_song);

        btnSubmit.setBackground(helper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));

        // Views and downloads arrive as strings and must parse as numbers; a null or non-numeric
        // value throws here and the screen fails to open.
        tvSongViews.setText(helper.formatNumber(Double.parseDouble(song.getViews()))); // view display
        tvSongDownloads.setText(helper.formatNumber(Double.parseDouble(song.getDownloads()))); // download display
        tvSongName.setText(song.getTitle()); // song name display
        tvSongDuration.setText(song.getDuration()); // song duration display


        Picasso.get().load(song.getImage())
                .placeholder(R.drawable.placeholder_song)
                .into(ivSong); // song image display

        tvSongAvgRate.setTypeface(tvSongAvgRate.getTypeface(), Typeface.BOLD);
        // The average rating is shown as its raw text and also parsed for the bar, so "3.5"
        // appears as text and becomes setRating(3.5f).
        tvSongAvgRate.setText(song.getAverageRating());

        rbSong.setRating(Float.parseFloat(song.getAverageRating())); // song rating display
        // Falls back to the secondary info when the song has no category.
        if(song.getCategory()!=null)
            tvSongCat.setText(song.getCategory()); // song category display
        else
            tvSongCat.setText(song.getSecondaryInfo());

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a report of only spaces count as empty, so it is rejected with a
                // prompt instead of being sent.
                if (etReport.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ReportActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else {
                    // Even non-empty text is sent only while the shared isActionAllowed flag is
                    // set; otherwise the helper shows its blocked notice.
                    if (OnlineConfig.isActionAllowed) {
                        submitReport();
                    } else {
                        helper.showActionBlocked();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Makes the toolbar's up arrow act like the back button.
        if(id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void submitReport() {
        if(helper.isNetworkAvailable()) {
            // The request is built from positional arguments: the song id, the current user id and
            // the untrimmed report text. OnlineConfig.currentUser must be set, or getId throws
            // before the task starts.
            new SongReportTask(new StatusListener() {

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onStatusResult(String success, String registered, String msg) {
                    // Dismissed before any branching, so the dialog closes whatever the result.
                    progressDialog.dismiss();
                    if (success.equals("1")) {
                        // When success is "1" but registered is not, no toast is shown and the
                        // screen stays open.
                        if (registered.equals("1")) {
                            // The toast is shown after finish; it still appears because the
                            // activity context stays valid for this call.
                            finish();
                            Toast.makeText(ReportActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ReportActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.getAPIRequest("song_report", 0, "", song.getId(), "", "", "", "", "",
                    "", "", "", "", "", "", OnlineConfig.currentUser.getId(),
                    etReport.getText().toString(), null)).execute();
        }else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
