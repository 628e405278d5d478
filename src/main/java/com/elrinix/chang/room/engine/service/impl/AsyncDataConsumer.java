/*
 * Runs one worker thread that drains byte arrays from a bounded queue into the subclass's onData,
 * driven by an atomic state machine. start moves PREPARE to RUNNING only when isReadyToRun agrees,
 * and only then launches the thread. offerData enqueues arrays while the state is RUNNING. stop
 * switches to STOPPING, so the worker drains what is left and ends in FINISHED or FAILED depending
 * on canFinish. Every transition goes through compareAndSetState, which calls onPaused, onFailed
 * and the state listener when the state changes.
 */
package com.elrinix.chang.room.engine.service.impl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncDataConsumer {
    // Consumer states.
    private static final int STATE_PREPARE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_STOPPING = 2;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_FINISHED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_FAILED = 6;

    /**
     * Shared between the caller thread and the worker. The loop re-reads it on each pass, so a
     * pause or a failure ends the loop at its next check and leaves any queued arrays unprocessed.
     */
    AtomicInteger state = new AtomicInteger(STATE_PREPARE);
    int processedBytes = 0;
    OnStateListener stateListener;
    /**
     * The queue holds at most capacity arrays (at least one).
     */
    final LinkedBlockingQueue<byte[]> dataQueue;

    public AsyncDataConsumer(int capacity) {
        // A capacity of zero or below still gives a one-slot queue; for example, a capacity of 0
        // yields room for one array.
        dataQueue = new LinkedBlockingQueue<>(Math.max(capacity, 1));
    }

    private final Runnable consumerRunnable = new Runnable() {
        @Override public final void run() {
            try {
                while (state.get() == STATE_RUNNING
                    || state.get() == STATE_STOPPING) {
                    // While RUNNING, the 60 ms timeout lets the loop notice state changes even
                    // when no data arrives. While STOPPING, a zero wait drains what is queued, and
                    // the first empty poll ends the loop.
                    final long wait = state.get() == STATE_STOPPING ? 0 : 60;
                    final byte[] data = dataQueue.poll(wait, TimeUnit.MILLISECONDS);
                    if (data != null) {
                        onData(data);
                        processedBytes += data.length;
                    } else if (state.get() == STATE_STOPPING) {
                        break;
                    }
                }
            } catch (Exception ex) {
                compareAndSetState(STATE_RUNNING, STATE_FAILED);
            } finally {
                // This succeeds only when a stop was under way. STOPPED is passed through briefly,
                // so the listener sees STOPPED and then FINISHED or FAILED, depending on
                // canFinish.
                if (compareAndSetState(STATE_STOPPING, STATE_STOPPED)) {
                    AsyncDataConsumer.this.compareAndSetState(STATE_STOPPED, canFinish() ? STATE_FINISHED : STATE_FAILED);
                }
            }
        }
    };

    protected abstract void onData(byte[] data);

    protected abstract boolean isReadyToRun();

    protected boolean canFinish() {
        return true;
    }

    public final boolean start() {
        // Returns false, with no thread started, if the consumer was already started or if
        // isReadyToRun returns false; the latter leaves the state FAILED.
        final boolean success = compareAndSetState(STATE_PREPARE, STATE_RUNNING);
        if (success) {
            processedBytes = 0;
            new Thread(consumerRunnable, "record-processer").start();
        }
        return success;
    }

    public final void offerData(byte[] data) throws InterruptedException {
        if (state.get() != STATE_RUNNING) {
            throw new InterruptedException("Not on running state, illegal state:" + state.get());
        }
        // Blocks up to 3 seconds while the queue is full; data still refused then is lost, so the
        // consumer fails as it does when onData throws.
        if (!dataQueue.offer(data, 3 * 1000, TimeUnit.MILLISECONDS)) {
            compareAndSetState(STATE_RUNNING, STATE_FAILED);
        }
    }

    public final boolean pause() {
        return compareAndSetState(STATE_RUNNING, STATE_PAUSED);
    }

    public final boolean stop() {
        return compareAndSetState(STATE_RUNNING, STATE_STOPPING);
    }

    final boolean compareAndSetState(int expect, int update) {
        final int oldState = state.get();
        boolean success = state.compareAndSet(expect, update);
        if (success) {
            if (update == STATE_RUNNING) {
                // Entering RUNNING is vetoed here, so start reports false and the listener sees
                // FAILED.
                if (!isReadyToRun()) {
                    // Not ready to run: move to the failed state instead.
                    success = false;
                    state.compareAndSet(STATE_RUNNING, STATE_FAILED);
                }
            }
        }
        final int newState = state.get();
        if (oldState != newState) {
            if (newState == STATE_PAUSED) {
                onPaused();
            } else if (newState == STATE_FAILED) {
                onFailed();
            }
            if (stateListener != null) {
                stateListener.onStateChanged(state.get());
            }
        }
        return success;
    }

    protected void onPaused() {}

    protected void onFailed() {}

    public interface OnStateListener {
        void onStateChanged(int state);
    }
}
