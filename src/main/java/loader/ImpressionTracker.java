package loader;

import app.tracking.PlaybackSession;
import environment.AdEnvironment;
import event.ImpressionType;
import event.TimeRange;
import evrivik.session.AdDispatcher;
import source.SourceInfo;
import task.EventTask;

import java.util.Map;

/**
 * Follows the impression of one shown ad: where playback is, how far the impression has got, and
 * the server events of its ranges.
 */
public final class ImpressionTracker {
    public final SourceInfo session;
    public final AdDispatcher dispatcher;
    public final AdEnvironment environment;
    public long positionMillis;
    public double progress;
    public ImpressionType state;

    public ImpressionTracker(SourceInfo session, AdDispatcher dispatcher, AdEnvironment environment) {
        this.session = session;
        this.dispatcher = dispatcher;
        this.environment = environment;
    }

    public void updatePosition(long positionMillis, double progress) {
        this.positionMillis = positionMillis;
        this.progress = progress;
    }

    public void setState(ImpressionType state) {
        this.state = state;
    }

    /**
     * Queues server event type for the range reached, like AdEventReporter.dispatchEvent.
     */
    public void sendEvent(int type, long playTime, double progress, TimeRange range, Map extras) {
        PlaybackSession event = new PlaybackSession(this.session, type, this.environment.sessionContext(), playTime, progress);
        event.timeRange = range;
        event.extras = extras;
        this.dispatcher.taskQueue.enqueue(new EventTask(event, this.dispatcher.contextHolder, this.dispatcher.fetcher));
    }
}
