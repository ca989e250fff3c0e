package tracking;

import android.view.View;

/** A view registered for viewability tracking. */
public interface Tracked {
  /** The tracked view, or null once it is gone. */
  View getView();
}
