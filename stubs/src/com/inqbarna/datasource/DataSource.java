// Stand-in for the maker's HTTP library (com.inqbarna.datasource): runs each request with HttpURLConnection on a
// worker thread and hands the reply to the listener there. It keeps no response cache.
package com.inqbarna.datasource;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DataSource {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DataSource");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static DataSource instance;

    /** The cache size and folder are for a response cache this stand-in does not keep. */
    public static void initInstance(Context context, long cacheSize, File cacheDir, boolean b) {
        instance = new DataSource();
    }

    public static DataSource getInstance() {
        return instance;
    }

    /** Starts the request; the returned ticket is handed to the listener and stops the request in forceStop. */
    public Object executeRequest(Request request, HttpListener listener) {
        Call call = new Call(request, listener);
        PENDING.incrementAndGet();
        WORKERS.execute(call);
        return call;
    }

    /** After this the request's listener is not called. */
    public void forceStop(Object ticket) {
        Call call = (Call) ticket;
        synchronized (call) {
            call.stopped = true;
        }
    }

    /** Requests started and not yet answered (or dropped); for runs and tests that wait for the replies. */
    public static int getPendingRequests() {
        return PENDING.get();
    }

    private static class Call implements Runnable {
        private final Request request;
        private final HttpListener listener;
        boolean stopped;

        Call(Request request, HttpListener listener) {
            this.request = request;
            this.listener = listener;
        }

        public void run() {
            try {
                Response response = null;
                Exception error = null;
                try {
                    response = fetch();
                } catch (IOException e) {
                    error = e;
                }
                synchronized (this) {
                    if (stopped)
                        return;
                    if (error != null)
                        listener.onErrorOccurred(this, error);
                    else
                        listener.onDataReceived(this, response);
                }
            } finally {
                PENDING.decrementAndGet();
            }
        }

        /** The reply's body; IOException for network errors and HTTP statuses from 400 on. */
        private Response fetch() throws IOException {
            boolean post = request.method == Request.RequestMethod.POST;
            String params = request.encodedParams();
            String url = request.url;
            if (!post && params.length() > 0)
                url += (url.indexOf('?') < 0 ? '?' : '&') + params;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(request.method.name());
            for (android.util.Pair<String, String> header : request.headers)
                connection.setRequestProperty(header.first, header.second);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (request.debug)
                Log.d("DataSource", request.method + " " + url + " -> " + status);
            if (status >= 400)
                throw new IOException("HTTP " + status + " from " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            return new Response(body.toByteArray());
        }
    }
}
