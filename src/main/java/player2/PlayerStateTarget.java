package player2;

/** Where a player wrapper sends its events: the main-thread PlayerStateHandler. */
public interface PlayerStateTarget {
}
