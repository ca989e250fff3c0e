package transfer;

import android.os.Handler;

import component.NativeComponent;
import download.DownloadRequest;
import http.download.HttpDownloadClient;
import model.Asset;
import net.HttpClient;

/**
 * The download of one asset for a DownloadRequest: an HttpDownloadClient on its own thread, which
 * reports to the request. Tasks for it go to handler.
 */
public final class Transfer {
    public final HttpDownloadClient client;
    public final Handler handler;

    public Transfer(Asset asset, DownloadRequest request, HttpClient httpClient) {
        this.client = new HttpDownloadClient(new NativeComponent(asset.url), request, httpClient);
        this.handler = this.client.handler;
    }
}
