/*
 * Two kinds of content, MOVIE and IMAGE, with no fields or behavior.
 */
package core;

public enum ContentType {
    MOVIE,
    IMAGE
}
