package app.tracking;

/**
 * The player type used to play the ad.
 */
public enum PlayerType {
    /**
     * Values 201 and 202 are the non-legacy cache players. The numbers are kept explicitly in
     * value and do not follow ordinal order.
     */
    NOT_MOVIE(0),
    LEGACY_FULL_CACHE_PLAYER(1),
    LEGACY_PARTIAL_CACHE_PLAYER(2),
    STREAMING_PLAYER(3),
    FULL_CACHE_PLAYER(201),
    PARTIAL_CACHE_PLAYER(202);
    public final int value;
    PlayerType(int value) {
        this.value = value;
    }
}
