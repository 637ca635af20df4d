/*
 * Runs GET requests one at a time on a single daemon thread started when the class loads, then
 * delivers each outcome on the main thread. AddTaskToQueueHead wraps a request in a TaskEntity and
 * puts it at the front of a shared deque. The worker takes the task, fetches the body with get and
 * hands it to the task's GdtParser, then posts the task back to its listener. get is public and
 * synchronous; ReportRule calls it directly from its own threads without the queue.
 */
package com.prilador.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.prilador.sdk.parser.GdtParser;
import com.prilador.sdk.utils.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 请求队列，由一个后台线程依次执行
 */
public class HttpUtil {
    private static final LinkedBlockingDeque<TaskEntity> queue = new LinkedBlockingDeque<TaskEntity>();

    static {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        execute(queue.take());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "HttpUtil");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * 把GET请求放到队列头部
     */
    public static void AddTaskToQueueHead(String url, int taskId, GdtParser parser,
            TaskEntity.OnResultListener listener) {
        TaskEntity task = new TaskEntity();
        task.url = url;
        task.taskId = taskId;
        task.parser = parser;
        task.listener = listener;
        // Adding at the head makes these calls last-in first-out: if A then B are added while the
        // worker is busy, B runs before A.
        queue.addFirst(task);
    }

    private static void execute(final TaskEntity task) {
        try {
            // Any exception, from the network, a non-2xx status or the parser, is logged and
            // leaves outObject null, which routes the task to onError below.
            task.outObject = task.parser.parse(get(task.url));
        } catch (Exception e) {
            SDKLog.e("request erro " + task.url, e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (task.outObject != null) {
                    task.listener.onResult(task);
                } else {
                    task.listener.onError(task);
                }
            }
        });
    }

    /**
     * GET请求，返回响应内容；非2xx时抛出IOException
     */
    public static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(20 * 1000);
        conn.setReadTimeout(30 * 1000);
        try {
            int code = conn.getResponseCode();
            // Integer division groups status codes by hundreds: 200 and 204 pass, 304 and 404
            // throw.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
