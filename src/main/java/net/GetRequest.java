/*
 * Issues a plain GET to the URL from buildUrl; subclasses supply only the path and the response
 * parsing.
 */
package net;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class GetRequest<TResult> extends BaseRequest<TResult> {
    @Override
    protected HttpURLConnection prepareConnection() throws IOException {
        HttpURLConnection connection = this.openConnection();
        connection.setRequestMethod("GET");
        return connection;
    }

    @Override
    protected String getTag() {
        return "AdsGetRequest";
    }
}
