/*
 * Starts a JDK HttpServer on the loopback interface, which answers /app_info.json with 200 and
 * BODY and every other path with 404. The tests check that readHttp returns the body as a string,
 * or writes it into the given file and returns that same File. They also check that readHttp
 * returns null for an error status and for a refused connection.
 */
package com.torbetia.alexandrov.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The GETs that fetch app info (readHttp(url), AppInfoDownloadTask) and the file db
 * (readHttp(url, file), FileDbDownloadTask): a local server on 127.0.0.1 answers.
 */
public class HttpUtilsTest {
    /**
     * The non-ASCII text makes the equality checks also cover the decoding of multi-byte UTF-8
     * characters.
     */
    private static final String BODY = "{\"policy\":\"Политика\"}";

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private HttpServer m_server;
    private String m_base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/app_info.json", exchange -> reply(exchange, 200, BODY));
        // The "/" context catches every path that no more specific context matches, because the
        // longest matching prefix wins.
        m_server.createContext("/", exchange -> reply(exchange, 404, "Not found"));
        m_server.start();
        m_base = "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        m_server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length sent is the number of UTF-8 bytes, not the number of characters; each
        // Cyrillic letter takes two bytes.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void okGivesTheBody() throws IOException {
        assertEquals(BODY, HttpUtils.readHttp(m_base + "/app_info.json"));

        File file = m_folder.newFile("file_db.json");
        // assertSame requires that the File passed in is the one returned, not a new File for the
        // same path.
        assertSame(file, HttpUtils.readHttp(m_base + "/app_info.json", file));
        assertEquals(BODY, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void errorPageGivesNull() {
        // the 404 page has a body, which must not be taken for app info
        assertNull(HttpUtils.readHttp(m_base + "/missing.json"));
    }

    @Test
    public void refusedConnectionGivesNull() throws IOException {
        // The socket is bound to get a free port and then closed by the try block, so nothing is
        // listening there when readHttp connects.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }

        assertNull(HttpUtils.readHttp("http://127.0.0.1:" + port + "/file_db.json", m_folder.newFile("file_db.json")));
    }
}
