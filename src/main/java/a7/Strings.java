package a7;

import game.piano.music.tiles.challenge.R;

/**
 * String resource ids of the reminder channel.
 */
public final class Strings {
    public static final int CHANNEL_ID = R.string.channel_id;
    public static final int CHANNEL_NAME = R.string.channel_name;
    public static final int CHANNEL_DESCRIPTION = R.string.channel_description;
}
