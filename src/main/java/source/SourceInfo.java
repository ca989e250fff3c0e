package source;

import config.StallConfig;
import config.TimeoutConfig;
import model.ContentId;

/**
 * A loaded ad as its players read it: the content it plays and the player settings.
 */
public final class SourceInfo {
    public final Content content;
    public final PlayerConfig config;

    public SourceInfo(Content content, PlayerConfig config) {
        this.content = content;
        this.config = config;
    }

    public static final class Content {
        public final ContentId ccId;
        /** where the movie is downloaded from when it is not cached yet */
        public final String url;

        public Content(ContentId ccId, String url) {
            this.ccId = ccId;
            this.url = url;
        }
    }

    public static final class PlayerConfig {
        public final TimeoutConfig timeout;
        public final StallConfig stall;

        public PlayerConfig(TimeoutConfig timeout, StallConfig stall) {
            this.timeout = timeout;
            this.stall = stall;
        }
    }
}
