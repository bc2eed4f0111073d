/*
 * Base for requests that send their fields as a URL-encoded form body. prepareConnection takes the
 * fields from the subclass's getParams, encodes them, sets the POST headers and writes the body
 * before run reads the status.
 */
package net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class PostRequest<TParams, TResult> extends BaseRequest<TResult> {
    /**
     * Joins UTF-8 URL-encoded key=value pairs with "&". For example, {"a":"x y","b":"1"} gives
     * "a=x+y&b=1", in HashMap iteration order, which is unspecified. An empty map gives an empty
     * string.
     */
    private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> pair : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                encodedParams.append("&");
            }
            encodedParams.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
            encodedParams.append("=");
            encodedParams.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return encodedParams.toString();
    }

    @Override
    protected HttpURLConnection prepareConnection() throws IOException {
        HttpURLConnection connection = this.openConnection();


        byte[] postDataBytes = encodeParams(getParams()).getBytes(StandardCharsets.UTF_8);

        // The method and headers must be set before getOutputStream opens the connection; the
        // Content-Length counts encoded bytes, not characters.
        connection.setDoOutput(true);
        // With redirects turned off, a 3xx reply reaches run as a non-200 status and is only
        // logged.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("charset", "utf-8");
        connection.setRequestProperty("Content-Length", Integer.toString(postDataBytes.length));
        connection.setUseCaches(false);

        // Try-with-resources closes the stream, so the full body is written before run asks for
        // the response code.
        try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
            wr.write(postDataBytes);
        }

        return connection;
    }

    protected abstract HashMap<String, String> getParams();

    @Override
    protected String getTag() {
        return "AdsPostRequest";
    }
}
