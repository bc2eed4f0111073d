/*
 * Downloads the raw bytes stored at "ad/" plus an ad id and delivers them as a MediaAsset named by
 * that id. The id must be set before the request runs, because getPath reads it when the URL is
 * built.
 */
package ads;

import android.util.Log;

import ads.model.MediaAsset;

import net.GetRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TextureRequest extends GetRequest<MediaAsset> {
    private String adId;

    @Override
    protected void handleResponse(InputStream inputStream) {
        try {
            Log.d("AdsGetTextureRequest", "OnRequestResultReceived");
            int nRead;
            byte[] data = new byte[1024];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            // Reads in 1024-byte chunks until the end of the stream, so the whole body is held in
            // memory before delivery.
            while ((nRead = inputStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }

            inputStream.close();
            buffer.flush();
            buffer.close();

            MediaAsset texture = new MediaAsset(adId);
            texture.data = buffer.toByteArray();

            deliver(texture);
        } catch (Throwable throwable) {
            // An IOException from reading still reaches the catch in BaseRequest.run and produces
            // a null delivery.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected String getPath() {
        return "ad/" + adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
