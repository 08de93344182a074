/*
 * Forwards a media button dispatched on a MediaController to the session stored in the static
 * field, and only when the controller's token matches that session. Any other controller, or a
 * call made before a session is stored, gets false.
 */
package com.valnevio.app.player;

import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The system's part that Robolectric leaves out: a media button dispatched to a session's
 * controller reaches that session's callback.
 */
@Implements(MediaController.class)
public class SessionRouting extends ShadowMediaController {

    /**
     * Package-private, so tests in this package can set it.
     */
    static MediaSession session;

    @RealObject
    private MediaController controller;

    @Implementation
    protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
        // Token equality ties the controller to the stored session. Returning false reports that
        // no session handled the event.
        if (session == null || !session.getSessionToken().equals(controller.getSessionToken())) {
            return false;
        }
        // Calls MediaSession's hidden dispatchMediaButton by reflection. It passes a
        // RemoteUserInfo naming the controller's package and this process's pid and uid, and wraps
        // the key event in an ACTION_MEDIA_BUTTON intent.
        ReflectionHelpers.callInstanceMethod(session, "dispatchMediaButton",
                ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                        new MediaSessionManager.RemoteUserInfo(controller.getPackageName(), Process.myPid(), Process.myUid())),
                ClassParameter.from(Intent.class, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent)));
        return true;
    }
}
