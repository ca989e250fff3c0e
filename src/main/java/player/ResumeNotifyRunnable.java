package player;

import com.five_corp.ad.AdController;

import common.PlaybackSink;
import core.AdView;

/**
 * Resumes the ad view only if it is PAUSED. The renderer seeks to the current position and is
 * given the controller's duration.
 */
public final class ResumeNotifyRunnable implements Runnable {
    public final NotifyHost pvHost;

    public ResumeNotifyRunnable(NotifyHost pvhost) {
        this.pvHost = pvhost;
    }

    @Override
    public final void run() {
        NotifyHost notifyHost = this.pvHost;
        Player.Listener listener = notifyHost.playerListener;
        int ms = notifyHost.getPositionMs();
        AdView adView = (AdView) listener;
        if (adView.playState == AdView.PlayState.PAUSED) {
            adView.playState = AdView.PlayState.PLAYING;
            AdController controller = (AdController) adView.controller;
            PlaybackSink renderer = controller.renderer;
            // When the controller has no renderer, the state still switches to PLAYING.
            if (renderer != null) {
                renderer.seekAndResume(ms, controller.durationMs);
            }
        }
    }
}
