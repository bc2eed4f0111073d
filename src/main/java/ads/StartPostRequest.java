/*
 * Posts the app id, device id, wallet address and language to the "start" path and reports the
 * integer code from the JSON reply, or null on I/O failure. The arguments are set through setArgs
 * before the request is run.
 */
package ads;

import android.util.Log;

import net.PostRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class StartPostRequest extends PostRequest<String, Integer> {
    private String appId;
    private String publicAddress;
    private String deviceId;
    private String language;

    @Override
    protected void handleResponse(InputStream inputStream) throws IOException {
        Integer code = ResponseParser.parseCode(inputStream);

        Log.d("AdsStartPostRequest", "Nimbus Start Response Code: " + code);

        deliver(code);
    }

    @Override
    protected String getPath() {
        return "start";
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        params.put("device_id", deviceId);
        params.put("public_address", publicAddress);
        params.put("language", language);
        return params;
    }

    public void setArgs(String[] args) {
        // Expects four elements in the order app id, device id, public address, language; a wrong
        // length is only logged, and fewer than four then throw at the indexing below.
        if (args.length != 4)
            Log.e("AdsStartPostRequest", "Wrong arguments length ");
        this.appId = args[0];
        this.deviceId = args[1];
        this.publicAddress = args[2];
        this.language = args[3];
    }
}
