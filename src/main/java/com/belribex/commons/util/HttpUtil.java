/*
 * Performs blocking HTTP GET requests with HttpURLConnection and hands the response body to a
 * ResponseCallback, which both parses the stream and receives the parsed value or the IOException.
 * get builds the query string and opens a connection with fixed headers that ask for gzip. It then
 * picks a decompressing stream when the server answers with gzip. FileResponseHandler is a
 * callback whose parse step writes the body to a file through copyStream.
 */
package com.belribex.commons.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public final class HttpUtil {
    /**
     * Runs on the calling thread and can block for up to 10 s on connect and 10 s on each read.
     * The callback may be null. For status codes of 400 and above,
     * HttpURLConnection.getInputStream throws, so such responses reach onError instead of
     * onResponse.
     */
    public static void get(String urlString, Map<String, String> parameter, ResponseCallback callback) {
        String query = HttpUtil.buildQueryString(parameter);
        if (query.length() != 0) {
            urlString = urlString + "?" + query;
        }

        HttpURLConnection conn = null;
        try {
            conn = HttpUtil.openConnection(urlString);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();

            int responseCode = conn.getResponseCode();
            InputStream in = HttpUtil.getResponseStream(conn);
            try {
                if (callback != null) {
                    // parseStream runs first on this thread, and its return value is what
                    // onResponse receives.
                    callback.onResponse(responseCode, callback.parseStream(in));
                }
            } finally {
                // The stream is closed even when parsing or onResponse throws. Close failures are
                // ignored.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            // Runs on both the success and the error path, releasing the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static InputStream getResponseStream(HttpURLConnection connection) throws IOException {
        String encoding = connection.getContentEncoding();
        // Only the token "gzip", in any case, triggers decompression. Any other encoding is passed
        // through unchanged.
        if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
            return new GZIPInputStream(connection.getInputStream());
        } else {
            return connection.getInputStream();
        }
    }

    private static HttpURLConnection openConnection(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection;
        if (url.getProtocol().toLowerCase(Locale.US).equals("https")) {
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("Pragma", "no-cache");
        connection.setRequestProperty("Cache-Control", "no-cache");
        // The gzip request here is what getResponseStream undoes on the way back.
        connection.addRequestProperty("Accept-Encoding", "gzip");
        return connection;
    }

    /**
     * Keys and values are joined exactly as given, with no URL encoding, in the map's iteration
     * order. Example: a map iterating a=1 then b=2 yields "a=1&b=2".
     */
    private static String buildQueryString(Map<String, String> parameter) {
        String queryString;
        if (parameter != null && parameter.size() != 0) {
            StringBuilder postParamBuffer = new StringBuilder();
            for (Map.Entry<String, String> item : parameter.entrySet()) {
                postParamBuffer.append(item.getKey()).append("=").append(item.getValue()).append("&");
            }
            // Drops the trailing '&' left after the last pair.
            if (postParamBuffer.length() > 0) {
                postParamBuffer.deleteCharAt(postParamBuffer.length() - 1);
            }
            return postParamBuffer.toString();
        } else {
            queryString = "";
        }
        return queryString;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1 and returns the number of bytes copied. A
     * read or write failure propagates before either stream is closed. Close failures after a full
     * copy are ignored.
     */
    static int copyStream(InputStream is, OutputStream os) throws Exception {
        if (!(is instanceof BufferedInputStream)) {
            is = new BufferedInputStream(is);
        }

        OutputStream bos = new BufferedOutputStream(os);
        byte[] buf = new byte[8192];
        int len = -1;

        int size;
        // size grows by len only after each chunk has been written.
        for (size = 0; (len = is.read(buf)) != -1; size += len) {
            bos.write(buf, 0, len);
        }

        try {
            is.close();
        } catch (Exception ignored) {
        }

        try {
            // Closing the buffered wrapper flushes its remaining bytes and also closes os.
            bos.close();
        } catch (Exception ignored) {
        }

        return size;
    }

    /**
     * Callback that parses an HTTP response body and receives the result or the error.
     *
     * @param <T> type of the parsed response
     */
    public interface ResponseCallback<T> {
        void onResponse(int responseCode, T t);

        /**
         * Receives IOExceptions from opening, connecting, reading the status or opening the body
         * stream.
         */
        void onError(IOException ex);

        /**
         * Called on the request thread before onResponse. The caller closes the stream afterwards.
         */
        T parseStream(InputStream inputStream);
    }

    /**
     * Subclasses supply onResponse and onError. The value passed to onResponse is the File at
     * filePath, or null if opening the file or copying failed.
     */
    public abstract static class FileResponseHandler implements ResponseCallback {
        private String filePath;

        public FileResponseHandler(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public final Object parseStream(InputStream in) {
            File file = null;
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filePath);
                HttpUtil.copyStream(in, out);
                file = new File(filePath);
            } catch (Exception ignored) {
            } finally {
                try {
                    // On success copyStream has already closed both streams. These closes cover
                    // the failure paths, and repeating them is harmless.
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception ignored) {
                }
            }

            return file;
        }
    }
}
