/*
 * Fetches the bytes for a named texture from "ad/" plus its name, stores them in the asset passed
 * in and delivers that same object. setTexture must be called before run, since both getPath and
 * handleResponse read the asset.
 */
package ads;

import android.util.Log;

import ads.model.MediaAsset;

import net.GetRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public class BufferedTextureRequest extends GetRequest<MediaAsset> {
    private MediaAsset texture;
    /**
     * A reused 8192-byte read chunk; the local ByteArrayOutputStream below shadows this name, so
     * this.buffer refers to the chunk.
     */
    private final byte[] buffer = new byte[8192];

    @Override
    protected void handleResponse(InputStream inputStream) {
        try {
            Log.d("AdsGetTextureRequest", "OnRequestResultReceived");

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;

            while ((nRead = inputStream.read(this.buffer)) != -1) {
                buffer.write(this.buffer, 0, nRead);
            }

            byte[] bytes = buffer.toByteArray();
            texture.data = bytes;

            Log.d("AdsGetTextureRequest", "Nimbus GetTexture Response : " + Arrays.toString(bytes));
            deliver(texture);

        } catch (Throwable throwable) {
            // An IOException rethrown this way still reaches the catch in BaseRequest.run, which
            // delivers null.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected String getPath() {
        return "ad/" + texture.name;
    }

    protected void setTexture(MediaAsset texture) {
        this.texture = texture;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
