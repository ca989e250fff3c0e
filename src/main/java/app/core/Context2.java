package app.core;

/** The context a Closeable2 belongs to. */
public interface Context2 {
}
