/*
 * onCreate starts one SocketThread. While no nvt device is set, it waits in one-second pauses.
 * Then it connects to HttpUtils.NVT_HOST port 3333 with a 3 s connect timeout and reads with a 1 s
 * timeout so its exit checks run regularly. Bytes are split into messages at each "</Function>",
 * and each message is posted to the main thread and broadcast. onDestroy sets stop, detaches the
 * thread, closes the socket to unblock I/O and interrupts a pause.
 */
package com.example.truelike.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Listens on the nvt camera's notify socket while an nvt camera is connected and broadcasts
 * SOCKER_RCV with "action" "RcvStr" and "content" the message, or "action" "HeartBeat" when the
 * connection is lost.
 */
public class SocketService extends Service {

    private static final String TAG = "SocketService";
    public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
    public static final int NOTIFY_PORT = 3333;
    private static final String END_TAG = "</Function>";

    /** Set true to end the service's thread. */
    public static volatile boolean stop = false;
    /** True while the notify socket is open; setting it false drops the connection without a HeartBeat. */
    public static volatile boolean isConnected = false;

    private Handler mainHandler;
    /**
     * The thread owned by this service instance. running() compares it with the current thread, so
     * a thread left over after onDestroy ends even when a new service has already reset the static
     * stop.
     */
    private volatile Thread socketThread;
    /**
     * Shared between the socket thread and onDestroy, so closeSocket can close a socket that is
     * blocked in connect or read.
     */
    private volatile Socket socket;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // Reset because stop is static and a previous onDestroy left it true.
        stop = false;
        mainHandler = new Handler(Looper.getMainLooper());
        socketThread = new SocketThread();
        socketThread.start();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        stop = true;
        Thread t = socketThread;
        // Cleared before the socket is closed, so running() is already false when the closed
        // socket makes the read throw, and no HeartBeat goes out during shutdown.
        socketThread = null;
        closeSocket();
        // Wakes a thread sleeping in pause(); a thread blocked in socket I/O is released by the
        // close instead.
        t.interrupt();
        super.onDestroy();
    }

    /** False once SocketService.stop is set or this thread's service is destroyed. */
    private boolean running() {
        return !stop && socketThread == Thread.currentThread();
    }

    private boolean nvtConnected() {
        return Utils.g_deviceType == Utils.LuDeviceCenterType_nvt;
    }

    private void closeSocket() {
        // Read once into a local, since the socket thread may set the field to null at the same
        // time.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    private void broadcast(String action, String content) {
        final Intent intent = new Intent(SOCKER_RCV);
        intent.putExtra("action", action);
        if (content != null) {
            intent.putExtra("content", content);
        }
        // Posted to the main looper; a single Handler runs posts in order, so broadcasts leave in
        // the order the messages were parsed.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        });
    }

    class SocketThread extends Thread {
        @Override
        public void run() {
            while (running()) {
                // No nvt device: check again each second without opening a socket.
                if (!nvtConnected()) {
                    pause();
                    continue;
                }
                boolean lost = false;
                try {
                    Socket s = new Socket();
                    // Published before connect so that onDestroy can close it while connect is
                    // still blocking.
                    socket = s;
                    s.connect(new InetSocketAddress(HttpUtils.NVT_HOST, NOTIFY_PORT), 3000);
                    // The one-second read timeout lets readMessages check running(), isConnected
                    // and the device type again about once a second.
                    s.setSoTimeout(1000);
                    isConnected = true;
                    Log.i(TAG, "connected to " + HttpUtils.NVT_HOST + ":" + NOTIFY_PORT);
                    lost = readMessages(s.getInputStream());
                } catch (IOException e) {
                    // A connection that was open and failed is lost; a failed connect is retried.
                    lost = isConnected && running();
                }
                closeSocket();
                socket = null;
                // HeartBeat goes out only for a connection that was open and was not dropped by
                // clearing isConnected, and never during shutdown. A failed connect simply retries
                // after the pause.
                if (isConnected && lost && running()) {
                    Log.i(TAG, "connection lost");
                    broadcast("HeartBeat", null);
                }
                // Reset on every path, so isConnected is false whenever no socket is open.
                isConnected = false;
                if (running()) {
                    pause();
                }
            }
        }

        /** Returns true when the camera closed the connection. */
        private boolean readMessages(InputStream in) throws IOException {
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Returns false when the service stops, when isConnected is cleared from outside, or
            // when the device type is no longer nvt.
            while (running() && isConnected && nvtConnected()) {
                int n;
                try {
                    n = in.read(buf);
                } catch (SocketTimeoutException e) {
                    // A timeout only means no data arrived within a second; the loop goes back to
                    // check the exit conditions.
                    continue;
                }
                if (n < 0) {
                    // read returns -1 at end of stream, which means the camera closed its side.
                    return true;
                }
                pending.write(buf, 0, n);
                // Messages are split at </Function>; ISO-8859-1 keeps one char per byte for the search.
                byte[] data = pending.toByteArray();
                String text = new String(data, StandardCharsets.ISO_8859_1);
                int start = 0;
                int end;
                // Example: pending holds "<Function>A</Function><Func". One message ends at offset
                // 22 and is broadcast, and "<Func" stays pending for the next read.
                while ((end = text.indexOf(END_TAG, start)) >= 0) {
                    end += END_TAG.length();
                    // Byte offsets equal ISO-8859-1 char offsets, so the slice is exact even for
                    // multi-byte UTF-8 text. trim drops whitespace between messages.
                    String msg = new String(data, start, end - start, StandardCharsets.UTF_8).trim();
                    Log.i(TAG, "receive:" + msg);
                    broadcast("RcvStr", msg);
                    start = end;
                }
                pending.reset();
                // Keeps only the bytes after the last complete message; if no message is complete,
                // everything stays pending.
                pending.write(data, start, data.length - start);
            }
            return false;
        }

        private void pause() {
            try {
                // An interrupt from onDestroy ends the sleep early, and the loop then finds
                // running() false.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }
}
