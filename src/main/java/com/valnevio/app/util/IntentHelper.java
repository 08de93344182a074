package com.valnevio.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand a link to another app: a browser, a store, a mail app or a share target.
 */
public class IntentHelper {

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static Intent createShareLinkIntent(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        return intent;
    }
}
