package com.e.a;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the download library's manager (not served by any registry): downloads each enqueued request over
 * HTTP(S) with HttpURLConnection into its destination file, on a pool of the given number of threads (waiting
 * requests by priority, then in order), and reports progress, completion or failure to the request's listener on
 * the main thread. A cancelled request stops, deletes its partial file and reports nothing more.
 */
public class i {
    private static final long PROGRESS_INTERVAL_MS = 300;

    private final ThreadPoolExecutor executor;
    private final Map<Integer, c> requests = new ConcurrentHashMap<Integer, c>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public i(int threadCount) {
        executor = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>());
    }

    /** Enqueues the request and returns its id. */
    public int a(c request) {
        request.id = nextId.getAndIncrement();
        requests.put(request.id, request);
        executor.execute(new Task(request));
        return request.id;
    }

    /** Cancels the request with this id, if it is still waiting or running. */
    public void a(int id) {
        c request = requests.remove(id);
        if (request != null) {
            request.cancelled = true;
        }
    }

    private final class Task implements Runnable, Comparable<Task> {
        final c request;

        Task(c request) {
            this.request = request;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.priority.ordinal() - request.priority.ordinal();
            return byPriority != 0 ? byPriority : request.id - other.request.id;
        }

        @Override
        public void run() {
            if (request.cancelled) {
                return;
            }
            File file = new File(request.destination.getPath());
            int attemptsLeft = request.retryPolicy.retries + 1;
            while (true) {
                attemptsLeft--;
                try {
                    int status = download(file);
                    if (request.cancelled) {
                        file.delete();
                    } else if (status / 100 == 2) {
                        requests.remove(request.id);
                        complete();
                    } else {
                        fail(file, status, "HTTP " + status);
                    }
                    return;
                } catch (IOException e) {
                    if (request.cancelled) {
                        file.delete();
                        return;
                    }
                    if (attemptsLeft <= 0) {
                        fail(file, -1, String.valueOf(e.getMessage()));
                        return;
                    }
                }
            }
        }

        /** Returns the HTTP status; the body is written to file only for a 2xx answer. */
        private int download(File file) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            try {
                connection.setConnectTimeout(request.retryPolicy.timeoutMs);
                connection.setReadTimeout(request.retryPolicy.timeoutMs);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    return status;
                }
                long total = connection.getContentLengthLong();
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastProgress = -1;
                    long lastReport = 0;
                    int n;
                    while (!request.cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        long now = System.currentTimeMillis();
                        if (progress != lastProgress || now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastProgress = progress;
                            lastReport = now;
                            progress(total, done, progress);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return status;
            } finally {
                connection.disconnect();
            }
        }

        private void progress(final long total, final long done, final int progress) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (request.listener != null && !request.cancelled) {
                        request.listener.a(request, total, done, progress);
                    }
                }
            });
        }

        private void complete() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (request.listener != null) {
                        request.listener.onDownloadComplete(request);
                    }
                }
            });
        }

        private void fail(File file, final int code, final String message) {
            requests.remove(request.id);
            if (request.deleteOnFailure) {
                file.delete();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (request.listener != null) {
                        request.listener.a(request, code, message);
                    }
                }
            });
        }
    }
}
