package media;

/** Kind of an ad creative's primary media. */
public enum MediaType {
    IMAGE,
    MOVIE
}
