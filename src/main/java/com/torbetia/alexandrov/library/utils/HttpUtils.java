package com.torbetia.alexandrov.library.utils;

import com.torbetia.alexandrov.library.LibraryDefines;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
        if (!copyHttp(url, output)) {
            return null;
        }

        try {
            return output.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the response body into file (replacing its contents) and returns the file, or null on
     * any error; the file may then hold part of the body.
     */
    public static File readHttp(String url, File file) {
        OutputStream output = null;
        boolean ok = false;
        try {
            output = new FileOutputStream(file);
            ok = copyHttp(url, output);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                ok = false;
            }
        }

        return ok ? file : null;
    }

    private static boolean copyHttp(String url, OutputStream output) {
        boolean result = false;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(LibraryDefines.TIMEOUT_URL_CONNECTION_CONNECT_S));
            connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(LibraryDefines.TIMEOUT_URL_CONNECTION_READ_S));
            connection.connect();

            // Only 200 counts, so an error page is never taken for the content.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = connection.getInputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }
}
