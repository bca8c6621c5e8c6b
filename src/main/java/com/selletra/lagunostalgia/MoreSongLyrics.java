/*
 * Lists recommended apps. onCreate sets the layout and click handler, then starts a background
 * task that fills the apps field while a progress ring spins. When the task finishes, it hides the
 * ring, drops the entry whose package matches the current app, and binds the rest to the list.
 * Tapping a row opens that package's store page, and Back returns to the main screen.
 */
package com.selletra.lagunostalgia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selletra.lagunostalgia.backing.AppListLoader;
import com.selletra.lagunostalgia.backing.RecommendedApp;
import com.selletra.lagunostalgia.backing.SongListAdapter;

import java.util.ArrayList;

public class MoreSongLyrics extends Activity{

	ListView listView;
	ArrayList<RecommendedApp> apps;
	ProgressBar progressBar;
	
	AppListLoader loader;
	SongListAdapter adapter;
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(MoreSongLyrics.this, MainSelleTra.class);
		// Clearing the top brings back an existing main screen in the task instead of stacking a
		// new one above this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.religi_more_apps);
		progressBar = findViewById(R.id.ring_tab2_progress);
		loader = new AppListLoader(this);
		listView = findViewById(R.id.wp_setting_recomend2list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are only possible once an adapter is set, and that adapter wraps this
				// same apps list, so position indexes it directly.
				Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+apps.get(position).getPackageName()));
				startActivity(goMarket);
			}
		});
		
		startLoading();
	}
	
/**
 * Each call starts a new task whose result replaces the apps field.
 */
public void startLoading() {
		
		progressBar.setVisibility(View.VISIBLE);
		new LoadAppsTask().execute();
	}	
	
public class LoadAppsTask extends AsyncTask<Void, Void, Void> {

	@Override
	public Void doInBackground(Void... params) {
		// Runs off the main thread; the result reaches the UI thread only through the apps field
		// read in onPostExecute.
		apps = loader.loadApps("", 0, 26);
		return null;
	}
	
	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		progressBar.setVisibility(View.GONE);
		
		// With an empty result no adapter is set, so the list stays blank and no click can happen.
		if (apps.size()>0) {
			
			//remove current app
			for (int i=0; i<apps.size(); i++) {
				
				if (apps.get(i).getPackageName().equals(MainSelleTra.currentAppPackage)) {
					
					apps.remove(i);
				}
			}
			
			adapter = new SongListAdapter(MoreSongLyrics.this, apps);
			listView.setAdapter(adapter);
		}
	}
}
}
