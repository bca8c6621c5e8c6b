package com.selletra.lagunostalgia.albums;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.online.nostalgiaonline.OfflineMusicActivity;

/**
 * Hosts the bottom navigation and swaps the four tab screens into R.id.fragment_dash. One
 * navigation callback opens OfflineMusicActivity as a separate activity instead.
 */
public class DashboardFragment extends Fragment {

    /**
     * Static, so it is shared by every instance: set on each onCreateView, cleared when that
     * view is destroyed.
     */
    static SpaceNavigationView bottomNav;
    private FragmentManager fragmentManager;

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * fragmentManager is set in onCreateView, so this must not run before it. The host must be
     * NostalgiaOnlineMain, or the cast below throws.
     */
    public void showFragment(Fragment fragment, String title) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // fragment open transition
        transaction.setTransition(4097);
        // Titles are compared by string value. Only a title equal to R.string.search takes this
        // branch.
        if (title.equals(getString(R.string.search))) {
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment_dash, fragment, title);
            transaction.addToBackStack(title);
        } else {
            transaction.replace(R.id.fragment_dash, fragment, title);
        }
        transaction.commit();

        NostalgiaOnlineMain ielts = (NostalgiaOnlineMain) getActivity();
        ielts.getSupportActionBar().setTitle(title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        fragmentManager = getFragmentManager();

        bottomNav = view.findViewById(R.id.space);
        bottomNav.m(savedInstanceState);
        // Keep these four in the same order as the switch cases below, which select by index.
        bottomNav.f(new com.irfaan008.irbottomnavigation.k(getString(R.string.home), R.drawable.ic_home_bottom));
        bottomNav.f(new com.irfaan008.irbottomnavigation.k(getString(R.string.recent), R.drawable.ic_recent));
        bottomNav.f(new com.irfaan008.irbottomnavigation.k(getString(R.string.categories), R.drawable.ic_categories));
        bottomNav.f(new com.irfaan008.irbottomnavigation.k(getString(R.string.latest), R.drawable.ic_latest));

        // Home is shown on every onCreateView, including when the view is recreated.
        Fragment fragment = new HomeFragment();
        showFragment(fragment, getString(R.string.home));

        bottomNav.setSpaceOnClickListener(new com.irfaan008.irbottomnavigation.l() {
            @Override
            public void c(int itemIndex, String itemName) {
            }

            @Override
            public void a(int itemIndex, String itemName) {

                // Indexes outside 0 to 3 do nothing.
                switch (itemIndex) {
                    case 0:
                        Fragment fragment = new HomeFragment();
                        showFragment(fragment, getString(R.string.home));
                        break;
                    case 1:
                        Fragment fragment1 = new RecentSongsFragment();
                        // The title shown here is recently_played, not the recent label used on
                        // the tab.
                        showFragment(fragment1, getString(R.string.recently_played));
                        break;
                    case 2:
                        Fragment fragment2 = new CategoryFragment();
                        showFragment(fragment2, getString(R.string.categories));
                        break;
                    case 3:
                        Fragment fragment3 = new LatestFragment();
                        showFragment(fragment3, getString(R.string.latest));
                        break;
                }
            }

            @Override
            public void b() {
                Intent offlinesongs = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(offlinesongs);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Let go of the view, so that the static field keeps neither it nor its activity.
        if (bottomNav == getView().findViewById(R.id.space)) {
            bottomNav = null;
        }
        super.onDestroyView();
    }

}
