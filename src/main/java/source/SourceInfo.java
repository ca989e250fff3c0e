package source;

import app.tracking.PlayerType;
import model.AdInfo;
import reflection.PendingCall;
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
