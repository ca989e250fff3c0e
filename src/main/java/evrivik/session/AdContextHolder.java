package evrivik.session;

/**
 * Where the SDK sends its server events and error reports.
 */
public final class AdContextHolder {
    public final String eventUrl;
    public final String errorUrl;

    public AdContextHolder(String eventUrl, String errorUrl) {
        this.eventUrl = eventUrl;
        this.errorUrl = errorUrl;
    }
}
