/*
 * Stand-in for the ad SDK core's ad controller, which is not part of this project: the same
 * controller as com.five_corp.ad.AdController, under the name the app.tracking trigger listeners
 * use. It adds the state they read, and their errors go to the controller's error list.
 */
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

public final class a_2 extends com.five_corp.ad.AdController implements AdController {
    public final Object o = new Object();
    public AdState v_3;
    public Reference<SourceInfo> n;
    public ImpressionTracker r;
    public double u;
    public TriggerSet t;
    public final Parts b = new Parts();
    public a_2() {
        super(null);
    }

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
