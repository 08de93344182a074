/*
 * Holds the optional purchase links for a track, one per store, and maps them to localized display
 * labels and back. getAvailableLabels lists labels only for links that are present. getUrlForLabel
 * turns a chosen label back into its link. Both compare against the same string resources, so a
 * label from one works as input to the other.
 */
package com.valnevio.app.webservice.json;

import android.content.Context;

import com.valnevio.app.R;

import java.util.ArrayList;

/**
 * Object for JSON buy urls
 */
public class BuyUrls {

    private String amazon;
    private String imusic;
    private String tidal;
    private String deezer;
    private String spotify;
    private String other;

    public String getSpotify() {
        return spotify;
    }

    public String getAmazon() {
        return amazon;
    }

    public String getImusic() {
        return imusic;
    }

    public String getDeezer() {
        return deezer;
    }

    public String getTidal() {
        return tidal;
    }

    public String getCustom() {
        return other;
    }

    /**
     * Labels follow a fixed order: spotify, amazon, imusic, deezer, tidal, then other. A null link
     * adds no entry, so a track with no links gives an empty list.
     */
    public ArrayList<String> getAvailableLabels(Context ctx) {
        ArrayList<String> labels = new ArrayList<>();
        if (spotify != null) {
            labels.add(ctx.getString(R.string.buy_label_spotify));
        }
        if (amazon != null) {
            labels.add(ctx.getString(R.string.buy_label_amazon));
        }
        if (imusic != null) {
            labels.add(ctx.getString(R.string.buy_label_imusic));
        }
        if (deezer != null) {
            labels.add(ctx.getString(R.string.buy_label_deezer));
        }
        if (tidal != null) {
            labels.add(ctx.getString(R.string.buy_label_tidal));
        }
        if (other != null) {
            labels.add(ctx.getString(R.string.buy_label_custom));
        }

        return labels;
    }

    /**
     * Checks the label against each resource string in the same order as getAvailableLabels. The
     * label must be a String whose text equals a resource string, because CharSequence equals is
     * used here. A matched store whose link is null returns null.
     */
    public String getUrlForLabel(Context ctx, CharSequence label) {
        if (label.equals(ctx.getString(R.string.buy_label_spotify))) {
            return spotify;
        } else if (label.equals(ctx.getString(R.string.buy_label_amazon))) {
            return amazon;
        } else if (label.equals(ctx.getString(R.string.buy_label_imusic))) {
            return imusic;
        } else if (label.equals(ctx.getString(R.string.buy_label_deezer))) {
            return deezer;
        } else if (label.equals(ctx.getString(R.string.buy_label_tidal))) {
            return tidal;
        } else if (label.equals(ctx.getString(R.string.buy_label_custom))) {
            return other;
        }

        // A label that matches no store yields an empty string rather than null.
        return ""; // invalid input
    }
}
