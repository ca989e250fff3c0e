package com.five_corp.ad;

import app.tracking.AdController;
import app.tracking.TriggerSet;
import core.AdState;
import evrivik.session.LoadException;
import loader.ImpressionTracker;
import loader.LoadCoordinator;
import source.SourceInfo;
import state.SourceManager;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK core's ad controller, which is not part of this project: it only holds
 * the state the app.tracking trigger listeners read and records the errors they report.
 */
public final class a_2 implements AdController {
    public final Object o = new Object();
    public AdState v_3;
    public Reference<SourceInfo> n;
    public ImpressionTracker r;
    public double u;
    public TriggerSet t;
    public final Parts b = new Parts();
    public final List<LoadException> errors = new ArrayList<>();

    public void g(int kind, LoadException error) {
        this.errors.add(error);
    }

    /**
     * The controller's loader parts.
     */
    public static final class Parts {
        public SourceManager k;
        public LoadCoordinator t;
    }
}
