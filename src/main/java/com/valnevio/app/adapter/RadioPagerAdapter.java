/*
 * Drives a ViewPager with up to two pages for the radio screen: page 0 shows the current track's
 * cover with buy, homepage and like controls, and page 1 lists store links for buying that track.
 * Each page view is inflated once, cached in a field and added back whenever the pager
 * instantiates it again. update fills the views from a Track, sends the pager back to page 0 and
 * calls notifyDataSetChanged so that getCount can add or drop the buy page. A single onClick
 * serves both pages, opening URLs, paging, toggling likes and logging analytics events.
 */
package com.valnevio.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valnevio.app.R;
import com.valnevio.app.player.ValneVioPlayer;
import com.valnevio.app.util.IntentHelper;
import com.valnevio.app.util.LikeService;
import com.valnevio.app.webservice.json.BuyUrls;
import com.valnevio.app.webservice.json.Track;
import com.squareup.picasso.Picasso;

public class RadioPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private final static String TAG = "RPA";

    /**
     * Used only to get the FirebaseAnalytics instance in onClick; links open with the clicked
     * view's own context.
     */
    private final Context ctx;
    private ViewPager viewPager;
    /**
     * The view fields stay null until their page is inflated. update and updateBuyUrl check for
     * that before touching them.
     */
    private ImageView coverView;
    private TextView likeCountView;
    private View buySpotifyButton;
    private View buyAmazonButton;
    private View buyImusicButton;
    private View buyDeezerButton;
    private View buyTidalButton;
    private View buyCustomButton;
    private View buyButton;
    private View homepageButton;
    private View likeButton;
    private View unlikeButton;

    /**
     * The track last passed to update. getCount, the like toggle and every link click read it.
     */
    private Track currentTrack;
    private final LikeService likeService;

    private View buyView;
    private View currentlyPlayingView;

    public RadioPagerAdapter(Context ctx, ViewPager viewPager) {
        super();
        this.ctx = ctx;
        this.viewPager = viewPager;
        this.likeService = LikeService.getInstance();
    }

    @Override
    public int getCount() {
        // The buy page exists only for a track with purchase links, which gives two pages;
        // otherwise the pager holds only the currently playing page.
        if (currentTrack != null && currentTrack.hasBuyUrls()) {
            //INFO: +1 is needed cause we already have 1 item
            return 1 + 1;
        } else {
            return 1;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so identity with that view
        // decides the match.
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The cached field still holds it, so a later instantiateItem adds
        // the same instance back.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every position other than 1 yields the currently playing page.
        if (position == 1) {
            Log.d(TAG, "instantiate buyView");
            if (buyView == null) {
                buyView = onCreateViewBuy(container);
            }
            container.addView(buyView);
            return buyView;
        } else {
            Log.d(TAG, "instantiate currentlyPlayingView");
            if (currentlyPlayingView == null) {
                currentlyPlayingView = onCreateViewCurrentlyPlaying(container);
            }
            container.addView(currentlyPlayingView);
            // Fills the page from the player right after it is attached. It uses the now-playing
            // track of the current station when one is set, and otherwise the now-playing track
            // for the player's valneVioStation.
            if (ValneVioPlayer.getInstance().getCurrentStation() != null) {
                update(ValneVioPlayer.getInstance().getNowPlaying());
            } else {
                update(ValneVioPlayer.getInstance().getNowPlaying(ValneVioPlayer.getInstance().valneVioStation));
            }
            return currentlyPlayingView;
        }
    }

    public void update(Track track) {
        // Returns until the currently playing page has been inflated, because these fields are set
        // only there; the track is not stored in that case either.
        if (coverView == null
                || homepageButton == null
                || buyButton == null
                || viewPager == null) {
            return;
        }
        Log.d(TAG, "update data");
        // Reloads the cover only when the image URL differs from the previous track's, so repeated
        // updates for the same album keep the loaded bitmap. A missing previous track, or one with
        // no image, always triggers a load.
        if (currentTrack == null || currentTrack.getAlbumImage() == null || !currentTrack.getAlbumImage().equals(track.getAlbumImage())) {
            Log.d("PICASSO LOAD", "(cover) " + track.getAlbumImage());
            Picasso.get().load(track.getAlbumImage())
                    .placeholder(R.drawable.no_cd_cover)
                    .resize(1440, 1440)
                    .onlyScaleDown()
                    .into(coverView);
        }
        // Must be stored before updateLikeCount, because updateLikeButton reads currentTrack
        // rather than its argument.
        this.currentTrack = track;

        if (track.getArtistUrl() != null && !track.getArtistUrl().equals("")) {
            homepageButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's layout space, unlike GONE.
            homepageButton.setVisibility(View.INVISIBLE);
        }

        if (track.hasBuyUrls()) {
            buyButton.setVisibility(View.VISIBLE);
        } else {
            buyButton.setVisibility(View.INVISIBLE);
        }
        updateLikeCount(track);

        // Going back to page 0 before notifyDataSetChanged means the buy page is not the one shown
        // when getCount drops to one for a track without purchase links.
        viewPager.setCurrentItem(0, true);
        this.notifyDataSetChanged();


        // Store buttons stay null until the buy page is inflated, and updateBuyUrl skips them
        // then. A store without a link gets an INVISIBLE button that keeps its place in the buy
        // layout.
        if (currentTrack.hasBuyUrls()) {
            BuyUrls buyUrls = currentTrack.getBuyUrls();
            updateBuyUrl(buySpotifyButton, buyUrls.getSpotify() != null);
            updateBuyUrl(buyAmazonButton, buyUrls.getAmazon() != null);
            updateBuyUrl(buyImusicButton, buyUrls.getImusic() != null);
            updateBuyUrl(buyDeezerButton, buyUrls.getDeezer() != null);
            updateBuyUrl(buyTidalButton, buyUrls.getTidal() != null);
            updateBuyUrl(buyCustomButton, buyUrls.getCustom() != null);
        }
    }

    private void updateLikeCount(Track track) {
        // Only songs are likeable. A zero count is hidden but keeps its space.
        if (track.getTrackType() != null && track.getTrackType().equals(Track.TRACK_TYPE_SONG)) {
            updateLikeButton();
            if (likeService.getLikeAmount(track) == 0) {
                likeCountView.setVisibility(View.INVISIBLE);
            } else {
                likeCountView.setText(String.valueOf(likeService.getLikeAmount(track)));
                likeCountView.setVisibility(View.VISIBLE);
            }
        } else {
            likeButton.setVisibility(View.INVISIBLE);
            unlikeButton.setVisibility(View.INVISIBLE);
            likeCountView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateLikeButton() {
        // Swaps with GONE so the two buttons share one slot. The non-song branch of
        // updateLikeCount hides both with INVISIBLE instead.
        if (likeService.isLiked(currentTrack)) {
            unlikeButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.GONE);
        } else {
            unlikeButton.setVisibility(View.GONE);
            likeButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateBuyUrl(View button, boolean available) {
        if (button == null) {
            return;
        }
        if (available) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    private View onCreateViewCurrentlyPlaying(ViewGroup container) {
        View rootView = View.inflate(container.getContext(), R.layout.view_currently_playing, null);
        coverView = rootView.findViewById(R.id.f_radio_cover);
        buyButton = rootView.findViewById(R.id.f_radio_control_buy);
        homepageButton = rootView.findViewById(R.id.f_radio_control_homepage);
        unlikeButton = rootView.findViewById(R.id.f_radio_control_unlike);
        likeButton = rootView.findViewById(R.id.f_radio_control_like);
        likeCountView = rootView.findViewById(R.id.f_radio_control_like_count);
        buyButton.setOnClickListener(this);
        homepageButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        unlikeButton.setOnClickListener(this);
        return rootView;
    }

    private View onCreateViewBuy(ViewGroup container) {
        View rootView = View.inflate(container.getContext(), R.layout.view_buy, null);
        buySpotifyButton = rootView.findViewById(R.id.v_buy_spotify);
        buyAmazonButton = rootView.findViewById(R.id.v_buy_amazon);
        buyImusicButton = rootView.findViewById(R.id.v_buy_imusic);
        buyDeezerButton = rootView.findViewById(R.id.v_buy_deezer);
        buyTidalButton = rootView.findViewById(R.id.v_buy_tidal);
        buyCustomButton = rootView.findViewById(R.id.v_buy_custom);
        View backButton = rootView.findViewById(R.id.v_buy_back);
        buySpotifyButton.setOnClickListener(this);
        buyAmazonButton.setOnClickListener(this);
        buyImusicButton.setOnClickListener(this);
        buyDeezerButton.setOnClickListener(this);
        buyTidalButton.setOnClickListener(this);
        buyCustomButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The analytics instance is fetched on every click. Only the store buttons set event,
        // which is logged after the switch. The buy and homepage buttons log their own item_name
        // inside the switch, and back and like clicks log nothing.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        Bundle bundle = new Bundle();
        String event = null;
        switch (v.getId()) {
            case R.id.v_buy_spotify: {
                // Each store case reads that store's link from currentTrack's BuyUrls and records
                // an event name for the log after the switch.
                IntentHelper.openUrl(v.getContext(), currentTrack.getBuyUrls().getSpotify());
                event = "purchase_spotify";
                break;
            }
            case R.id.v_buy_amazon: {
                IntentHelper.openUrl(v.getContext(), currentTrack.getBuyUrls().getAmazon());
                event = "purchase_amazon";
                break;
            }
            case R.id.v_buy_imusic: {
                IntentHelper.openUrl(v.getContext(), currentTrack.getBuyUrls().getImusic());
                event = "purchase_imusic";
                break;
            }
            case R.id.v_buy_deezer: {
                IntentHelper.openUrl(v.getContext(), currentTrack.getBuyUrls().getDeezer());
                event = "purchase_deezer";
                break;
            }
            case R.id.v_buy_tidal: {
                IntentHelper.openUrl(v.getContext(), currentTrack.getBuyUrls().getTidal());
                event = "purchase_tidal";
                break;
            }
            case R.id.v_buy_custom: {
                IntentHelper.openUrl(v.getContext(), currentTrack.getBuyUrls().getCustom());
                event = "purchase_directdownload";
                break;
            }
            case R.id.v_buy_back: {
                viewPager.setCurrentItem(0, true);
                break;
            }

            case R.id.f_radio_control_buy: {
                // Pages to the buy view, which the pager holds only while getCount counts it for
                // currentTrack.
                viewPager.setCurrentItem(1, true);
                bundle.putString("item_name", "buy_button");
                mFirebaseAnalytics.logEvent("select_content", bundle);
                break;
            }
            case R.id.f_radio_control_homepage: {
                // The artist URL comes from the track this page shows, which also decided that the
                // button is visible; nothing may be playing.
                IntentHelper.openUrl(v.getContext(), currentTrack.getArtistUrl());
                bundle.putString("item_name", "open_artistweb");
                mFirebaseAnalytics.logEvent("select_content", bundle);
                break;
            }
            case R.id.f_radio_control_like:
            case R.id.f_radio_control_unlike: {
                // The shown track is passed both as the liked track and as the playing track. The
                // count and buttons are then redrawn from it.
                likeService.toggleLike(currentTrack, currentTrack);
                updateLikeCount(currentTrack);
            }
        }
        // Only the store cases set event, so this logs purchase taps under the store's name.
        if (event != null) {
            bundle.putString("item_name", event);
            mFirebaseAnalytics.logEvent("select_content", bundle);
        }
    }
}
