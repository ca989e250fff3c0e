/*
 * Receives an app's request for an ad in one slot.
 */
package ad.render;

import api.AdRequest;

public interface AdRequestHandler {
    void handle(AdRequest request);
}
