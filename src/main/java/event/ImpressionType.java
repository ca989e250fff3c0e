package event;

/**
 * How far the impression of a shown ad has got.
 */
public enum ImpressionType {
    IMPRESSION,
    VIEWABLE_IMPRESSION
}
