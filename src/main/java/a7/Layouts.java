package a7;

import game.piano.music.tiles.challenge.R;

/**
 * Layout resource ids.
 */
public final class Layouts {
    public static final int STARTUP = R.layout.layout_splash_activity;
    public static final int NOTIFICATION = R.layout.layout_notification;
}
