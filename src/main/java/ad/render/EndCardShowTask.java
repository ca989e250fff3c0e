package ad.render;

import com.five_corp.ad.AdOverlay;

/** Shows the overlay's new end card, posted after the movie completes. */
public final class EndCardShowTask implements Runnable {
    public final AdOverlay overlay;

    public EndCardShowTask(AdOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        overlay.showEndCard();
    }
}
