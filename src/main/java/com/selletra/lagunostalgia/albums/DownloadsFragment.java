/*
 * Lists the songs the repository marks as downloaded whose files still exist in the app's temp
 * folder on external storage, and lets the user search and play them. onCreateView sets up helpers
 * and views, then starts LoadDownloadsTask: onPreExecute empties `songs` and shows the spinner,
 * doInBackground fills `songs` on a worker thread, and onPostExecute builds the adapter and
 * chooses the list or the empty view. A row tap loads the whole list into the shared OnlineConfig
 * queue and hands the position to OnlineHelper, whose error callback starts PlayerService. While
 * started, the fragment listens for equalizer events and redraws its rows.
 */
package com.selletra.lagunostalgia.albums;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.offlinelist.OfflineSongsAdapter;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {
	private RecyclerView   songList;
	private CircularProgressBar progressBar;
	private FrameLayout emptyView;
	private SearchView             searchView;
	private OfflineSongsAdapter    adapter;
	private OnlineHelper           onlineHelper;
	private String                 emptyMessage = "";
	private SongRepository         localSongDb;

	private ArrayList<Song> songs;
	
	private FirebaseRemoteConfig remoteConfig;
	private String sourceKey = "download", logTag = "RemoteConfigFragment";
	
	/**
	 * Only the success flag is logged and no config value is read here; the listener is tied to
	 * the activity, so it is dropped when that activity stops.
	 */
	private void fetchRemoteConfig() {
		remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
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
	 * Runs on the worker thread and appends to `songs`, which onPreExecute has emptied, so songs
	 * whose file is gone are left out. Any exception is printed and leaves the list with whatever
	 * was added before it.
	 */
	private void loadDownloadedSongs() {
		try {
			ArrayList<Song> downloads = localSongDb.getDownloads();
			// listFiles returns null when the folder does not exist or cannot be read; the null
			// check below turns that into an empty list.
			File[]          tempFiles   = (new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + getString(R.string.app_name)
					+ File.separator + "temp")).listFiles();

			// Keep the songs whose file is found in the temp folder
			if (tempFiles != null) {
				for (File temp : tempFiles) {
					// A file is named <song id>.<ext>, so it goes to the song whose id is its name
					// up to the dot; each file adds at most one song.
					for (int x = 0 ; x < downloads.size() ; x++) {
						File tempFile = new File(temp.getAbsolutePath());

						// The dot is part of the prefix, so for id "42" the file "42.mp3" matches
						// but "421.mp3" does not.
						if (tempFile.getName().startsWith(downloads.get(x).getId() + ".")) {
							Song song = downloads.get(x);
							// The repository's Song object itself gets the local file path, so
							// playback reads from the temp file.
							song.setPath(temp.getAbsolutePath());
							songs.add(song);
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called on the main thread once loading is done; the adapter is given `songs`, the same list
	 * the click handler indexes and copies into the queue.
	 */
	private void setupAdapter() {
		adapter = new OfflineSongsAdapter(getActivity(), songs, new ItemListener() {
			@Override
			public void onItemClick(int pos) {
				// Marks playback as local before the queue is checked or replaced.
				OnlineConfig.isOnline = false;
				
				// Replace the play queue when the songs come from another source, or from an earlier
				// load of this list that no longer holds the tapped song at its place
				if (!OnlineConfig.queueSource.equals(sourceKey) || OnlineConfig.queue.indexOf(songs.get(pos)) != pos) {
					OnlineConfig.queue.clear();
					OnlineConfig.queue.addAll(songs);
					OnlineConfig.queueSource = sourceKey;
					OnlineConfig.queueChanged = true;
				}
				// Set on every click, but the queue is rebuilt and queueChanged raised only when
				// the list no longer matches it.
				OnlineConfig.queuePosition = pos;
				// What plays is left to OnlineHelper; the error callback built in onCreateView
				// starts PlayerService.
				onlineHelper.handleItemClick(pos, "");
			}

			@Override
			public void onEmpty() {

			}

		}, "downloads");
		songList.setAdapter(adapter);

		refreshEmptyState();
	}
	/**
	 * Filtering runs only while the search view is expanded, and does nothing until the adapter
	 * exists after loading. Returning false on submit leaves the SearchView's own submit handling
	 * in place.
	 */
	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String query) {
			if (adapter != null && !searchView.isIconified()) {
				adapter.getFilter().filter(query);
				adapter.notifyDataSetChanged();
			} return true;
		}
		
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}
	};

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker; the
	 * String parameters are unused and the result is always null.
	 */
	class LoadDownloadsTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			loadDownloadedSongs();
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			// If the fragment was detached during loading, no adapter is built and the spinner is
			// left as is.
			if (getActivity() != null) {
				setupAdapter();
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			songs.clear();
			emptyView.setVisibility(View.GONE);
			songList.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}
	
	/**
	 * The resource defaults apply until a fetch succeeds, and 3600 seconds allows at most one
	 * fetch per hour.
	 */
	private void initRemoteConfig() {
		remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
		configSettings.setMinimumFetchIntervalInSeconds(3600);
		final FirebaseRemoteConfigSettings settings = configSettings.build();
		remoteConfig.setConfigSettingsAsync(settings);
		remoteConfig.setDefaultsAsync(R.xml.defaults);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items already in the menu from being shown next to the search item.
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);

		// COLLAPSE_ACTION_VIEW shows search as an icon that expands, which is the state
		// isIconified checks in the query listener.
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM |
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(queryListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		View v = inflater.inflate(R.layout.online_act_song_by_cat, container, false);
		initRemoteConfig();
		fetchRemoteConfig();
		localSongDb = new SongRepository(getActivity());
		onlineHelper = new OnlineHelper(getActivity(), new ErrorListener() {

			@Override
			public void onActionError(int position, String type) {
				// The position and type are ignored, so any result starts playback.
				Intent intent = new Intent(getActivity(), PlayerService.class);
				intent.setAction(PlayerService.ACTION_PLAY);
				getActivity().startService(intent);
			}
		});

		// The repository, `songs` and the views must all be ready before execute: onPreExecute
		// runs inside execute on this thread and touches the views, and doInBackground reads the
		// repository.
		emptyMessage = getString(R.string.no_song);
		songs = new ArrayList<Song>();

		progressBar = v.findViewById(R.id.pb_song_by_cat);
		emptyView = v.findViewById(R.id.fl_empty);
		songList = v.findViewById(R.id.rv_song_by_cat);

		songList.setLayoutManager(new LinearLayoutManager(getActivity()));
		songList.setItemAnimator(new DefaultItemAnimator());
		songList.setHasFixedSize(true);

		new LoadDownloadsTask().execute();
		setHasOptionsMenu(true);
		onlineHelper.initialize();
		return v;
	}
	
	/**
	 * Delivered on the main thread; a sticky event posted while the fragment was stopped still
	 * arrives once it registers.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEqualizerChange(EqualizerEvent event) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		PlaybackQueue.getInstance().removeStickyEvent(event);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so events are handled only while the
		// fragment is started.
		PlaybackQueue.getInstance().register(this);
	}

	@Override
	public void onStop() {
		PlaybackQueue.getInstance().unregister(this);
		super.onStop();
	}

	/**
	 * The empty view is rebuilt on each call, and removeAllViews keeps repeated calls from
	 * stacking copies. The retry button is hidden because there is nothing to retry.
	 */
	public void refreshEmptyState() {
		if (songs.size() > 0) {
			songList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			songList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View errorView = inflater.inflate(R.layout.layout_err_nodata, null);
			((TextView) errorView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
			errorView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
			emptyView.addView(errorView);
		}
	}
}
