/*
 * Runs GET requests asynchronously on a shared cached thread pool. sendRequest builds an
 * HttpRequest from the caller's query string, a timeout and a fixed User-Agent. sendHttpRequest
 * opens the connection on the calling thread, then connects and reads on a pool thread. The
 * abstract Request receives success with the body, or fail with the HTTP status for non-200
 * answers and -1 when the URL, connection or listener threw. After close, submit throws, so later
 * requests end in fail(-1).
 */
package com.sg.brironor.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    /**
     * Static, so every request shares it; the cached pool adds threads for concurrent requests and
     * reuses idle ones.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();


    /**
     * 发送GET请求，结果通过 request 回调
     */
    public static void sendRequest(final Request request, String url, int timeout) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setTimeOut(timeout);
        httpRequest.setUrl(url);
        httpRequest.setContent(request.getContent());
        httpRequest.setHeader("User-Agent", "SG");

        // Callbacks normally run on a pool thread, not the caller's. If success throws, fail
        // follows with code 200.
        sendHttpRequest(httpRequest, new HttpResponseListener() {

            @Override
            public void handleHttpResponse(HttpClientResponse httpResponse) {
                int code = httpResponse.getCode();
                if (code == 200) {
                    try {
                        String resultAsString = httpResponse.getResultAsString();
                        request.success(resultAsString);
                    } catch (Exception e) {
                        e.printStackTrace();
                        request.fail(code);
                    }
                } else {
                    request.fail(code);
                }
            }

            @Override
            public void failed(Throwable t) {
                // -1 marks failures that have no HTTP status.
                request.fail(-1);
                t.printStackTrace();
            }
        });
    }


    private HttpClient() {
    }


    public static void close() {
        executorService.shutdown();
    }

    /**
     * 发送一个http 请求
     *
     * @param httpRequest          请求信息
     * @param httpResponseListener 监听消息
     */
    private static void sendHttpRequest(final HttpRequest httpRequest, final HttpResponseListener httpResponseListener) {
        // Without a URL the listener fails at once on the calling thread, and nothing is
        // submitted.
        if (httpRequest.getUrl() == null) {
            httpResponseListener.failed(new RuntimeException("can't process a HTTP request without URL set"));
            return;
        }

        try {
            String content = httpRequest.getContent();
            // The query is appended as given, with no encoding, e.g. "base" with "a=1" becomes
            // "base?a=1"; null or empty content adds no "?".
            if (content != null && !"".equals(content)) {
                content = "?" + content;
            } else {
                content = "";
            }

            URL url = new URL(httpRequest.getUrl() + content);
            System.out.println(url);

            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");

            Map<String, String> headers = httpRequest.getHeaders();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            // The value is in milliseconds for both connecting and reading; the default of 0 means
            // HttpURLConnection waits without limit.
            connection.setConnectTimeout(httpRequest.getTimeOut());
            connection.setReadTimeout(httpRequest.getTimeOut());

            // Failures before this point reach the listener on the calling thread; failures inside
            // run reach it on a pool thread.
            executorService.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        connection.connect();

                        HttpClientResponse response = new HttpClientResponse(connection);
                        // The listener runs synchronously and reads the body before the finally
                        // block disconnects, so the response must not be kept and read later.
                        httpResponseListener.handleHttpResponse(response);
                    } catch (Exception e) {
                        httpResponseListener.failed(e);
                    } finally {
                        // 释放链接
                        connection.disconnect();
                    }
                }
            });

        } catch (Exception e) {
            httpResponseListener.failed(e);
        }
    }


    /**
     * Subclasses supply the query string and receive the outcome via success or fail.
     */
    public abstract static class Request {
        /**
         * URL参数
         */
        private String content;

        public Request(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }


        public abstract void success(String content) throws Exception;

        public abstract void fail(int code);
    }

    /**
     * 监听回应
     *
     */
    private interface HttpResponseListener {
        void handleHttpResponse(HttpClientResponse httpResponse);

        void failed(Throwable t);
    }

    private static class HttpRequest {
        private String url;
        private String content;
        private int timeOut = 0;
        private Map<String, String> headers = new HashMap<String, String>();

        public HttpRequest () {

        }

        public void setUrl (String url) {
            this.url = url;
        }

        public void setHeader(String name, String value) {
            headers.put(name, value);
        }

        public void setContent (String content) {
            this.content = content;
        }

        public void setTimeOut(int timeOut) {
            this.timeOut = timeOut;
        }

        public int getTimeOut() {
            return timeOut;
        }

        public String getUrl () {
            return url;
        }

        public String getContent () {
            return content;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    private static class HttpClientResponse {
        private HttpURLConnection connection;
        private InputStream inputStream;
        private int code;

        /**
         * The stream and status are captured here, before the connection is disconnected.
         */
        public HttpClientResponse(HttpURLConnection connection) throws IOException {
            this.connection = connection;

            // In cases where the server returned 40x error code the we first have to check if there is some
            // description of the error in the errorStream. If there is no such description the .getErrorStream()
            // returns null. In cases where the HTTP response code was ok we can read data from the InputStream
            try {
                inputStream = connection.getInputStream();
            } catch (IOException ioe) {
                inputStream = connection.getErrorStream();
            }

            try {
                code = connection.getResponseCode();
            } catch (IOException ioe) {
                // 500 stands in when the status line cannot be read.
                code = 500;
            }
        }

        /**
         * Lines are joined without separators, so "a\nb" reads as "ab"; an IOException yields "".
         * The content length only presizes the buffer.
         */
        public String getResultAsString() {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                StringBuilder sb;

                int contentLength = this.connection.getContentLength();
                // 获取长度
                if(contentLength > 0) {
                    sb = new StringBuilder(contentLength);
                } else {
                    sb = new StringBuilder();
                }

                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                return sb.toString();
            } catch (IOException e) {
                return "";
            } finally {
                closeQuietly(reader);
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Null is ignored and an IOException from close is swallowed.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ioe) {
            }
        }
    }
}
