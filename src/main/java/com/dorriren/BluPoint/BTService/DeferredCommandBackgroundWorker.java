/*
 * Background thread that re-sends one command to the connected Bluetooth device through BTService
 * at a fixed interval, up to a set number of attempts. Chained setters configure the interval, the
 * attempt limit, disconnect-on-limit and a callback before start() runs the loop. pauseWork and
 * resumeWork skip sends without using up attempts, and terminate stops the thread and waits for it
 * to end.
 */
package com.dorriren.BluPoint.BTService;

import android.content.Context;

public class DeferredCommandBackgroundWorker extends Thread {
    private final Context context;
    private final String command;
    private boolean terminated = false;
    private volatile boolean paused = false;
    /**
     * Five seconds, used both as the first delay and between attempts.
     */
    private long intervalMilliseconds = (long)5E3;
    private int maxAttempts = 1;
    private boolean disconnectOnMaxAttempts = false;
    private MaxAttemptsCallback maxAttemptsCallback;

    public DeferredCommandBackgroundWorker(Context ct, String cmd) {
        super("\"" + cmd + "\" Deferred Command Background Worker");

        this.context = ct;
        this.command = cmd;
    }

    public long getIntervalMilliseconds() {
        return this.intervalMilliseconds;
    }

    public DeferredCommandBackgroundWorker setIntervalMilliseconds(long milliseconds) {
        this.intervalMilliseconds = milliseconds;
        return this;
    }

    public int getMaxAttempts() {
        return this.maxAttempts;
    }

    public DeferredCommandBackgroundWorker setMaxAttempts(int attempts) {
        this.maxAttempts = attempts;
        return this;
    }

    public boolean disconnectsOnMaxAttempts() {
        return this.disconnectOnMaxAttempts;
    }

    public DeferredCommandBackgroundWorker setDisconnectOnMaxAttempts(boolean disconnect) {
        this.disconnectOnMaxAttempts = disconnect;
        return this;
    }

    public DeferredCommandBackgroundWorker setMaxAttemptsCallback(MaxAttemptsCallback maxAttemptsCallback) {
        this.maxAttemptsCallback = maxAttemptsCallback;
        return this;
    }

    public boolean isPaused() {
        return this.paused;
    }


    public void pauseWork() {
        this.paused = true;
    }
    public void resumeWork() {
        this.paused = false;
    }

    @Override
    public void run() {
        try {
            int c = 0;

            Thread.sleep(this.intervalMilliseconds);

            // The loop stops when attempts run out, terminate is called, or BTService no longer
            // reports a device. With the defaults of 5000 ms and one attempt, the command goes out
            // near 5 s and the loop ends after the next sleep, near 10 s.
            while (c < this.maxAttempts && !this.terminated && BTService.getDevice() != null) {
                if (!this.paused) {
                    BTService.startActionSendCommand(this.context, this.command);
                    c++;
                }

                Thread.sleep(this.intervalMilliseconds);
            }

            this.terminated = true;

            // Disconnect and callback happen only when every attempt was sent and the device is
            // still connected; an interrupt jumps to the catch and skips both.
            if (c == this.maxAttempts && BTService.getDevice() != null) {
                if (this.disconnectOnMaxAttempts)
                    BTService.startActionDisconnect(this.context);

                if (this.maxAttemptsCallback != null)
                    this.maxAttemptsCallback.notify(this.command);
            }
        } catch (InterruptedException ignored) {
        }
    }

    public interface MaxAttemptsCallback {
        void notify(String command);
    }

    public void terminate() {
        if (!this.terminated) {
            this.terminated = true;

            // A thread that was never started stays NEW and would never reach TERMINATED, so it is
            // started here to let the wait loop end.
            if (this.getState() ==  Thread.State.NEW)
                this.start();

            while (this.getState() != Thread.State.TERMINATED) {
                this.interrupt();
            }
        }
    }
}
