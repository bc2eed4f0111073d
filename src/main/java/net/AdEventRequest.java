/*
 * Posts an event for one ad to "ad/" plus adId plus a subclass suffix, and reports the JSON
 * "code", or null on I/O failure.
 */
package net;

import android.util.Log;

import ads.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

public abstract class AdEventRequest extends PostRequest<String, Integer> {
    protected String adId;

    @Override
    protected void handleResponse(InputStream inputStream) throws IOException {
        Integer code = ResponseParser.parseCode(inputStream);

        Log.d("AdEventRequest", "Nimbus Ad Engage Response Code: " + code);

        deliver(code);
    }

    @Override
    protected String getPath() {
        // No separator is added before the suffix, so the suffix must supply its own.
        return "ad/" + adId + getSuffix();
    }

    protected abstract String getSuffix();
}
