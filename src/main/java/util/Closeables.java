/*
 * Closes a resource after a block while keeping the block's exception primary: with no primary
 * error, close errors propagate; with one, they are attached to it through
 * Throwables.addSuppressed. A null target is ignored.
 */
package util;

import java.io.Closeable;

import lang.Throwables;

public abstract class Closeables {

    public static final void closeSuppressed(Closeable target, Throwable primary) {
        try {
            if (target != null) {
                if (primary == null) {
                    target.close();
                } else {
                    try {
                        target.close();
                    } catch (Throwable closeError) {
                        Throwables.addSuppressed(primary, closeError);
                    }
                }
            }
        } catch (Throwable error) {
            // Rethrows the error unchanged, including a checked IOException from close;
            // sneakyThrow never returns normally.
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so it never fails and the original throwable is thrown as
        // is.
        throw (T) thrown;
    }
}
