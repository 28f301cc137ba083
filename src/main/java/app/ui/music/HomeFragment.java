/*
 * Builds the home screen: it loads a banner list from the home URL and shows a spinner, the
 * content or an error panel, and opens search results when a query is submitted. onCreateView
 * creates the music controller, an error panel with a retry button and the banner list, then calls
 * loadBanners. The SearchTask callbacks switch which of those views are visible. A banner tap goes
 * through the controller to open SongByCatActivity with that banner's id, name and songs. A
 * successful load also fills the app-wide playlist when it is empty.
 */
package app.ui.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.Music.Songs.MusicInterNonet.BaseActivity;
import com.ObmeVo.Music.Songs.MusicInterNonet.PlayerService;
import com.ObmeVo.Music.Songs.MusicInterNonet.R;
import com.ObmeVo.Music.Songs.MusicInterNonet.SongByCatActivity;
import com.ObmeVo.utils.AppData;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    LinearLayout homeLayout;

    RecyclerView bannerList;
    app.ui.adapter.BannerAdapter adapter;

    ArrayList<app.ui.model.Banner> banners;

    com.ObmeVo.utils.MusicController musicController;


    CircularProgressBar progressBar;
    FrameLayout emptyView;
    String errorMessage;

    SearchView searchView;
    /**
     * Typing does nothing and returns false; only a submitted query starts a search.
     */
    SearchView.OnQueryTextListener queryListener =new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // The query is percent-encoded before it goes into a URL, e.g. "old songs" becomes
            // "old%20songs".
            AppData.searchQuery = Uri.encode(newText);
            // The home fragment, found by its home tag, is hidden rather than removed, and the
            // results fragment is added under the search tag on the back stack, so Back pops the
            // results and shows home again. The encoded query is stored in AppData before the
            // transaction commits.
            SearchResultsFragment fragment =new SearchResultsFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search));
            fragmentTransaction.addToBackStack(getString(R.string.search));
            fragmentTransaction.commit();
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // 9 = show if room | collapse action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),9);
        searchView =(SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * When there is no network, the error panel is shown and no task starts. Otherwise SearchTask
     * fetches AppData.homeUrl, and its onStart and onEnd callbacks hide and show views around the
     * request.
     */
    private void loadBanners() {
        if (musicController.isNetworkAvailable()) {
            new app.ui.asynctask.SearchTask(new app.ui.listener.SearchResultListener() {
                @Override
                public void onEnd(String status, ArrayList<app.ui.model.Banner> banner_list, ArrayList<app.ui.model.Album> album_list, ArrayList<app.ui.model.Artist> artist_list, ArrayList<app.ui.model.Song> song_list) {
                    // The result can arrive after the fragment has left its activity; returning
                    // here avoids getString and the BaseActivity cast running on a null activity.
                    if (getActivity() == null)
                        return;
                    // The status "1" means success, and any other value takes the server-error
                    // branch.
                    if (status.equals("1")) {
                        // New banners are appended to the same list the adapter was built with.
                        banners.addAll(banner_list);

                        // The playlist is seeded only when it is empty and the response has songs.
                        // For example, with 0 queued and 5 returned, all 5 are queued and the
                        // first is shown in the host's now-playing view, which requires the host
                        // to be a BaseActivity.
                        if(AppData.playList.size()==0 && song_list.size()>0){
                            AppData.isOnline = true;
                            AppData.playList.addAll(song_list);
                            ((BaseActivity) getActivity()).updateNowPlaying(AppData.playList.get(0),"home");
                        }

                        homeLayout.setVisibility(View.VISIBLE);
                        // This message is stored on success and is not displayed on this path.
                        errorMessage = getString(R.string.err_no_artist_found);
                    } else {
                        errorMessage = getString(R.string.err_server);
                        // the error view's retry asks again
                        ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // The spinner is hidden in both branches once the request ends.
                    progressBar.setVisibility(View.GONE);


                }

                @Override
                public void onStart() {
                    emptyView.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }).execute(AppData.homeUrl);
        } else {
            // The offline branch never shows the spinner, so hiding it here only clears anything
            // left from an earlier request.
            errorMessage = getString(R.string.err_internet_not_conn);
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentLayout = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);

        // The type string picks the branch. Songs update the playlist state and start the player
        // service at the position. Banners open SongByCatActivity with extras read from banners at
        // that position, so the position must index into that list.
        musicController = new com.ObmeVo.utils.MusicController(getActivity(), new app.ui.listener.ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                if (type.equals(getString(R.string.songs))) {
                    AppData.isOnline = true;
                    AppData.playList.clear();
                    AppData.playPosition = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                } else if (type.equals(getString(R.string.banner))) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);
                }

            }

        });

        banners = new ArrayList<>();

        progressBar = (CircularProgressBar) fragmentLayout.findViewById(R.id.pb_home);

        emptyView = (FrameLayout) fragmentLayout.findViewById(R.id.fl_empty);
        // The error layout is inflated and added once. loadBanners looks up its message view
        // inside emptyView, and the retry button calls loadBanners again.
        LayoutInflater emptyInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View errorLayout = emptyInflater.inflate(R.layout.layout_err_internet, null);
        emptyView.addView(errorLayout);
        errorLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBanners();
            }
        });


        bannerList = (RecyclerView) fragmentLayout.findViewById(R.id.rv_home_banner);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        bannerList.setLayoutManager(layoutManager);

        bannerList.setItemAnimator(new DefaultItemAnimator());
        bannerList.setHasFixedSize(true);
        bannerList.setNestedScrollingEnabled(false);

        // The adapter shares the banners list that loadBanners fills.
        adapter = new app.ui.adapter.BannerAdapter(getActivity(), banners);

        bannerList.setAdapter(adapter);

        // This must be assigned before loadBanners, because the task's onStart hides homeLayout
        // and may run during execute.
        homeLayout = (LinearLayout) fragmentLayout.findViewById(R.id.ll_home);

        loadBanners();


        // Taps are caught by a touch listener on the list, not by the adapter, and pass the banner
        // type so the controller's callback takes the banner branch.
        bannerList.addOnItemTouchListener(new com.ObmeVo.utils.RecyclerItemClickListener(getActivity(), new com.ObmeVo.utils.RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                musicController.handleItemClick(position, getString(R.string.banner));
            }
        }));


        return fragmentLayout;
    }

}
