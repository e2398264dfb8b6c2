/*
 * Downloads one URL into path + fileName, with a 3-second connect timeout and a 10-second read
 * timeout. A non-200 status, any IOException, or a null result from saveStreamToFile yields 1. The
 * body stream and the connection are released in finally blocks whichever way the method returns.
 */
package com.zalveno.updateservice.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zalveno.updateservice.log.LogUtil;
import com.zalveno.updateservice.update.FileUtils;

/**
 * Fetches a file over HTTP into a folder.
 */
public final class FileDownloader {

    /**
     * @return 0 when the body of a 200 reply was saved as path + fileName, 1 otherwise
     */
    public int download(String url, String path, String fileName) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.warn("FileDownloader", url + " answered " + connection.getResponseCode());
                return 1;
            }
            BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
            try {
                // A null result from saveStreamToFile counts as a failed save.
                return new FileUtils().saveStreamToFile(path, fileName, in) == null ? 1 : 0;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Timeouts arrive here as SocketTimeoutException and are logged, not thrown.
            LogUtil.warn("FileDownloader", "download exception " + e);
            return 1;
        } finally {
            // connection is still null when the URL is malformed or openConnection throws.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
