package source;

import ad.render.MovieCache;
import app.tracking.PlayerType;
import config.PlayerConfig;
import model.AdInfo;
import reflection.PendingCall;
import resource.ComponentFactory;
import script.ScriptContext;

/**
 * A loaded ad: what the server sent for it, the slot it is for, how it is played and its script.
 * It is the model.SourceInfo that the download side takes.
 */
public final class SourceInfo extends model.SourceInfo {
    public final AdInfo adInfo;
    public final SourceRef source;
    public final PlayerType playerType;
    public final boolean autoPlay;
    public final ScriptContext script;
    /**
     * The script call the playing ad waits for, if any.
     */
    public PendingCall pendingCall;
    /**
     * When the impression was reported; guarded by this object's lock.
     */
    public long timestamp;
    /**
     * How its movie is played (look-ahead, stall limit); the defaults unless the server set them.
     */
    public PlayerConfig config = new PlayerConfig(null, null);

    /** How the ad views show the ad: set by whoever loads it. */
    public AdMetadata metadata;
    public AdFormat format;
    public AdSettings settings;
    public ComponentFactory componentFactory;
    /** The cached files of the ad's assets. */
    public MovieCache cache;

    public SourceInfo(AdInfo adInfo, SourceRef source, PlayerType playerType, boolean autoPlay, ScriptContext script) {
        this.adInfo = adInfo;
        this.source = source;
        this.playerType = playerType;
        this.autoPlay = autoPlay;
        this.script = script;
    }

    /**
     * The ad's duration, 0 when the server gave none.
     */
    public long durationMillis() {
        return this.adInfo.durationMillis != null ? this.adInfo.durationMillis.longValue() : 0L;
    }
}
