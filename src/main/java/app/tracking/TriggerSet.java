/*
 * Builds every trigger registration for one ad. The loaded and viewable triggers come first,
 * followed by one QuartileListener for each distinct range among start, mid, end, the ad's own
 * time ranges and, for movies with a positive duration, its three quartiles. The quartile ranges
 * are also kept in fields, so QuartileListener can recognise them and treats them as absent when
 * they are null.
 */
package app.tracking;

import core.ContentType;
import event.TimeRange;
import media.MediaContext;
import model.AdInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Internal object for the set of tracker triggers.
 * This object keeps track of the set of registered triggers and the associated time ranges.
 */
public final class TriggerSet {

    public final ArrayList registrations;
    public final TimeRange firstQuartileRange;
    public final TimeRange midRange;
    public final TimeRange thirdQuartileRange;

    public TriggerSet(AdInfo adInfo, MediaContext mediaContext, com.five_corp.ad.a_2 controller) {

        ArrayList registrations = new ArrayList();
        registrations.add(new TriggerRegistration(mediaContext, adInfo.loadedTrigger.range, new LoadedImpressionListener(controller), adInfo.contentId));
        registrations.add(new TriggerRegistration(mediaContext, adInfo.viewableTrigger.range, new ViewableImpressionListener(controller), adInfo.contentId));

        // The HashSet merges equal ranges, so each range yields one registration. Its iteration
        // order is unspecified, so these registrations follow no fixed order.
        HashSet ranges = new HashSet();
        ranges.add(QuartileRanges.START_RANGE);
        ranges.add(QuartileRanges.MID_RANGE);
        ranges.add(QuartileRanges.END_RANGE);
        ranges.addAll(adInfo.timeRanges());
        TimeRange quartile1 = null;
        TimeRange midpoint = null;
        TimeRange quartile3 = null;
        // Because && short-circuits, durationMillis is read only for movies, and intValue
        // truncates it to an int. For example, 8000 ms gives quartiles at 2000, 4000 and 6000.
        if (adInfo.contentType == ContentType.MOVIE && adInfo.durationMillis.intValue() > 0) {
            quartile1 = QuartileRanges.firstQuartile(adInfo.durationMillis.intValue());
            midpoint = QuartileRanges.midpoint(adInfo.durationMillis.intValue());
            quartile3 = QuartileRanges.thirdQuartile(adInfo.durationMillis.intValue());
            ranges.add(quartile1);
            ranges.add(midpoint);
            ranges.add(quartile3);
        }
        Iterator iterator = ranges.iterator();
        while (iterator.hasNext()) {
            // Each range gets its own QuartileListener instance, and all of them share the same
            // controller.
            registrations.add(new TriggerRegistration(mediaContext, (TimeRange) iterator.next(), new QuartileListener(controller), adInfo.contentId));
        }

        this.registrations = registrations;
        this.firstQuartileRange = quartile1;
        this.midRange = midpoint;
        this.thirdQuartileRange = quartile3;
    }

}
