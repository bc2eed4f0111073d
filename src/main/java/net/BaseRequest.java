/*
 * A shared skeleton for one HTTP call run on a worker thread. run has the subclass build and send
 * the connection, passes a 200 body to handleResponse, and always disconnects afterwards.
 * Subclasses supply the path, tag, method setup and parsing, and report through deliver to the
 * stored callback.
 */
package net;

import android.util.Log;

import ads.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseRequest<TResult> implements Runnable {
    protected ResultCallback<TResult> callback;

    /**
     * The base comes from the "ads.server" system property or a built-in default; paths have no
     * leading slash, so the base must end with one.
     */
    protected String buildUrl() {
        return System.getProperty("ads.server", "http://203.0.113.10:5001/") + getPath();
    }

    protected abstract void handleResponse(InputStream inputStream) throws IOException;

    protected abstract String getTag();

    protected abstract String getPath();

    protected abstract HttpURLConnection prepareConnection() throws IOException;

    protected HttpURLConnection openConnection() throws IOException {
        URL url = new URL(this.buildUrl());
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Without a callback the result is dropped; the callback runs on the thread executing run.
     */
    protected void deliver(TResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = prepareConnection();

            int responseCode = connection.getResponseCode();
            // Only a 200 status reaches the parser; any other status is logged and the callback is
            // never called.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                handleResponse(connection.getInputStream());

            } else {
                Log.d(getTag(), "ResponseCode: " + responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // I/O failures, including those rethrown from handleResponse, end with a null result,
            // so callbacks must accept null.
            deliver(null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void setCallback(ResultCallback<TResult> callback) {
        this.callback = callback;
    }
}
