/*
 * Checks HttpClient.sendRequest against a JDK HttpServer on a free loopback port, started before
 * each test and stopped after it. The /pay handler echoes the query string and User-Agent, so the
 * expected body shows the parameters arriving as the query with agent SG. Callbacks put results on
 * a queue that answer() reads with a timeout, so the tests work whichever thread answers.
 */
package com.sg.brironor.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class HttpClientTest {
    private HttpServer server;
    private String base;
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(4);
    private final HttpClient.Request request = new HttpClient.Request("id=7&ch=mi") {
        @Override
        public void success(String content) {
            answers.add("success:" + content);
        }

        @Override
        public void fail(int code) {
            answers.add("fail:" + code);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay", exchange -> {
            byte[] body = (exchange.getRequestURI().getQuery() + "|" + exchange.getRequestHeaders().getFirst("User-Agent")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String answer() throws InterruptedException {
        // poll gives null after five seconds, so a missing callback fails the assertion instead of
        // hanging.
        return answers.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void okAnswerReachesSuccessWithBody() throws Exception {
        HttpClient.sendRequest(request, base + "/pay", 3000);
        assertEquals("success:id=7&ch=mi|SG", answer());
    }

    @Test
    public void errorCodeAndMissingUrlReachFail() throws Exception {
        // No context is registered for /none, so the server answers 404 and fail receives that
        // status; a null URL gets -1.
        HttpClient.sendRequest(request, base + "/none", 3000);
        assertEquals("fail:404", answer());
        HttpClient.sendRequest(request, null, 3000);
        assertEquals("fail:-1", answer());
    }
}
