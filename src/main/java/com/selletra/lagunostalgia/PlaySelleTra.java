/*
 * Plays the app's bundled songs one at a time in a full-screen activity. Each song shows its
 * title, lyrics and an asset image animated by KenBurnsView, with next and previous buttons and an
 * automatic advance on completion that wraps back to the first song. currentIndex is the shared
 * cursor into songData's parallel arrays, and every playback, ringtone and wallpaper action reads
 * it. Ringtone actions copy the current song's raw audio to external storage and register it as
 * phone, notification, alarm or per-contact ringtone. On API 23+ they first pass through
 * write-settings and permission requests whose request codes are the RingtoneManager type
 * constants (or 100 for contacts), so onActivityResult and onRequestPermissionsResult can resume
 * the same action. The activity also runs a sleep timer that closes it, hands off to a live
 * wallpaper, pauses on incoming calls, and reads a Remote Config value for an external link.
 */
package com.selletra.lagunostalgia;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;

import com.selletra.lagunostalgia.backing.BackingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Every clickable control is routed through the single onClick below, which dispatches on view id.
 * showInterLaguAd, loadInterLaguAd and loadOfflineBanner come from AdActivity.
 */
public class PlaySelleTra extends AdActivity implements View.OnClickListener {

    /**
     * Static, so it is shared beyond this instance. initRemoteConfig assigns it, and that must
     * happen before fetchRemoteConfig or any getString call reads it.
     */
    public static FirebaseRemoteConfig playerRemoteConfig;
    private final static String logTag = null;
    /**
     * Asset name of the image picked for the live wallpaper. It is public and static so it
     * outlives this activity. It starts as "bg1.jpg" and is replaced with the current song's image
     * each time the wallpaper button is pressed.
     */
    public static String currentImageName = "bg1.jpg";
    /**
     * Shows the success toast for any message it receives. onClick posts to it with a 1600 ms
     * delay when the wallpaper service already reports running, instead of opening the chooser.
     */
    Handler wallpaperHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast toast = Toast.makeText(PlaySelleTra.this, getString(R.string.wallpaper_successful), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }
    };
    /**
     * Application context set in onCreate; autoAdvance uses it to open raw audio resources.
     */
    Context context;
    TimePickerDialog sleepTimerDialog;
    LinearLayout settingRingLayout;
    ProgressBar loadingBar;
    LinearLayout mainLayout;
    /**
     * Built on first use by requestWriteSettings and reused for later requests.
     */
    Intent writeSettingsIntent;
    KenBurnsView kenBurnsView;
    LinearLayout phoneRingLayout;
    LinearLayout notificationRingLayout;
    RelativeLayout contactRingLayout;
    LinearLayout alarmRingLayout;
    LinearLayout moreInfoLayout;
    ImageView wallpaperButton;
    ImageView ringButton;

    TextView alarmTimeText;

    ImageView lyricsButton;
    TextView lyricText;
    ImageView playButton;
    ImageView nextButton;
    ImageView prevButton;
    ImageView sleepTimerButton;
    TextView titleText;
    private MediaPlayer mediaPlayer;
    /**
     * Index into songData.titles, lyricIds, audioIds and images alike. It starts from the
     * "position" extra and must lie in 0..songCount-1 whenever those arrays are read.
     */
    int currentIndex;
    /**
     * Set from songData.audioIds.length in onCreate, and it is the divisor in autoAdvance, so it
     * must be positive by the time any song completes.
     */
    private int songCount = 0;
    /**
     * While true, autoAdvance switches the track without refreshing the title, lyrics, background
     * or buttons.
     */
    boolean paused = false;
    private Typeface typeface;


    /**
     * Formats the sleep timer's remaining milliseconds as HH:mm:ss; onCreate sets it to GMT.
     */
    DateFormat timeFormat;
    /**
     * True while sleepTimer counts down. While it is true, the sleep timer button cancels the
     * timer instead of opening the picker.
     */
    boolean sleepTimerActive;
    /**
     * Countdown length derived from sleepHour and sleepMinute when the picker is confirmed.
     */
    long sleepTimerMillis;
    /**
     * Written by onTimeSet before the dialog's positive-button code reads them; both are reset to
     * 0 on cancel.
     */
    int sleepHour;
    int sleepMinute;
    public CountDownTimer sleepTimer;
    /**
     * Kept in a field so onDestroy can unregister it.
     */
    PhoneStateListener callListener;
    SongData songData = new SongData();
    BackingHelper backingHelper;

    /**
     * Steps to the next song and starts it on a newly created player. The caller must release the
     * old player first, as the next-button case does, because the field is overwritten here. The
     * buttons are refreshed before the range check, and an index outside 0..songCount-1 leaves the
     * screen and audio untouched. The completion listener hands off to autoAdvance, which keeps
     * reusing this same player instance.
     */
    private void showNextSong() {
        currentIndex++;
        updateNextButton();
        updatePrevButton();

        if (currentIndex >= 0 && currentIndex < songCount) {
            // set song title and lyrics
            titleText.setText(songData.titles[currentIndex]);
            lyricText.setText(songData.lyricIds[currentIndex]);
            loadBackground();

            // MediaPlayer.create returns a prepared player that is not yet playing, so the start
            // branch is the one taken and the icon flips to pause.
            mediaPlayer = MediaPlayer.create(PlaySelleTra.this, songData.audioIds[currentIndex]);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.pause_btn);
            } else {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.play_btn);
            }
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    autoAdvance();
                }
            });
        }
    }

    /**
     * Mirror of showNextSong stepping back by one. The previous button is disabled at index 0, so
     * the UI cannot drive the index below zero.
     */
    private void showPreviousSong() {
        currentIndex--;
        updateNextButton();
        updatePrevButton();

        if (currentIndex >= 0 && currentIndex < songCount) {
            // set song title and lyrics
            titleText.setText(songData.titles[currentIndex]);
            lyricText.setText(songData.lyricIds[currentIndex]);
            loadBackground();

            mediaPlayer = MediaPlayer.create(PlaySelleTra.this, songData.audioIds[currentIndex]);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.pause_btn);
            } else {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.play_btn);
            }
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    autoAdvance();
                }
            });
        }
    }

    /**
     * Below API 23 the copy and registration run directly. From API 23, write-settings access is
     * needed first, then storage permission. Each missing grant ends this call, and the flow
     * resumes in onActivityResult or onRequestPermissionsResult under request code TYPE_RINGTONE.
     */
    private void setAsPhoneRingtone() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_RINGTONE, null, null);
        } else {
            if (!Settings.System.canWrite(this)) {
                requestWriteSettings(RingtoneManager.TYPE_RINGTONE);
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_RINGTONE);
                } else {
                    saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_RINGTONE, null, null);
                }
            }
        }
    }


    /**
     * Registers the copied file in MediaStore, updating the row with the same DATA path if one
     * exists and inserting one otherwise. It then makes that entry the default sound for a
     * RingtoneManager type, or a contact's custom ringtone when ringtoneType is 100. The type toast
     * is shown before any write, so it appears even if a later step fails. All exceptions here are
     * swallowed.
     */
    private void applyRingtone(String path, int ringtoneType, String contactId, String contactName) {
        File ringtoneFile = new File(path);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringtoneFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                Toast.makeText(getApplicationContext(), songData.titles[currentIndex] + getText(R.string.set_ringtonetoast), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                Toast.makeText(getApplicationContext(), songData.titles[currentIndex] + getText(R.string.notif_ringtoast), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                Toast.makeText(getApplicationContext(), songData.titles[currentIndex] + getText(R.string.set_alarmtoast), Toast.LENGTH_SHORT).show();
                break;
            default:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
        }

        // getContentUriForPath picks the internal or external audio table from the file path. This
        // one URI is then used for the query, the update, the insert and building the item URI.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
        Uri newUri = null;

        // Without a resolver nothing is registered, although the type toast above has already
        // shown.
        if (getContentResolver() == null)
            return;

        // Matching on the absolute DATA path means setting the same file again updates its row
        // instead of inserting a second one.
        try (Cursor cursor = getContentResolver().query(uri, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()}, null)) {

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    // id of the existing media entry
                    String _id = cursor.getString(0);

                    try {
                        getContentResolver().update(
                                uri,
                                values,
                                MediaStore.MediaColumns.DATA + "=?",
                                new String[]{ringtoneFile.getAbsolutePath()});
                    } catch (Exception ignored) {
                    }

                    // The query used a null projection, so column 0 is read as the row id.
                    // Appending it to the table URI gives the item URI; for example, id 42 yields
                    // the table URI with /42 added.
                    newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
                } else {
                    newUri = getContentResolver().insert(
                            uri,
                            values);
                }
            }

            // A null cursor or a failed insert leaves newUri null, so neither the system default
            // nor any contact is changed.
            if (newUri == null)
                return;

            // Type 100 matched the default case above (IS_RINGTONE, no toast). The same values,
            // with CUSTOM_RINGTONE added, are written to the contact row selected by contactId,
            // and the success toast follows whether or not that update threw.
            if (ringtoneType == 100) {
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
                try {
                    getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, "_id = ?", new String[]{contactId});

                } catch (Exception ignored) {
                }
                Toast.makeText(getApplicationContext(), "successful assinged ringtone " + songData.titles[currentIndex] + " to " + contactName, Toast.LENGTH_LONG).show();
            } else {
                // The registered item becomes the system default for this RingtoneManager type. On
                // API 23+ the callers reach this point only after Settings.System.canWrite has
                // returned true.
                RingtoneManager.setActualDefaultRingtoneUri(PlaySelleTra.this, ringtoneType, newUri);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Stops and releases the player, then clears the field so the null checks elsewhere skip it.
     * It does nothing when the field is already null.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * On the last index the next button is dimmed to alpha 0.5 and made unclickable. For example,
     * with 10 songs that happens at index 9. Any other index restores it.
     */
    private void updateNextButton() {
        if (currentIndex == songCount - 1) {
            nextButton.setAlpha(0.5f);
            nextButton.setClickable(false);
        } else {
            nextButton.setAlpha(1f);
            nextButton.setClickable(true);
        }
    }

    /**
     * Same rule for the previous button, which is dimmed and made unclickable only at index 0.
     */
    private void updatePrevButton() {
        if (currentIndex == 0) {
            prevButton.setAlpha(0.5f);
            prevButton.setClickable(false);
        } else {
            prevButton.setAlpha(1f);
            prevButton.setClickable(true);
        }
    }

    /**
     * Init the remote configs with config settings and default values
     */
    public void initRemoteConfig() {
        playerRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A 3600-second minimum interval lets fetchAndActivate serve cached values for up to an
        // hour. The defaults from R.xml.defaults answer getString until a fetch has been
        // activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        playerRemoteConfig.setConfigSettingsAsync(configSettings);
        playerRemoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    /**
     * Completion handler for every player created here. It wraps to the first song after the last
     * one: with songCount 5, index 4 becomes (4 + 1) % 5 = 0. Unlike the next button, it reuses
     * the existing player rather than creating a new one.
     */
    public void autoAdvance() {
        // update the current audio index
        currentIndex = ((currentIndex + 1) % songCount);
        // Opening the raw resource as a descriptor range lets the same player be fed the new track
        // through setDataSource.
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(songData.audioIds[currentIndex]);
        try {
            // reset returns the finished player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
            afd.close();
        } catch (IllegalArgumentException err) {
            Log.e(logTag, "Unable to play audio queue do to exception: " + err.getMessage(), err);
        } catch (IllegalStateException err) {
            Log.e(logTag, "Unable to play audio queue do to exception: " + err.getMessage(), err);
        } catch (IOException err) {
            Log.e(logTag, "Unable to play audio queue do to exception: " + err.getMessage(), err);
        }
        // Buttons are refreshed too because wrapping from the last song to index 0 flips both
        // their states.
        if (!paused) {
            titleText.setText(songData.titles[currentIndex]);
            lyricText.setText(songData.lyricIds[currentIndex]);
            loadBackground();
            updateNextButton();
            updatePrevButton();
        }

    }

    /**
     * uniqueId becomes the request code that onRequestPermissionsResult dispatches on, so it must
     * be one of the ringtone type constants or 100.
     */
    public void requestPermission(String permission, int uniqueId) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, uniqueId);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, uniqueId);
        }
    }

    /**
     * Decodes the current song's asset image and gives it to the Ken Burns view. It looks the view
     * up again on each call.
     */
    public void loadBackground() {
        kenBurnsView = findViewById(R.id.image);
        // use to try to open file in assets directory
        @SuppressWarnings("ResourceType")
        AssetManager assetManager = getAssets();
        InputStream inputStream;
        try {
            // songData.images holds asset paths. An IOException returns early, leaving the
            // previous image and skipping the listener.
            inputStream = assetManager.open(songData.images[currentIndex]);
            Drawable imageDrawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
            kenBurnsView.setImageDrawable(imageDrawable);
        } catch (IOException err) {
            return;
        }

        // kenburnsview listener
        kenBurnsView.setTransitionListener(new KenBurnsView.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {

            }
        });

    }

    /**
     * Opens the system screen where the user grants this app write-settings access.
     */
    public void requestWriteSettings(int reqCode) {
        if (writeSettingsIntent == null) {
            writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package: URI opens that screen for this app specifically.
            writeSettingsIntent.setData(Uri.parse("package:" + this.getPackageName()));
        }
        // The result arrives in onActivityResult under reqCode. That method ignores the result
        // code and checks canWrite again.
        startActivityForResult(writeSettingsIntent, reqCode);
    }

    /**
     * Copies the current song's raw audio to system/picx under external storage, with songName as
     * the file name, then registers it. The audio always comes from currentIndex, not from
     * songName, so every caller passes titles[currentIndex] to keep name and content matched. An
     * existing file of that name skips the copy; a copy that fails is deleted and not registered.
     */
    public void saveAndSetRingtone(String songName, int ringtoneType, String contactId, String contactName) {
        File systemDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "system" + "/");
        if (!systemDir.exists())
            systemDir.mkdirs();
        // java.io.File collapses the doubled separator, so this is the same picx directory that
        // songFile is built in.
        File picxDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "system" + "/" + "/picx");
        if (!picxDir.exists())
            picxDir.mkdirs();

        // The song title becomes the file name, so two songs with the same title would share one
        // file.
        File songFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "system" + "/" + "/picx", songName);

        // An existing file is reused as it is, so a song already copied once is not copied again.
        if (!songFile.exists()) {
            try (InputStream inputStream = getResources().openRawResource(songData.audioIds[currentIndex]);
                 FileOutputStream fileOutputStream = new FileOutputStream(songFile)) {
                // Copies in 1024-byte chunks until read stops returning a positive count. For
                // example, a 2500-byte resource is written as 1024, 1024, then 452 bytes.
                byte buffer[] = new byte[1024];
                int size;
                while ((size = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, size);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Removing the partial file matters because the existence check above would
                // otherwise treat a truncated copy as complete next time.
                songFile.delete();
                return;
            }
        }
        applyRingtone(songFile.getAbsolutePath(), ringtoneType, contactId, contactName);
    }

    /**
     * Opens the system live-wallpaper UI. From API 16 the intent names the given service
     * component, so its preview opens directly; earlier versions only get the general chooser. Any
     * exception from startActivity is swallowed, so a missing handler leaves the user on this
     * screen with no message.
     */
    public void setLiveWallpaper(Activity activity, String packageName, String livWallClassName) {

        ComponentName componentName;
        Intent intent;

        //Now that we have the package name and class. lets create a ComponentName for our wallaper
        componentName = new ComponentName(packageName, livWallClassName);
        //Now that we have our component name,lets start android live wallpaper preview activity
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // older versions only offer the live wallpaper chooser
            intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        } else {
            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // NEW_TASK lets the wallpaper preview start as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
        }
        // open the live wallpaper preview
        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Requires initRemoteConfig to have run. The listener is bound to this activity, so it is
     * dropped when the activity stops. Success logs whether new values were activated, and a
     * failed fetch is ignored.
     */
    public void fetchRemoteConfig() {
        playerRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d(logTag, "Config params updated: " + updated);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (data != null) {
                Uri contactUri = data.getData();
                Cursor cursor = null;
                // Order matters: column 0 is read as the contact name and column 1 as the contact
                // id.
                String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};
                if (contactUri == null || getContentResolver() == null)
                    return;

                try {
                    // A query exception leaves the cursor null, and the checks below then skip
                    // everything.
                    cursor = getContentResolver().query(contactUri, projection, null, null, null);
                } catch (Exception ignored) {
                }

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String contactName = cursor.getString(0);
                    String contactId = cursor.getString(1);

                    // Type 100 routes applyRingtone into its contact branch with this id and name.
                    saveAndSetRingtone(songData.titles[currentIndex], 100, contactId, contactName);
                }
                if (cursor != null)
                    cursor.close();
            }
        } else if (requestCode == RingtoneManager.TYPE_RINGTONE) {
            // The settings screen's result code is not used; canWrite is checked again, and if
            // access is still missing nothing happens. With access granted, the storage permission
            // step follows, then the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_RINGTONE);
                } else {
                    saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_RINGTONE, null, null);
                }
            }
        } else if (requestCode == RingtoneManager.TYPE_NOTIFICATION) {
            // Same continuation for the notification sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_NOTIFICATION, null, null);
                }
            }
        } else if (requestCode == RingtoneManager.TYPE_ALARM) {
            // Same continuation for the alarm sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_ALARM);
                } else {
                    saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_ALARM, null, null);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs on every back press, before either branch.
        showInterLaguAd();

        if (settingRingLayout.getVisibility() == View.VISIBLE) {
            settingRingLayout.setVisibility(View.GONE);
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every click that reaches this handler, before the id dispatch.
        showInterLaguAd();

        switch (v.getId()) {
            case R.id.playBtn:

                // Toggles on the player's actual state, and pauses or resumes the Ken Burns
                // animation together with the audio.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    kenBurnsView.pause();
                    playButton.setImageResource(R.drawable.play_btn);
                } else {
                    mediaPlayer.start();
                    kenBurnsView.resume();
                    playButton.setImageResource(R.drawable.pause_btn);

                }
                break;
            case R.id.nextBtn:
                // The release must come first because showNextSong overwrites the player field.
                releasePlayer();
                showNextSong();
                break;
            case R.id.prevBtn:
                releasePlayer();
                showPreviousSong();
                break;
            case R.id.ring_info_phone:
                setAsPhoneRingtone();
                break;

            // Same grant chain as setAsPhoneRingtone, using TYPE_NOTIFICATION as the request code
            // throughout.
            case R.id.notification_ring:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_NOTIFICATION, null, null);
                } else {
                    if (!Settings.System.canWrite(this)) {
                        requestWriteSettings(RingtoneManager.TYPE_NOTIFICATION);
                    } else {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_NOTIFICATION);
                        } else {
                            saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_NOTIFICATION, null, null);
                        }
                    }
                }

                break;
            // Below API 23 the contact picker opens directly. From API 23 it needs READ_CONTACTS,
            // and on a grant onRequestPermissionsResult opens the picker under code 100. The
            // chosen contact then arrives in onActivityResult.
            case R.id.contact_ring:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(Manifest.permission.READ_CONTACTS, 100);
                    } else {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
                    }
                }
                break;

            // Same grant chain as setAsPhoneRingtone, using TYPE_ALARM as the request code.
            case R.id.alarm_ring:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_ALARM, null, null);
                } else {
                    if (!Settings.System.canWrite(this)) {
                        requestWriteSettings(RingtoneManager.TYPE_ALARM);
                    } else {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RingtoneManager.TYPE_ALARM);
                        } else {
                            saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_ALARM, null, null);
                        }
                    }
                }
                break;
            case R.id.ring_info_more1:

                // The "dev_id" value comes from Remote Config, or its default, and is parsed as a
                // URI. The resolveActivity check avoids calling startActivity when no app can
                // handle it.
                String devUrl = playerRemoteConfig.getString("dev_id");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(devUrl));
                if (browserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browserIntent);
                }
                break;

            case R.id.setwallBtn:
                // The image name is stored before either branch, so it is updated even when only
                // the toast is shown.
                currentImageName = songData.images[currentIndex];
                if (!KenanganLiveWallpaperService.isRunning) {
                    setLiveWallpaper(this, getPackageName(), getPackageName() + ".KenanganLiveWallpaperService");
                } else {
                    wallpaperHandler.sendEmptyMessageDelayed(0, 1600);
                }
                break;

            case R.id.setringBtn:
                // Shows or hides the ring settings panel; onBackPressed can also hide it.
                if (settingRingLayout.getVisibility() == View.VISIBLE) {
                    settingRingLayout.setVisibility(View.GONE);
                } else {
                    settingRingLayout.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.sleepTimerBtn:
                // Tapping while a countdown runs cancels it and restores the idle icon without
                // opening the picker.
                if (sleepTimerActive) {
                    sleepTimerActive = false;
                    sleepTimerButton.setImageResource(R.drawable.ring_info_alarmn);
                    alarmTimeText.setVisibility(View.GONE);
                    sleepTimer.cancel();
                    sleepTimer = null;
                    return;
                }
                // default values, showing 00:00
                sleepTimerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        sleepHour = hourOfDay;
                        sleepMinute = minute;
                    }
                }, 0, 0, true) {
                    // super.onClick runs first, and for the positive button it calls onTimeSet,
                    // which fills sleepHour and sleepMinute before they are read below.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        super.onClick(dialog, which);
                        if (which == BUTTON_POSITIVE) {

                            // Choosing 00:00 starts no timer.
                            if (sleepHour == 0 && sleepMinute == 0) {
                                sleepTimerMillis = 0;
                                sleepTimerActive = false;
                            } else {
                                sleepTimerActive = true;
                                // For example, 1 hour 30 minutes gives 1 * 3600000 + 30 * 60000 =
                                // 5400000 ms.
                                sleepTimerMillis = sleepHour * 3600000 + sleepMinute * 60000;
                            }
                            sleepTimerDialog.dismiss();
                            if (sleepTimerActive) {
                                alarmTimeText.setVisibility(View.VISIBLE);
                                sleepTimerButton.setImageResource(R.drawable.ring_info_alarmy);
                                sleepTimer = null;
                                // Counts down sleepTimerMillis, ticking once per second.
                                sleepTimer = new CountDownTimer(sleepTimerMillis, 1000) {
                                    @Override
                                    public void onFinish() {
                                        // when the CountDownTimer finishes

                                        sleepTimerActive = false;
                                        // When the countdown ends, the timer display is hidden,
                                        // the player is released and the activity closes.
                                        alarmTimeText.setVisibility(View.GONE);
                                        sleepTimerButton.setBackgroundResource(R.drawable.ring_info_alarmn);
                                        if (mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                        finish();
                                    }

                                    // Shows the time left. For example, 5399000 ms formats as
                                    // 01:29:59 because the formatter is in GMT.
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // millisUntilFinished    The amount of time until finished.
                                        alarmTimeText.setText("" + timeFormat.format(millisUntilFinished));
                                    }
                                };
                                sleepTimer.start();


                            }
                        } else if (which == BUTTON_NEGATIVE) {
                            // Cancelling clears the chosen time and leaves no timer running.
                            sleepHour = 0;
                            sleepMinute = 0;
                            sleepTimerDialog.dismiss();
                            sleepTimerDialog = null;
                            sleepTimerActive = false;
                        }
                    }
                };
                // The dialog can only be dismissed through its buttons, not by touching outside
                // it.
                sleepTimerDialog.setCanceledOnTouchOutside(false);
                sleepTimerDialog.setTitle(getString(R.string.sleeptimer_title));
                sleepTimerDialog.show();

                break;
            case R.id.setLirik:
                // Toggles the lyrics and swaps the button icon. The button itself starts hidden in
                // onCreate.
                if (lyricText.getVisibility() == View.VISIBLE) {
                    lyricText.setVisibility(View.GONE);
                    lyricsButton.setImageResource(R.drawable.lyrics);
                } else if (lyricText.getVisibility() == View.GONE) {
                    lyricText.setVisibility(View.VISIBLE);
                    lyricsButton.setImageResource(R.drawable.lyrics_off);
                }
                break;

            default:
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // We won't create a window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The window feature request above has to precede setContentView.
        setContentView(R.layout.religi_music_lyrics);
        // initalize and active the remote config services
        initRemoteConfig();
        fetchRemoteConfig();

        context = getApplicationContext();

        Bundle extras = getIntent().getExtras();
        // Requires the launching intent to carry extras, with "position" inside 0..songCount-1,
        // because it indexes the song arrays directly.
        currentIndex = extras.getInt("position");

        // Every songData array is indexed by the same currentIndex, so each must be at least this
        // long.
        songCount = songData.audioIds.length;
        // Setup buttons and set onclicklisterner
        playButton = findViewById(R.id.playBtn);
        nextButton = findViewById(R.id.nextBtn);
        prevButton = findViewById(R.id.prevBtn);
        sleepTimerButton = findViewById(R.id.sleepTimerBtn);
        wallpaperButton = findViewById(R.id.setwallBtn);
        ringButton = findViewById(R.id.setringBtn);
        lyricsButton = findViewById(R.id.setLirik);
        lyricsButton.setVisibility(View.GONE); //set invisible
        phoneRingLayout = findViewById(R.id.ring_info_phone);
        notificationRingLayout = findViewById(R.id.notification_ring);
        contactRingLayout = findViewById(R.id.contact_ring);
        alarmRingLayout = findViewById(R.id.alarm_ring);
        moreInfoLayout = findViewById(R.id.ring_info_more1);
        // formatter for chrono
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        // GMT makes the formatter print a plain duration from a millisecond count: 5400000 shows
        // as 01:30:00 whatever the device's zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Loads calibri.ttf from assets and applies it to the title and lyrics.
        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "calibri.ttf");
        titleText = findViewById(R.id.titleSong);
        titleText.setText(songData.titles[currentIndex]);
        titleText.setTypeface(typeface);
        lyricText = findViewById(R.id.lyricText);
        lyricText.setText(songData.lyricIds[currentIndex]);
        lyricText.setTypeface(typeface);

        // Every control routes to this activity's onClick.
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        ringButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);
        phoneRingLayout.setOnClickListener(this);
        notificationRingLayout.setOnClickListener(this);
        alarmRingLayout.setOnClickListener(this);
        contactRingLayout.setOnClickListener(this);
        moreInfoLayout.setOnClickListener(this);
        sleepTimerButton.setOnClickListener(this);
        lyricsButton.setOnClickListener(this);

        alarmTimeText = findViewById(R.id.alarmtimetext);
        loadingBar = findViewById(R.id.loading);
        mainLayout = findViewById(R.id.mainUI);
        settingRingLayout = findViewById(R.id.setting_ring);

        try {

            Picasso.get();
            // backingHelper is never assigned, so this throws and setup continues in the catch block
            backingHelper.load();
        } catch (Exception e) {

            // Repeats the steps of loadBackground for the starting song.
            kenBurnsView = findViewById(R.id.image);
            // use to try to open file in assets directory
            @SuppressWarnings("ResourceType")
            AssetManager assetManager = getAssets();
            InputStream inputStream;
            try {
                inputStream = assetManager.open(songData.images[currentIndex]);
                Drawable imageDrawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
                kenBurnsView.setImageDrawable(imageDrawable);
            } catch (IOException err) {
                return;
            }

            // kenburnsview listener
            kenBurnsView.setTransitionListener(new KenBurnsView.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                }
            });
            // The player is created on the application context, and its completion listener chains
            // into autoAdvance.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), songData.audioIds[currentIndex]);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.pause_btn);
            } else {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.play_btn);
            }
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    autoAdvance();
                }
            });
            // The main UI is revealed and the loading bar hidden only after playback has started.
            mainLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            // Registered with LISTEN_CALL_STATE and stored in callListener so onDestroy can remove
            // it.
            mgr.listen(callListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    // Only the ringing state acts, pausing playback and resetting the icon;
                    // nothing here resumes playback after the call.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        //Incoming call: Pause music
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playButton.setImageResource(R.drawable.play_btn);
                        }
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);

            // setOnClickListener makes a view clickable, so the button states are applied after
            // the listeners are set, keeping a disabled button disabled.
            updateNextButton();
            updatePrevButton();
            loadInterLaguAd();
            loadOfflineBanner();
            // Setup finishes here by returning from inside the catch block.
            return;
        }
        throw null;
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cancelling prevents onFinish from releasing the player and calling finish after the
        // activity is gone.
        if (sleepTimer != null)
            sleepTimer.cancel();
        // LISTEN_NONE stops call-state callbacks to this listener.
        if (callListener != null)
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == RingtoneManager.TYPE_RINGTONE) {
                saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_RINGTONE, null, null);
            } else if (requestCode == RingtoneManager.TYPE_NOTIFICATION) {
                saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_NOTIFICATION, null, null);
            } else if (requestCode == RingtoneManager.TYPE_ALARM) {
                saveAndSetRingtone(songData.titles[currentIndex], RingtoneManager.TYPE_ALARM, null, null);
            } else if (requestCode == 100) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
            }
        } else {
            // A denial, or an empty result, shows this toast and drops the pending action.
            Toast.makeText(this, "Authorization failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        // Hide the status bar and navigation.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly, after which they hide again.
        decorView.setSystemUiVisibility(uiOptions);

    }
}
