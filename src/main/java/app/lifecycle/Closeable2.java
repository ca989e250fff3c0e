/*
 * Declares a contract for objects that can be closed and return a Context2.
 */
package app.lifecycle;

import app.core.Context2;

public interface Closeable2 {
   void close();

   Context2 getContext();
}
