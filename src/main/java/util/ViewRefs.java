package util;

import java.util.ArrayList;
import java.util.List;

/** Weak references to the app's views counted as part of an ad in its viewability. */
public final class ViewRefs {
    public List refs = new ArrayList();
}
