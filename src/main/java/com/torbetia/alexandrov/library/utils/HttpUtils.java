package com.torbetia.alexandrov.library.utils;

import com.torbetia.alexandrov.library.LibraryDefines;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Plain HTTP GET. Errors never escape: a failed connection, a timeout or a status other than 200
 * gives null.
 */
public class HttpUtils {

    /**
     * Returns the response body decoded as UTF-8, or null on any error.
     */
    public static String readHttp(String url) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The whole body is held in memory before decoding.
        return copyHttp(url, output) ? new String(output.toByteArray(), StandardCharsets.UTF_8) : null;
    }

    /**
     * Writes the response body into file (replacing its contents) and returns the file, or null on
     * any error; the file may then hold part of the body.
     */
    public static File readHttp(String url, File file) {
        // The file is opened, and so emptied, before the request, so it ends up empty or partial
        // whenever the request fails.
        try (OutputStream output = new FileOutputStream(file)) {
            return copyHttp(url, output) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean copyHttp(String url, OutputStream output) {
        HttpURLConnection connection = null;
        try {
            // A url that is not http or https fails this cast. That ClassCastException, like a
            // malformed url, ends in false below.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(LibraryDefines.TIMEOUT_URL_CONNECTION_CONNECT_S));
            connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(LibraryDefines.TIMEOUT_URL_CONNECTION_READ_S));
            connection.connect();

            // Only 200 counts, so an error page is never taken for the content.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream input = connection.getInputStream()) {
                // A read timeout while copying is caught below and leaves output holding part of
                // the body.
                IOUtils.copy(input, output);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a status other than 200.
                connection.disconnect();
            }
        }
    }
}
