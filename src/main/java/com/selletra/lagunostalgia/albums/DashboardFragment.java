/*
 * Hosts the main content area under a bottom navigation bar with four tabs and a centre button,
 * swapping the fragment shown in R.id.fragment_dash as tabs are chosen. onCreateView builds the
 * bar, shows the home fragment, and maps tab indexes 0 to 3 to home, recently played, categories
 * and latest through showFragment, which also sets the action bar title. The centre button opens
 * OfflineMusicActivity, and the bar itself is kept in a static field that onDestroyView clears.
 */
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

import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.online.nostalgiaonline.OfflineMusicActivity;

public class DashboardFragment extends Fragment {

    /**
     * Static, so it is shared by every instance: set on each onCreateView, cleared when that
     * view is destroyed.
     */
    static SpaceNavigationView bottomNav;
    /**
     * Set in onCreateView, so showFragment must not run before the view is created.
     */
    private FragmentManager fragmentManager;

    public DashboardFragment() {
        // Required empty public constructor
    }

    public void showFragment(Fragment fragment, String title) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // fragment open transition
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Only the search title is stacked: the current fragment is hidden and the new one added
        // with a back-stack entry. Every other title replaces the content with no back-stack
        // entry, so switching tabs never builds up Back history.
        if (title.equals(getString(R.string.search))) {
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment_dash, fragment, title);
            transaction.addToBackStack(title);
        } else {
            transaction.replace(R.id.fragment_dash, fragment, title);
        }
        transaction.commit();

        ((NostalgiaOnlineMain) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        fragmentManager = getFragmentManager();

        bottomNav = view.findViewById(R.id.space);
        // Restores the bar's own state from savedInstanceState before items are added.
        bottomNav.initWithSaveInstanceState(savedInstanceState);
        // Item order fixes the indexes used in onItemClick: 0 home, 1 recent, 2 categories, 3
        // latest.
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.home), R.drawable.ic_home_bottom));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.recent), R.drawable.ic_recent));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.categories), R.drawable.ic_categories));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.latest), R.drawable.ic_latest));

        // Home is shown on each view creation, whatever tab was chosen before.
        showFragment(new HomeFragment(), getString(R.string.home));

        bottomNav.setSpaceOnClickListener(new SpaceOnClickListener() {
            // Reselecting the current tab does nothing, so its fragment is kept as is.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {

                switch (itemIndex) {
                    case 0:
                        showFragment(new HomeFragment(), getString(R.string.home));
                        break;
                    case 1:
                        // This tab's title uses recently_played, not the recent label shown on the
                        // bar.
                        showFragment(new RecentSongsFragment(), getString(R.string.recently_played));
                        break;
                    case 2:
                        showFragment(new CategoryFragment(), getString(R.string.categories));
                        break;
                    case 3:
                        showFragment(new LatestFragment(), getString(R.string.latest));
                        break;
                }
            }

            @Override
            public void onCentreButtonClick() {
                // The centre button leaves this screen for a separate activity rather than
                // swapping fragments.
                startActivity(new Intent(getActivity(), OfflineMusicActivity.class));
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Let go of the view, so that the static field keeps neither it nor its activity.
        if (bottomNav == getView().findViewById(R.id.space)) {
            // The identity check leaves alone a bar stored by a newer instance whose view was
            // created after this one.
            bottomNav = null;
        }
        super.onDestroyView();
    }

}
