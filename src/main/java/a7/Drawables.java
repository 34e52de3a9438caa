package a7;

import game.piano.music.tiles.challenge.R;

/**
 * Drawable resource ids.
 */
public final class Drawables {
    public static final int NOTIFICATION_ICON = R.drawable.ic_notification;
}
