/*
 * Runs one HTTP request through NetworkTask and passes a status code and a reply body to an
 * UpdateRequester.Callback. send builds a POST task for a body and executes it with the callback
 * as the only parameter. doInBackground picks POST with a body, POST with form fields, or GET, and
 * onPostExecute hands the result to the callback. The status code comes from whether HttpRequester
 * returned text; it is not read from the server.
 */
package com.zalveno.updateservice.net;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import com.zalveno.updateservice.update.UpdateRequester;

public final class HttpRequestTask extends NetworkTask {
    public static int maxRetries = 3;
    private Marker marker = null;
    private String url;
    private String method;
    private String body;
    private Map<String,String> headers;
    private String responseBody;
    private int statusCode;

    @Override
    protected final Object doInBackground(Object[] params) {
        UpdateRequester.Callback callback = ((UpdateRequester.Callback[])params)[0];
        // HttpRequester returns an empty string after failed attempts, so an empty reply, even one
        // carried by a 200, is reported as 404 and responseBody stays null.
        if (!TextUtils.isEmpty(body)) {
            HttpRequester requester = new HttpRequester();
            requester.setBody(body);
            String responseBody = requester.post(url);
            if (TextUtils.isEmpty(responseBody)) {
                statusCode = 404;
            } else {
                this.responseBody = responseBody;
                statusCode = 200;
            }

        } else if(headers !=null){
            HttpRequester requester = new HttpRequester();
            Set<String> keys = headers.keySet();
            // Each header entry is sent as a form field, not as an HTTP header.
            for(String key: keys){
                requester.addParam(key, headers.get(key));
            }

            String responseBody = requester.post(url);

            if (TextUtils.isEmpty(responseBody)) {
                statusCode = 404;
            } else {
                this.responseBody = responseBody;
                statusCode = 200;
            }
        } else {
            HttpRequester requester = new HttpRequester();

            String responseBody = requester.get(url);
            if (TextUtils.isEmpty(responseBody)) {
                statusCode = 404;
            } else {
                this.responseBody = responseBody;
                statusCode = 200;
            }
        }
        // The callback is returned so that onPostExecute receives it as its result.
        return callback;
    }

    @Override
    protected final void onPostExecute(Object result) {
        UpdateRequester.Callback callback = (UpdateRequester.Callback)result;
        callback.onResponse(statusCode, responseBody);
        super.onPostExecute(callback);
    }

    private HttpRequestTask(String url,String method,String body) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = null;
    }

    private HttpRequestTask(String url, String body) {
        this(url,"POST",body);
    }

    @Override
    protected final void startIfIdle() {
        if (getStatus() != Status.RUNNING) {
            reset();
        }
        super.startIfIdle();
    }

    public static void send(String portalUrl, String body, UpdateRequester.Callback callback) {
        // The callback array becomes params, and doInBackground reads its first element.
        new HttpRequestTask(portalUrl, body).execute(new UpdateRequester.Callback[]{callback});
    }
}
