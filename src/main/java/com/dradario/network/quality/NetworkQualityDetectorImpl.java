/*
 * Probes each active IM server with a plain TCP connect on a background schedule and reports the
 * connect time per server. startDetection replaces any running schedule with one that runs detect
 * immediately and then again 30 s after each sweep ends; stopDetection cancels it. detect does
 * nothing while there is no connected network. Each server's result goes to the current listener
 * on the executor thread, with -1 when the connect failed or timed out.
 */
package com.dradario.network.quality;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradario.network.entity.IMServerListEntity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.Logger;

/**
 * Measures, every 30 s while the network is up, the TCP connect time to each active IM server.
 */
public class NetworkQualityDetectorImpl {
    private static final String TAG = "NetWork->NetworkQualityDetector";
    /**
     * Resolved once from the Context in the constructor and read on every sweep to check whether a
     * network is up.
     */
    private final ConnectivityManager connectivityManager;
    /**
     * Guarded by this object's lock, so start and stop never race on which executor is live.
     */
    private ScheduledExecutorService executor;
    /**
     * Volatile because it is set on the caller's thread and read on the executor thread.
     */
    private volatile DetectionListener detectionListener;

    public interface DetectionListener {
        /** rttMs is -1 when the server could not be reached. */
        void onDetected(String url, long rttMs);
    }

    public NetworkQualityDetectorImpl(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Stopping first ensures at most one schedule exists, and a new list takes effect at once. The
     * list is captured by the task, so the schedule keeps probing this list until it is restarted.
     */
    public synchronized void startDetection(IMServerListEntity imServerList) {
        stopDetection();
        executor = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay counts from the end of a sweep, so with three unreachable servers at 3 s
        // each, the next sweep starts about 39 s after the previous one began.
        executor.scheduleWithFixedDelay(() -> detect(imServerList), 0, 30, TimeUnit.SECONDS);
    }

    public synchronized void stopDetection() {
        if (executor != null) {
            // Cancels pending runs and interrupts the worker; nulling the field makes a second
            // stop a no-op.
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Can be swapped or cleared at any time; a sweep in progress uses whichever listener is set
     * when each server finishes.
     */
    public void setDetectionListener(DetectionListener detectionListener) {
        this.detectionListener = detectionListener;
    }

    private void detect(IMServerListEntity imServerList) {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network or no server list, the sweep is skipped entirely and the listener
        // hears nothing.
        if (networkInfo == null || !networkInfo.isConnected() || imServerList.getImServers() == null) {
            return;
        }
        for (IMServerListEntity.IMServerEndpoint server : imServerList.getImServers()) {
            if (server == null || !server.isActive()) {
                continue;
            }
            // Built before the connect so the listener and log get the same "ip:port" key whether
            // the connect succeeds or fails.
            String url = server.getIp() + ":" + server.getPort();
            // nanoTime is monotonic, so a change to the wall clock during the connect cannot skew
            // the measured time.
            long start = System.nanoTime();
            long rttMs;
            try (Socket socket = new Socket()) {
                // Gives up after 3000 ms; a timeout is reported as a failure, not as a 3000 ms
                // round-trip time.
                socket.connect(new InetSocketAddress(server.getIp(), server.getPort()), 3000);
                // Converts and truncates the elapsed time, so 45,700,000 ns becomes 45 ms.
                rttMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            } catch (IOException e) {
                // Any IOException, timeout included, is reported as -1, matching the listener
                // contract.
                rttMs = -1;
            }
            Logger.debug(TAG, "detect, url=" + url + ", rtt=" + rttMs + "ms");
            // A local copy keeps a concurrent setDetectionListener(null) from causing a null call
            // between the check and the call.
            DetectionListener listener = detectionListener;
            if (listener != null) {
                listener.onDetected(url, rttMs);
            }
        }
    }
}
