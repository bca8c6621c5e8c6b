/*
 * Shows the favorite songs read from SongRepository in a searchable list, loading them
 * synchronously in onCreateView so the spinner is hidden at once. A row tap goes straight to
 * OnlineHelper.handleItemClick. Only OnlineHelper's error callback fills the shared OnlineConfig
 * queue from `favorites`, sets the position it receives and starts PlayerService. While started,
 * the fragment redraws its rows on equalizer events.
 */
package com.selletra.lagunostalgia.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.selletra.lagunostalgia.offlinelist.SongListAdapter;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesFragment extends Fragment {
	private RecyclerView   songList;
	private CircularProgressBar progressBar;
	private FrameLayout emptyView;
	private SearchView             searchView;
	private SongListAdapter favoriteAdapter;
	private OnlineHelper           onlineHelper;

	private ArrayList<Song> favorites;
	
	private FirebaseRemoteConfig remoteConfig;
	private String sourceKey = "fav", logTag = "RemoteConfigFragment";
	
	/**
	 * Only the success flag is logged and no config value is read here; the activity-scoped
	 * listener is dropped when that activity stops.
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
	 * Filtering runs only while the search view is expanded; returning false on submit leaves the
	 * SearchView's own submit handling in place.
	 */
	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String query) {
			if (favoriteAdapter != null && !searchView.isIconified()) {
				favoriteAdapter.getFilter().filter(query);
				favoriteAdapter.notifyDataSetChanged();
			} return true;
		}
		
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}
	};

	/**
	 * The resource defaults apply until a fetch succeeds, with at most one fetch per hour.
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
		// Clears items already in the menu before adding search; the expandable action view is
		// what isIconified checks.
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);

		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM |
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(queryListener);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		View v = inflater.inflate(R.layout.online_act_song_by_cat, container, false);
		initRemoteConfig();
		fetchRemoteConfig();
		SongRepository localSongDb = new SongRepository(getActivity());
		// The callback reads `favorites`, which is only assigned further down; that works because
		// it runs later, once OnlineHelper reports back.
		onlineHelper = new OnlineHelper(getActivity(), new ErrorListener() {
			@Override
			public void onActionError(int position, String type) {
				// Marks playback as online before the queue is checked or replaced.
				OnlineConfig.isOnline = Boolean.TRUE;

				// Replace the play queue when the songs come from another source, or from an earlier
				// load of this list that no longer holds the tapped song at its place
				if (!OnlineConfig.queueSource.equals(sourceKey) || OnlineConfig.queue.indexOf(favorites.get(position)) != position) {
					OnlineConfig.queue.clear();
					OnlineConfig.queue.addAll(favorites);
					OnlineConfig.queueSource = sourceKey;
					OnlineConfig.queueChanged = Boolean.TRUE;
				}
				// The position the callback receives is used as the queue position, so it decides
				// which song plays.
				OnlineConfig.queuePosition = position;
				Intent intent = new Intent(getActivity(), PlayerService.class);
				intent.setAction(PlayerService.ACTION_PLAY);
				getActivity().startService(intent);
			}

		});

		favorites = new ArrayList<Song>();

		// Load favorite songs from the repository
		favorites.addAll(localSongDb.getFavorites());

		emptyView = v.findViewById(R.id.fl_empty);
		progressBar = v.findViewById(R.id.pb_song_by_cat);
		// No background loading happens here, so the spinner is never shown.
		progressBar.setVisibility(View.GONE);
		songList = v.findViewById(R.id.rv_song_by_cat);

		songList.setLayoutManager(new LinearLayoutManager(getActivity()));
		songList.setItemAnimator(new DefaultItemAnimator());
		songList.setHasFixedSize(true);
		songList.setNestedScrollingEnabled(false);

		favoriteAdapter = new SongListAdapter(getActivity(), favorites, new ItemListener() {
			@Override
			public void onItemClick(int pos) {
				onlineHelper.handleItemClick(pos, "");
			}

			@Override
			public void onEmpty() {

			}

		}, "fav");
		songList.setAdapter(favoriteAdapter);

		// The list or empty view is chosen once, from the favorites loaded above. No message text
		// is set on the inflated view, so the layout's own text shows, and the retry button is
		// hidden.
		if (favorites.size() > 0) {
			emptyView.setVisibility(View.GONE);
			songList.setVisibility(View.VISIBLE);
		}
		else {
			emptyView.setVisibility(View.VISIBLE);
			songList.setVisibility(View.GONE);
			emptyView.removeAllViews();
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View errorView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
			errorView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
			emptyView.addView(errorView);
		}
		
		onlineHelper.initialize();
		
		setHasOptionsMenu(true);
		return v;
	}
	
	/**
	 * The adapter is built in onCreateView, which runs before onStart registers this subscriber.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEqualizerChange(EqualizerEvent event) {
		favoriteAdapter.notifyDataSetChanged();
		PlaybackQueue.getInstance().removeStickyEvent(event);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so equalizer events are handled only while
		// the fragment is started.
		PlaybackQueue.getInstance().register(this);
	}

	@Override
	public void onStop() {
		PlaybackQueue.getInstance().unregister(this);
		super.onStop();
	}
}
