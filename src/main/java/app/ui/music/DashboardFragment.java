/*
 * Hosts the main music screens under a bottom navigation bar with four items and a centre button.
 * onCreateView adds the items, shows the home screen, and maps each tapped index to a new
 * fragment. changeFragment places that fragment in the fragment_dash container and sets the action
 * bar title to match. The centre button opens OfflineMusicActivity instead of switching screens.
 */
package app.ui.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ObmeVo.Music.Songs.MusicInterNonet.MainActivity;
import com.ObmeVo.Music.Songs.MusicInterNonet.OfflineMusicActivity;
import com.ObmeVo.Music.Songs.MusicInterNonet.R;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

public class DashboardFragment extends Fragment {

    FragmentManager fragmentManager;
    /**
     * Static, so it is shared by every instance, and each onCreateView overwrites it with the bar
     * of the newest view.
     */
    static SpaceNavigationView spaceNavigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        setHasOptionsMenu(true);
        // The manager this fragment belongs to; changeFragment uses it to swap screens in the
        // fragment_dash container.
        fragmentManager = getFragmentManager();

        spaceNavigationView = (SpaceNavigationView) view.findViewById(R.id.space);
        // The saved state reaches the bar before any items are added.
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);

        SpaceItem home = new SpaceItem(getString(R.string.home),R.mipmap.ic_home_bottom);
        SpaceItem recent = new SpaceItem(getString(R.string.recent),R.mipmap.ic_recent);
        SpaceItem cats = new SpaceItem(getString(R.string.categories),R.mipmap.ic_categories);
        SpaceItem latest = new SpaceItem(getString(R.string.latest),R.mipmap.ic_latest);
        // The order of these adds fixes the indices 0 to 3 that onItemClick switches on.
        spaceNavigationView.addSpaceItem(home);
        spaceNavigationView.addSpaceItem(recent);
        spaceNavigationView.addSpaceItem(cats);
        spaceNavigationView.addSpaceItem(latest);

        // Each new dashboard view starts on the home screen.
        changeFragment(new HomeFragment(),getString(R.string.home));

        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                Intent i = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(i);
            }
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                Fragment fragment;
                // Every tap builds a fresh fragment, so loaded pages and scroll position of the
                // screen left behind are not kept; index 1 is titled recently played rather than
                // the bar's recent label.
                switch (itemIndex) {
                    case (0):
                        fragment = new HomeFragment();
                        changeFragment(fragment, getString(R.string.home));
                        break;
                    case (1):
                        fragment = new RecentSongsFragment();
                        changeFragment(fragment, getString(R.string.recently_played));
                        break;
                    case (2):
                        fragment = new CategoriesFragment();
                        changeFragment(fragment, getString(R.string.categories));
                        break;
                    case (3):
                        fragment = new LatestSongsFragment();
                        changeFragment(fragment, getString(R.string.latest));
                        break;
                }
            }

            // Empty, so tapping the item already shown leaves the current screen as it is.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }
        });
        return view;
    }

    public void changeFragment(Fragment fragment, String title) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The title also serves as the fragment tag and back stack name, and only the search title
        // takes the stacking path.
        if (title.equals(getString(R.string.search))) {
            // search is stacked over the current screen instead of replacing it
            transaction.detach(fragmentManager.getFragments()
                    .get(fragmentManager.getBackStackEntryCount()));
            // Example: with an empty back stack, getFragments().get(0) is detached and search is
            // added on the back stack, so Back reverses the transaction and reattaches that
            // screen.
            transaction.add(R.id.fragment_dash, fragment, title);
            transaction.addToBackStack(title);
        } else {
            // Other screens replace the content without a back stack entry, so Back does not step
            // through earlier tabs.
            transaction.replace(R.id.fragment_dash, fragment, title);
        }
        // The commit is scheduled while the title changes at once; the cast requires the host
        // activity to be MainActivity with a support action bar.
        transaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }
}
