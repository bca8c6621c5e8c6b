/*
 * Lets the user pick several songs from a list, then adds them to the playlist pid or, in edit
 * mode, removes them. The "type" intent extra picks the source: recent songs, a playlist's songs
 * by play_id, a serialized list passed in the intent, or else the shared OnlineConfig.selectSongs.
 * The adapter reports each click so the toolbar title can show the selected count. A select-all
 * checkbox in the menu toggles every item. An empty source list shows a no-songs message in place
 * of the list.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.offlinelist.SongSelectAdapter;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import java.util.ArrayList;

public class SelectSongActivity extends AppCompatActivity {

    OnlineHelper helper;
    SongRepository repository;

    Toolbar toolbar;

    TextView addButton;
    RecyclerView recyclerView;
    SongSelectAdapter adapter;
    ArrayList<Song> songs;
    FrameLayout emptyContainer;

    /**
     * pid and type are always overwritten from the intent; playId is read only for the playlist
     * type.
     */
    String pid="",type="",playId="";
    CheckBox selectAllCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_select_song);

        pid = getIntent().getStringExtra("pid");
        type = getIntent().getStringExtra("type");
        // The "type" extra must be present: getStringExtra returns null when it is missing, and
        // calling equals on null throws.
        if(type.equals(getString(R.string.playlist)))
            playId = getIntent().getStringExtra("play_id");

        repository = new SongRepository(this);
        helper = new OnlineHelper(this);
        helper.setStatusBarColor(getWindow());
        helper.setupWindow(getWindow());

        toolbar = findViewById(R.id.toolbar_select);
        // The title starts at zero and is rebuilt from the adapter's count after each item click
        // and each select-all toggle.
        toolbar.setTitle("0 " + getString(R.string.selected));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addButton = findViewById(R.id.tv_select_add);
        addButton.setTypeface(addButton.getTypeface(), Typeface.BOLD);

        emptyContainer = findViewById(R.id.fl_empty);

        songs = new ArrayList<>();
        if(type.equals(getString(R.string.recent))){
            // Recent songs are capped at OnlineConfig.recentLimit.
            songs.addAll(repository.getRecentSongs(false,OnlineConfig.recentLimit));
        }else if(type.equals(getString(R.string.playlist))){
            songs.addAll(repository.getPlaylistSongs(playId,false));
        }else if(type.equals(getString(R.string.edit))){
            // In edit mode the intent must carry an ArrayList<Song> under "array"; a missing extra
            // makes addAll throw on null. The button then reads "remove" instead of "add".
            songs.addAll((ArrayList<Song>)getIntent().getSerializableExtra("array"));
            addButton.setText(getString(R.string.remove));
        }else{
            // The shared list is copied into this activity's own list, so the two lists stay
            // separate objects.
            songs.addAll(OnlineConfig.selectSongs);
        }


        recyclerView = findViewById(R.id.rv_select);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter gets the same songs list. Rather than keeping a count here, onItemClick asks
        // the adapter for its selected count each time.
        adapter = new SongSelectAdapter(this, songs, new ItemListener() {
            @Override
            public void onItemClick(int pos) {
                getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
            }

            @Override
            public void onEmpty() {

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read only when the button is pressed. In edit mode each song is
                // removed by its id alone; otherwise each is added to playlist pid.
                ArrayList<Song> data = adapter.getSelectedSongs();
                if (data.size() > 0) {
                    for(int i=0;i<data.size();i++) {
                        if (!type.equals(getString(R.string.edit))) {
                            repository.addToPlaylist(data.get(i), pid, false); // add song into the playlist
                        } else {
                            repository.removeFromPlaylist(data.get(i).getId(), false);
                        }
                    }
                    // The screen closes only after at least one song was handled; an empty
                    // selection keeps it open and shows a hint instead.
                    finish();
                } else {
                    Toast.makeText(SelectSongActivity.this, getString(R.string.select_song), Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checkbox, menu);
        MenuItem item = menu.findItem(R.id.menu_cb);
        // The cast relies on menu_checkbox giving this item a CheckBox as its action view.
        selectAllCheckBox = (CheckBox) item.getActionView();
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Selects or clears every item, then refreshes the title from the new count. With
                // 12 songs, checking the box gives "12 selected".
                adapter.selectAll(isChecked);
                getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only from onCreate, and songs is filled only there, so the empty or list state is fixed
     * when the screen opens.
     */
    private void updateEmptyState() {
        if(songs.size()>0){
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Clears the container first so a repeated call cannot stack a second message view.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's layout params are dropped and the container's
            // addView supplies default ones.
            @SuppressLint("InflateParams") View emptyView = inflater.inflate(R.layout.layout_err_nodata,null);

            TextView tvEmptyMsg = emptyView.findViewById(R.id.tv_empty_msg);
            View retryButton = emptyView.findViewById(R.id.btn_empty_try);

            tvEmptyMsg.setText(getString(R.string.no_song));
            // The retry button from the shared empty layout is hidden, since this screen wires no
            // reload action to it.
            retryButton.setVisibility(View.GONE);

            emptyContainer.addView(emptyView);
        }
    }
}
