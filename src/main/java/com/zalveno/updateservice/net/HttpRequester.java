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

/**
 * A blocking HttpClient wrapper. Every attempt builds and shuts down its own client. A request
 * that fails after its attempts returns an empty string.
 */
public final class HttpRequester {
    private final String tag = getClass().getName();
    private List<NameValuePair> params = new ArrayList<NameValuePair>();

    private String body = "";

    public final void setBody(String body) {
        this.body = body;
    }

    private void log(String paramString) {
        Log.d(this.tag, paramString);
    }

    private static HttpParams createParams() {
        HttpParams localHttpParams = new BasicHttpParams();
        // Timeouts are in milliseconds: 3 s to connect, and 10 s of silence on a read before it
        // fails.
        HttpConnectionParams.setConnectionTimeout(localHttpParams, 3000);
        HttpConnectionParams.setSoTimeout(localHttpParams, 10000);
        HttpConnectionParams.setSocketBufferSize(localHttpParams, 8192);
        HttpClientParams.setRedirecting(localHttpParams, true);
        HttpProtocolParams.setVersion(localHttpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(localHttpParams, HTTP.UTF_8);
        return localHttpParams;
    }

    public final void addParam(String paramString1, String paramString2) {
        // Rejects a key that is null, empty or only whitespace. The value is not checked.
        boolean bWhitespace = true;
        int length;
        if ((paramString1 == null) || ((length = paramString1.length()) == 0)) {
            bWhitespace = true;
        } else {
        	int i = 0;
            while (i < length) {
                if (!Character.isWhitespace(paramString1.charAt(i))) {
                    bWhitespace = false;
                } else {
                	i += 1;
                	continue;
                }
                break;
            }
        }
        if (bWhitespace) {
            throw new IllegalArgumentException(
                    "addParams(String key, String value)");
        }
        // Duplicate keys are kept as separate pairs, in the order they were added.
        this.params.add(new BasicNameValuePair(paramString1, paramString2));
    }

    public final String post(String paramString) {
        String str;
        int i;
        DefaultHttpClient httpClient = null;
        boolean fetched;
        int j;

        str = "";

        fetched = false;
        i = 0;
        // There are at most two attempts. i counts only failures (a non-200 reply or an
        // exception), and j marks success for the current attempt.
        while ((!(fetched)) && (i < 2)) {
            j = 0;
            // A fresh client is used for each attempt, and finally shuts its connections down
            // whatever the outcome.
            final HttpParams params = HttpRequester.createParams();

            try {
                httpClient = new DefaultHttpClient(params);
                HttpPost localHttpPost = new HttpPost(paramString);
                localHttpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                localHttpPost.setHeader("Accept", "application/json");

                if (this.params != null && this.params.size() > 0) {
                    localHttpPost
                            .setEntity(new UrlEncodedFormEntity(this.params,
                                    HTTP.UTF_8));
                }
                // A non-empty body replaces the form entity, so the params are not sent when both
                // are set.
                if (!TextUtils.isEmpty(body)) {
                    localHttpPost.setEntity(new StringEntity(body, HTTP.UTF_8));
                }

                HttpResponse httpResponse = httpClient.execute(localHttpPost);
                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();

                // Only 200 counts as success. Any other status aborts the request and uses up one
                // attempt.
                if (statusCode == HttpStatus.SC_OK) {
                    str = EntityUtils.toString(httpResponse.getEntity());
                    j = 1;
                } else {
                    i++;
                    localHttpPost.abort();
                }
            } catch (Exception e) {
                i++;
                LogUtil.warn(tag, "request exception " + e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            fetched = j > 0;
        }
        return str;
    }

    public final String get(String url) {
        log(url);
        String str = "";

        boolean bTimeup = false;
        int retry = 0;
        // This is the same two-attempt loop as post. bTimeup becomes true on a 200 reply, which
        // ends the loop.
        while ((!bTimeup) && (retry < 2)) {
            DefaultHttpClient httpClient = null;
            try {
                HttpParams params = createParams();

                httpClient = new DefaultHttpClient(params);

                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
                httpGet.setHeader("Accept", "application/json");

                HttpResponse executeResponse = httpClient.execute(httpGet);
                StatusLine statusLine = executeResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                log("doPost :" + statusCode);

                if (statusCode == HttpStatus.SC_OK) {
                    str = EntityUtils.toString(executeResponse.getEntity());
                    bTimeup = true;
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
        return str;
    }
}
