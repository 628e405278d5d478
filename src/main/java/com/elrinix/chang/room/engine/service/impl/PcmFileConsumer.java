package com.elrinix.chang.room.engine.service.impl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes the 16-bit mono PCM it is offered into a WAV file. The header's sizes are written once the queue is
 * drained after stop(); a paused or failed consumer deletes its file. The listener hears the final state:
 * finished (true), or paused or failed (false).
 */
public class PcmFileConsumer extends AsyncDataConsumer {

    public interface Listener {
        void onEnd(boolean finished);
    }

    private final File mFile;
    private final int mSampleRate;
    private RandomAccessFile mOut;

    public PcmFileConsumer(File file, int sampleRate, final Listener listener) {
        super(500);
        mFile = file;
        mSampleRate = sampleRate;
        stateListener = new OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // 4 finished, 5 paused, 6 failed
                if (state >= 4) {
                    listener.onEnd(state == 4);
                }
            }
        };
    }

    @Override
    protected boolean isReadyToRun() {
        try {
            mOut = new RandomAccessFile(mFile, "rw");
            mOut.setLength(0);
            mOut.write(header(0));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onData(byte[] data) {
        try {
            mOut.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected boolean canFinish() {
        try {
            mOut.seek(0);
            mOut.write(header(processedBytes));
            mOut.close();
            return processedBytes > 0;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPaused() {
        discard();
    }

    @Override
    protected void onFailed() {
        discard();
    }

    private void discard() {
        try {
            if (mOut != null) {
                mOut.close();
            }
        } catch (IOException ignored) {
            // the file goes anyway
        }
        mFile.delete();
    }

    private byte[] header(int dataBytes) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(mSampleRate).putInt(mSampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
        return header.array();
    }
}
