/*
 * Hosts a social page with links that open external pages, a share action and a video area for a
 * YouTube playlist. onCreateView wires the clicks, starts an embedded player fragment in a child
 * container and requests playlist data whose thumbnail fills the placeholder image. Tapping the
 * placeholder plays the playlist in the embedded player if initialization succeeded, or opens the
 * playlist URL otherwise. Next and previous events track the playlist position, so going
 * fullscreen hands the playlist to the standalone player at the same item and time.
 */
package com.valnevio.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valnevio.app.R;
import com.valnevio.app.util.IntentHelper;
import com.valnevio.app.webservice.GsonRequester;
import com.valnevio.app.webservice.json.YTPlaylists;
import com.squareup.picasso.Picasso;

public class SocialFragment extends Fragment implements View.OnClickListener,
        YouTubePlayer.OnInitializedListener, Response.ErrorListener, Response.Listener<YTPlaylists>, YouTubePlayer.PlaylistEventListener {

    private final String TAG = getClass().getSimpleName();
    private ImageView replacementImageView;
    /**
     * Set only in onInitializationSuccess and stays null if initialization fails, so calls on it
     * must sit behind that success.
     */
    private YouTubePlayer player;
    private ViewGroup playerContainerView;
    private ViewGroup playerReplacementView;
    private YouTubePlayerSupportFragment playerFragment;

    /**
     * Index of the current playlist item, starting at 0 and moved by one on each next or previous
     * event; e.g. two nexts and one previous give 1.
     */
    private int currentPlaylistItem = 0;

    /**
     * Becomes true together with the player being set, so checking it before using the player
     * avoids a null player.
     */
    private boolean isEmbeddedYoutubeAvailable = false;

    public SocialFragment() {

    }

    public static SocialFragment newInstance() {
        return new SocialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);

        view.findViewById(R.id.f_social_donna).setOnClickListener(this);
        view.findViewById(R.id.f_social_sandy).setOnClickListener(this);
        view.findViewById(R.id.f_social_facebook).setOnClickListener(this);
        view.findViewById(R.id.f_social_twitter).setOnClickListener(this);
        view.findViewById(R.id.f_social_youtube).setOnClickListener(this);
        view.findViewById(R.id.f_social_instagram).setOnClickListener(this);
        view.findViewById(R.id.f_social_soundcloud).setOnClickListener(this);
        view.findViewById(R.id.f_social_mail).setOnClickListener(this);
        view.findViewById(R.id.f_social_share).setOnClickListener(this);

        playerFragment = YouTubePlayerSupportFragment.newInstance();
        playerContainerView = view.findViewById(R.id.f_social_youtube_container);
        replacementImageView = view.findViewById(R.id.f_social_thumbnail);
        playerReplacementView = view.findViewById(R.id.f_social_replacement);
        playerReplacementView.setOnClickListener(this);

        // Initialization is asynchronous. Its outcome arrives in onInitializationSuccess or
        // onInitializationFailure and decides what a tap on the placeholder does.
        playerFragment.initialize(getString(R.string.youtube_api_key), this);

        // The player fragment goes into the child fragment manager, so it lives inside this
        // fragment's container.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.f_social_youtube_container, playerFragment);
        transaction.commit();

        // This request supplies only the thumbnail for the placeholder; playback uses the playlist
        // id resource.
        GsonRequester.requestYouTubePlaylist(this, this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f_social_donna:
                IntentHelper.openUrl(getContext(), getString(R.string.url_social_mail_donna));
                break;

            case R.id.f_social_sandy:
                IntentHelper.openUrl(getContext(), getString(R.string.url_social_mail_sandy));
                break;

            case R.id.f_social_facebook:
                IntentHelper.openUrl(getContext(), getString(R.string.url_social_facebook));
                break;

            case R.id.f_social_twitter:
                IntentHelper.openUrl(getContext(), getString(R.string.url_social_twitter));
                break;

            case R.id.f_social_youtube:
                IntentHelper.openUrl(getContext(), getString(R.string.url_social_youtube));
                break;

            case R.id.f_social_instagram:
                IntentHelper.openUrl(getContext(), getString(R.string.url_social_instagram));
                break;

            case R.id.f_social_soundcloud:
                IntentHelper.openUrl(getContext(), getString(R.string.url_social_soundcloud));
                break;

            case R.id.f_social_mail:
                IntentHelper.openUrl(getContext(), getString(R.string.url_social_newsletter));
                break;

            case R.id.f_social_share:
                getContext().startActivity(IntentHelper.createShareLinkIntent(getString(R.string.url_social_share)));
                break;

            // The same analytics event is logged whether the embedded player or an external viewer
            // handles the tap.
            case R.id.f_social_replacement:
                if (isEmbeddedYoutubeAvailable) {
                    startEmbeddedYoutube();
                } else {
                    // The playlist id is formatted into the playlist URL resource and opened by
                    // whatever app handles ACTION_VIEW for it.
                    String url = getString(R.string.url_youtube_playlist, getString(R.string.youtube_playlist_id));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "start_social_video");
                FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                break;
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        isEmbeddedYoutubeAvailable = true;
        this.player = player;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        isEmbeddedYoutubeAvailable = false;
        Log.d(TAG, "Error loading video: " + errorReason.name());
    }

    /**
     * When the fragment is hidden from the user, an embedded player in fullscreen is taken out of
     * it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && player != null) {
            player.setFullscreen(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(YTPlaylists response) {
        Log.d(TAG, "Loaded playlist info!");
        // Fills the placeholder image shown before playback starts.
        Picasso.get().load(response.getPlaylist().getThumbnailUrl()).into(replacementImageView);
    }

    @Override
    public void onPrevious() {
        currentPlaylistItem--;
    }

    @Override
    public void onNext() {
        currentPlaylistItem++;
    }

    @Override
    public void onPlaylistEnded() {

    }

    /**
     * Swaps the placeholder for the player container, then loads the playlist and listens to its
     * item changes. Entering fullscreen does not stay in the embedded player. The listener opens
     * the standalone player at currentPlaylistItem and the current playback time, with autoplay on
     * and lightbox mode off.
     */
    private void startEmbeddedYoutube() {
        playerReplacementView.setVisibility(View.GONE);
        playerContainerView.setVisibility(View.VISIBLE);

        player.loadPlaylist(getString(R.string.youtube_playlist_id));
        player.setPlaylistEventListener(this);

        player.setFullscreenControlFlags(8);
        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean b) {
                // Only entering fullscreen starts the hand-over; leaving it does nothing.
                if (!b) return;
                Intent intent = YouTubeStandalonePlayer.createPlaylistIntent(
                        getActivity(), getString(R.string.youtube_api_key), getString(R.string.youtube_playlist_id), currentPlaylistItem, player.getCurrentTimeMillis(), true, false);
                startActivity(intent);
            }
        });
    }
}
