package model;

/**
 * A loaded ad. item is the creative it currently shows.
 */
public class SourceInfo {
    public Item item;
}
