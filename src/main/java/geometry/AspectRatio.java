package geometry;

/** Width to height of an ad's media, e.g. 16:9. */
public final class AspectRatio {
    public final int width;
    public final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
