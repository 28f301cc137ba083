package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.ui.music.AlbumsFragment2;
import app.ui.music.PlaylistFragment;

/** The music library: tabs for the device's albums and for the offline playlists. */
public class OfflineMusicActivity extends BaseActivity {

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSubScreen(R.layout.activity_offline_music);
        getSupportActionBar().setTitle(R.string.music_library);

        // The pager marks its current page visible before that page has a view, and the albums
        // page loads on that hint only once it has one: the hint is given again then.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager manager, Fragment fragment,
                                                      View view, Bundle savedInstanceState) {
                        if (fragment.getUserVisibleHint())
                            fragment.setUserVisibleHint(true);
                    }
                }, false);

        final String[] titles = {getString(R.string.albums), getString(R.string.playlist)};
        pager = findViewById(R.id.pager_offline);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? AlbumsFragment2.newInstance(position)
                        : PlaylistFragment.newInstance(false);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs_offline)).setupWithViewPager(pager);
    }
}
