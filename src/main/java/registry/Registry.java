package registry;

import java.util.ArrayList;
import java.util.Collection;

import tracking.Tracked;

/**
 * Items registered for viewability tracking, in registration order. There is no registry until the
 * first item is registered.
 */
public final class Registry {
  private static Registry instance;

  private final ArrayList<Tracked> items = new ArrayList<>();

  public static synchronized Registry instance() {
    return instance;
  }

  public static synchronized void register(Tracked tracked) {
    if (instance == null) {
      instance = new Registry();
    }
    instance.items.add(tracked);
  }

  public synchronized Collection getAll() {
    return new ArrayList<>(items);
  }
}
