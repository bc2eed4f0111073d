/*
 * Sends a form-encoded POST to the "ad/" path asking for an ad for one unit and device, then
 * parses the JSON reply into an AdSlot and hands it to the callback. The arguments must be set
 * through setArgs before the request runs on its thread.
 */
package ads;

import android.util.Log;

import ads.model.AdSlot;
import ads.model.MediaType;

import net.PostRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Objects;

public class AdPostRequest extends PostRequest<String, AdSlot> {
    private String unitId;
    private String deviceId;
    private String textureType;

    @Override
    protected void handleResponse(InputStream inputStream) throws IOException {
        AdSlot adSlot = ResponseParser.parseResponse(inputStream);

        Log.d("AdsAdPostRequest", "Nimbus Ad Response Code: " + adSlot.code);

        deliver(adSlot);
    }

    @Override
    protected String getPath() {
        return "ad/";
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("unit_id", unitId);
        // The texture_type field is left out when the value equals MediaType.None.name(), so the
        // server receives only device and unit ids.
        if (!Objects.equals(textureType, MediaType.None.name())) {
            params.put("texture_type", textureType);
        }
        return params;
    }

    public void setArgs(String[] args) {
        // Expects unit id, device id and texture type in that order; a wrong length is only
        // logged, and fewer than three elements then throw at the indexing below.
        if (args.length != 3)
            Log.e("AdsAdPostRequest", "Wrong arguments length ");
        this.unitId = args[0];
        this.deviceId = args[1];
        this.textureType = args[2];
    }
}
