package support;

import java.util.UUID;

/** Fresh ids for the nodes of the viewability report. */
public final class Ids {
  private Ids() {}

  public static String newId() {
    return UUID.randomUUID().toString();
  }
}
