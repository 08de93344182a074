/*
 * Binds an array of tracks to playlist rows in a RecyclerView. setTracks stores the array and the
 * currently playing track, and onBindViewHolder hands both to each TrackViewHolder. The holder
 * fills the cover, texts and button visibility from its track and keeps that track for its click
 * handler. A click on a row opens the artist page, shows a dialog of purchase links, or toggles a
 * like through the shared LikeService and then redraws only that row's like controls.
 */
package com.valnevio.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valnevio.app.R;
import com.valnevio.app.util.IntentHelper;
import com.valnevio.app.util.LikeService;
import com.valnevio.app.webservice.json.Track;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackViewHolder> {

    /**
     * Null until the first setTracks call, so getItemCount reports zero rows before then.
     */
    private Track[] tracks;
    /**
     * Handed to every bound row and on to LikeService.toggleLike. When setTracks finds the same
     * track ids, it changes here without any rebind.
     */
    private Track currentlyPlayingTrack;

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        holder.setItem(tracks[position], currentlyPlayingTrack);

    }

    @Override
    public int getItemCount() {
        if (tracks != null) {
            return tracks.length;
        }
        return 0;
    }

    /**
     * Rebinds only when the track list really changes. A first call or a new length swaps the
     * array and notifies; otherwise ids are compared position by position, and the first mismatch
     * swaps and notifies. For example, old ids 1,2,3 against new ids 1,2,4 swap at index 2. Old
     * 1,2,3 against new 1,2,3 keeps the old array and updates only currentlyPlayingTrack, so bound
     * rows keep the previous playing track until they are rebound.
     */
    public void setTracks(Track[] tracks, Track currentlyPlayingTrack) {
        this.currentlyPlayingTrack = currentlyPlayingTrack;
        if (this.tracks == null
                || this.tracks.length != tracks.length) {
            this.tracks = tracks;
            notifyDataSetChanged();
        }
        // After a swap above, both arrays are the same object, so this loop finds no mismatch and
        // does not notify a second time.
        for (int i = 0; i < this.tracks.length; i++) {
            if (this.tracks[i].getTrackId() != tracks[i].getTrackId()) {
                this.tracks = tracks;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * One playlist row. It registers itself as click listener for its four buttons and reads the
     * track stored by setItem when one is clicked.
     */
    public static class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Track track;
        private Track currentlyPlayingTrack;
        private Context ctx;
        private ImageView coverView;
        private TextView artistNameView;
        private TextView albumTitleView;
        private TextView songTitleView;
        private View downloadButton;
        private View homepageButton;
        private View likeButton;
        private View unlikeButton;
        private TextView likeCount;
        private LikeService likeService;

        private TrackViewHolder(View view) {
            super(view);
            this.ctx = view.getContext();
            this.likeService = LikeService.getInstance();
            coverView = view.findViewById(R.id.item_playlist_cover);
            artistNameView = view.findViewById(R.id.item_playlist_artist);
            albumTitleView = view.findViewById(R.id.item_playlist_album);
            songTitleView = view.findViewById(R.id.item_playlist_song);
            downloadButton = view.findViewById(R.id.item_playlist_control_download);
            homepageButton = view.findViewById(R.id.item_playlist_control_homepage);
            likeButton = view.findViewById(R.id.item_playlist_control_like);
            unlikeButton = view.findViewById(R.id.item_playlist_control_unlike);
            likeCount = view.findViewById(R.id.item_playlist_like_count);
            downloadButton.setOnClickListener(this);
            homepageButton.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            unlikeButton.setOnClickListener(this);
        }

        /**
         * Runs on every bind, so each visibility is set in both directions; otherwise a recycled
         * row would keep the state of the track it showed before.
         */
        private void setItem(Track track, Track currentlyPlayingTrack) {
            this.track = track;
            this.currentlyPlayingTrack = currentlyPlayingTrack;
            // onlyScaleDown leaves images no larger than 228 by 228 pixels at their own size and
            // shrinks bigger ones. The placeholder shows while the image loads.
            Picasso.get().load(this.track.getAlbumImage())
                    .placeholder(R.drawable.no_cd_cover)
                    .resize(228, 228)
                    .onlyScaleDown()
                    .into(coverView);
            setTextAndVisibility(artistNameView, this.track.getArtistName());
            setTextAndVisibility(albumTitleView, this.track.getAlbumName());
            setTextAndVisibility(songTitleView, this.track.getTrackName());
            if (isEmpty(this.track.getArtistUrl())) {
                homepageButton.setVisibility(View.GONE);
            } else {
                homepageButton.setVisibility(View.VISIBLE);
            }
            if (this.track.hasBuyUrls()) {
                downloadButton.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setVisibility(View.GONE);
            }
            updateLikeButton();
        }

        /**
         * Null and the zero-length string count as empty; a string of spaces counts as text.
         */
        private boolean isEmpty(String text) {
            if (text == null || text.equals("")) {
                return true;
            } else {
                return false;
            }
        }

        private void setTextAndVisibility(TextView v, String text) {
            if (isEmpty(text)) {
                v.setVisibility(View.GONE);
            } else {
                v.setText(text);
                v.setVisibility(View.VISIBLE);
            }
        }

        private void updateLikeButton() {
            // Only songs can be liked. Other rows hide both buttons and the count.
            if (Track.TRACK_TYPE_SONG.equals(track.getTrackType())) {
                // The like and unlike buttons swap with GONE, so only one of them takes space in
                // the row.
                if (likeService.isLiked(track)) {
                    unlikeButton.setVisibility(View.VISIBLE);
                    likeButton.setVisibility(View.GONE);
                } else {
                    unlikeButton.setVisibility(View.GONE);
                    likeButton.setVisibility(View.VISIBLE);
                }
                // A zero count hides the label rather than showing 0.
                if(likeService.getLikeAmount(track) == 0) {
                    likeCount.setVisibility(View.GONE);
                } else {
                    likeCount.setVisibility(View.VISIBLE);
                    likeCount.setText(String.valueOf(likeService.getLikeAmount(track)));
                }
            } else {
                unlikeButton.setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);
                likeCount.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == homepageButton) {
                if (!isEmpty(track.getArtistUrl())) {
                    IntentHelper.openUrl(ctx, track.getArtistUrl());
                }
            } else if (v == downloadButton) {
                // The dialog lists these labels in order, so the index which from the item click
                // maps straight back to its label and from that to its URL.
                final ArrayList<String> labels = track.getBuyUrls().getAvailableLabels(ctx);
                // Sized exactly to the label list, so toArray fills this array instead of
                // allocating another.
                CharSequence[] charArray = new CharSequence[labels.size()];
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Select an Option")
                        .setItems(labels.toArray(charArray), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                IntentHelper.openUrl(ctx, track.getBuyUrls().getUrlForLabel(ctx, labels.get(which)));
                            }
                        });
                builder.create().show();
            } else if (v == likeButton || v == unlikeButton) {
                // Only this row's like controls are redrawn; the adapter itself is not notified.
                likeService.toggleLike(track, currentlyPlayingTrack);
                updateLikeButton();
            }
        }
    }

}
