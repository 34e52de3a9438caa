package a7;

import game.piano.music.tiles.challenge.R;

/**
 * Play Games resource ids.
 */
public final class ResourceIds {
    public static final int GOOGLE_GAME_ID = R.string.google_game_id;
}
