package player2;

/** The controls of one media3 player, as the player states call them (ExoPlayerWrapper). */
public interface PlayerControls {
}
