package model;

/**
 * A file an ad needs, named by its URL; two assets with the same URL are the same download.
 */
public final class Asset {
    public final String url;

    public Asset(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Asset && ((Asset) other).url.equals(this.url);
    }

    @Override
    public int hashCode() {
        return this.url.hashCode();
    }
}
