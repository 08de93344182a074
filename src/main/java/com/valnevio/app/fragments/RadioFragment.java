/*
 * Shows the now-playing track and playlist of one station by observing the shared player
 * singleton. The station is set by newInstance. If none was given, the first update takes the
 * player's current station and keeps it. onCreateView builds the adapters, onResume registers as
 * observer and forces an immediate refresh, and onPause unregisters, so updates reach the views
 * only while resumed.
 */
package com.valnevio.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valnevio.app.R;
import com.valnevio.app.adapter.PlaylistAdapter;
import com.valnevio.app.adapter.RadioPagerAdapter;
import com.valnevio.app.player.ValneVioPlayer;
import com.valnevio.app.webservice.json.Track;

import java.util.Observable;
import java.util.Observer;

public class RadioFragment extends Fragment implements Observer {
    private ImageView jazzPlaylistHeader;
    private ImageView loungePlaylistHeader;
    private TextView artistNameView;
    private TextView albumTitleView;
    private TextView songTitleView;
    private RecyclerView playlistView;
    private ViewPager pagerView;

    private ValneVioPlayer player;
    private PlaylistAdapter playlistAdapter;
    private RadioPagerAdapter pagerAdapter;
    /**
     * Compared by identity with the player's two station fields to choose the header; null means
     * the player's current station is used.
     */
    private ValneVioPlayer.Station station;

    public static RadioFragment newInstance(ValneVioPlayer.Station station) {
        RadioFragment fragment = new RadioFragment();
        fragment.station = station;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        player = ValneVioPlayer.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        player.addObserver(this);
        // The views and adapters from onCreateView already exist here, and this direct call fills
        // them at once instead of waiting for the player's next notification; the argument is
        // ignored.
        update(player, new Object());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);

        pagerView = view.findViewById(R.id.f_radio_pager);
        artistNameView = view.findViewById(R.id.f_radio_artist);
        albumTitleView = view.findViewById(R.id.f_radio_album);
        songTitleView = view.findViewById(R.id.f_radio_song);
        jazzPlaylistHeader = view.findViewById(R.id.f_radio_header_jazz);
        loungePlaylistHeader = view.findViewById(R.id.f_radio_header_lounge);
        playlistView = view.findViewById(R.id.f_radio_playlist);

        pagerAdapter = new RadioPagerAdapter(getContext(), pagerView);
        pagerView.setAdapter(pagerAdapter);

        playlistAdapter = new PlaylistAdapter();
        playlistView.setAdapter(playlistAdapter);
        playlistView.setLayoutManager(new LinearLayoutManager(getContext()));

        // A station matching neither field leaves both headers at their layout visibility.
        if(station == player.valneVioStation){
            jazzPlaylistHeader.setVisibility(View.VISIBLE);
            loungePlaylistHeader.setVisibility(View.GONE);
        } else if (station == player.smoothLoungeStation){
            jazzPlaylistHeader.setVisibility(View.GONE);
            loungePlaylistHeader.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        player = ValneVioPlayer.getInstance();
        player.deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Once filled from the player, the station stays set, so later updates keep showing that
        // station even if the player switches to another.
        if (station == null) {
            station = player.getCurrentStation();
        }

        if (station != null) {
            Track nowPlaying = player.getNowPlaying(station);

            pagerAdapter.update(nowPlaying);

            setTextAndVisibility(artistNameView, nowPlaying.getArtistName());
            setTextAndVisibility(albumTitleView, nowPlaying.getAlbumName());
            setTextAndVisibility(songTitleView, nowPlaying.getTrackName());

            Track[] playlist = player.getPlaylist(station);
            if (playlist != null) {
                playlistAdapter.setTracks(playlist, nowPlaying);
            }
        }
    }

    private boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

    /**
     * Null or empty text hides the view instead of leaving a blank line, e.g. an empty album name
     * makes the album row GONE. Any other text is set and the view made visible again.
     */
    private void setTextAndVisibility(TextView textView, String text) {
        if (isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
