/*
 * Sends one blocking HTTP request with the Apache client and returns the reply body as a String,
 * or an empty string if no attempt got a 200. A caller sets an optional raw body with setBody or
 * adds form fields with addParam, then calls post or get; post uses both, and get uses neither.
 * Each attempt builds a fresh client from createParams and shuts its connection manager down
 * afterwards, and each method makes at most two attempts.
 */
package com.zalveno.updateservice.net;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.zalveno.updateservice.log.LogUtil;

public final class HttpRequester {
    private final String tag = getClass().getName();
    /**
     * Form fields for post, kept across calls because nothing here clears them.
     */
    private List<NameValuePair> params = new ArrayList<NameValuePair>();

    private String body = "";

    public final void setBody(String body) {
        this.body = body;
    }

    private void log(String message) {
        Log.d(this.tag, message);
    }

    private static HttpParams createParams() {
        HttpParams httpParams = new BasicHttpParams();
        // A connection must open within 3 seconds and each read must get data within 10; a slow
        // server counts as an exception and uses up one attempt.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        return httpParams;
    }

    public final void addParam(String key, String value) {
        boolean blank = true;
        int length;
        // A null, empty or all-whitespace key is rejected. For "  " the loop walks past both
        // spaces and blank stays true; for " a" it stops at 'a' and clears blank.
        if ((key == null) || ((length = key.length()) == 0)) {
            blank = true;
        } else {
        	int i = 0;
            while (i < length) {
                if (!Character.isWhitespace(key.charAt(i))) {
                    blank = false;
                } else {
                	i += 1;
                	continue;
                }
                break;
            }
        }
        if (blank) {
            throw new IllegalArgumentException(
                    "addParams(String key, String value)");
        }
        this.params.add(new BasicNameValuePair(key, value));
    }

    public final String post(String url) {
        String str;
        int failures;
        DefaultHttpClient httpClient = null;
        boolean fetched;
        int success;

        str = "";

        fetched = false;
        failures = 0;
        // There are at most two attempts. failures counts only a non-200 reply or an exception,
        // and success is set to 1 when the current attempt gets a 200 reply.
        while ((!(fetched)) && (failures < 2)) {
            success = 0;
            // Because each attempt gets a new client, no connection is reused; the finally block
            // shuts each one down.
            final HttpParams httpParams = HttpRequester.createParams();

            try {
                httpClient = new DefaultHttpClient(httpParams);
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                httpPost.setHeader("Accept", "application/json");

                if (this.params != null && this.params.size() > 0) {
                    httpPost
                            .setEntity(new UrlEncodedFormEntity(this.params,
                                    HTTP.UTF_8));
                }
                // If both are set, this entity replaces the form entity, and the Content-Type
                // header still says form-urlencoded.
                if (!TextUtils.isEmpty(body)) {
                    httpPost.setEntity(new StringEntity(body, HTTP.UTF_8));
                }

                HttpResponse httpResponse = httpClient.execute(httpPost);
                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();

                if (statusCode == HttpStatus.SC_OK) {
                    str = EntityUtils.toString(httpResponse.getEntity());
                    success = 1;
                } else {
                    failures++;
                    // Aborting releases the unread response before the client is shut down.
                    httpPost.abort();
                }
            } catch (Exception e) {
                failures++;
                LogUtil.warn(tag, "request exception " + e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            // Example: an exception followed by a 200 gives failures 1 and success 1 and returns
            // the body; two 500 replies give failures 2 and return an empty string.
            fetched = success > 0;
        }
        return str;
    }

    public final String get(String url) {
        // Logs the full URL at debug level.
        log(url);
        String str = "";

        boolean fetched = false;
        int retry = 0;
        // This is the same two-attempt loop as post. fetched becomes true on a 200 reply, which
        // ends the loop.
        while ((!fetched) && (retry < 2)) {
            DefaultHttpClient httpClient = null;
            try {
                HttpParams httpParams = createParams();

                httpClient = new DefaultHttpClient(httpParams);

                // params and body are not used, so anything set by addParam or setBody is not
                // sent.
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
                httpGet.setHeader("Accept", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpGet);
                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                log("doPost :" + statusCode);

                if (statusCode == HttpStatus.SC_OK) {
                    str = EntityUtils.toString(httpResponse.getEntity());
                    fetched = true;
                } else {
                    retry += 1;
                    httpGet.abort();
                }
            } catch (Exception e) {
                retry += 1;
                log(e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }
        // Empty when both attempts failed; a 200 with an empty entity also returns empty, and
        // callers cannot tell the two apart.
        return str;
    }
}
