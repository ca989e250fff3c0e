/*
 * Extends the script method table with the player event and the three quartile calls, numbered 11
 * to 14 after the ten codes of ScriptMethods.
 */
package reflection;

import script.ScriptMethods;

/**
 * The player-event calls on an ad script; invoke is ScriptMethods.invoke.
 */
public abstract class Bridge extends ScriptMethods {
    public static final ScriptMethod PLAYER_EVENT = new ScriptMethod("playerEvent", 11);
    public static final ScriptMethod FIRST_QUARTILE_EVENT = new ScriptMethod("firstQuartile", 12);
    public static final ScriptMethod MIDPOINT_EVENT = new ScriptMethod("midpoint", 13);
    public static final ScriptMethod THIRD_QUARTILE_EVENT = new ScriptMethod("thirdQuartile", 14);
}
