/*
 * Gives implementers, such as ValueResolver, access to a registry Source.
 */
package app.bridge;

import registry.Source;

public interface SessionSource {
    Source getSource();
}
