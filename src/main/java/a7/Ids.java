package a7;

import game.piano.music.tiles.challenge.R;

/**
 * View ids.
 */
public final class Ids {
    public static final int NOTIFICATION_TEXT = R.id.notification_text;
}
