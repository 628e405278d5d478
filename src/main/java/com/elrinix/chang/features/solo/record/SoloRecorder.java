package com.elrinix.chang.features.solo.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;

import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.room.engine.service.impl.PcmFileConsumer;
import com.uc.common.util.thread.TaskScheduler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Records the microphone (16-bit mono PCM at 8 kHz) into a WAV file, one take at a time: a thread reads the
 * AudioRecord and offers the PCM to a PcmFileConsumer until the consumer refuses it (stopped or paused).
 */
public class SoloRecorder {

    public interface Listener {
        /** On the main thread: finished is false when the take was paused or failed (its file is gone). */
        void onEnd(File take, boolean finished);
    }

    public static final int SAMPLE_RATE = 8000;
    private static final SoloRecorder sInstance = new SoloRecorder();

    private PcmFileConsumer mConsumer;

    public static SoloRecorder getInstance() {
        return sInstance;
    }

    /** The file of the last take of the song. */
    public static File takeFile(String songId) {
        return new File(AppContextHolder.getContext().getCacheDir(), "take_" + songId + ".wav");
    }

    /** The length of a WAV file in ms, 0 when it is missing. */
    public static long durationMs(String path) {
        try (RandomAccessFile wav = new RandomAccessFile(path, "r")) {
            wav.seek(28);
            int byteRate = Integer.reverseBytes(wav.readInt());
            return (wav.length() - 44) * 1000L / byteRate;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static String base64(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
    }

    public boolean isRecording() {
        return mConsumer != null;
    }

    public boolean start(final File take, final Listener listener) {
        if (mConsumer != null) {
            return false;
        }
        final PcmFileConsumer[] self = new PcmFileConsumer[1];
        final PcmFileConsumer consumer = new PcmFileConsumer(take, SAMPLE_RATE, new PcmFileConsumer.Listener() {
            @Override
            public void onEnd(final boolean finished) {
                TaskScheduler.post(2, new Runnable() {
                    @Override
                    public void run() {
                        if (mConsumer == self[0]) {
                            mConsumer = null;
                        }
                        listener.onEnd(take, finished);
                    }
                });
            }
        });
        self[0] = consumer;
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
        if (record.getState() != AudioRecord.STATE_INITIALIZED || !consumer.start()) {
            record.release();
            return false;
        }
        mConsumer = consumer;
        record.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 100 ms at a time
                byte[] buffer = new byte[SAMPLE_RATE / 5];
                try {
                    for (int n; (n = record.read(buffer, 0, buffer.length)) > 0; ) {
                        consumer.offerData(Arrays.copyOf(buffer, n));
                    }
                    consumer.stop();
                } catch (InterruptedException e) {
                    // refused: the take was stopped or paused
                } finally {
                    record.stop();
                    record.release();
                }
            }
        }, "solo-recorder").start();
        return true;
    }

    /** Ends the take: what was recorded is written out. */
    public void stop() {
        if (mConsumer != null) {
            mConsumer.stop();
        }
    }

    /** Breaks the take off: it is dropped. */
    public void pause() {
        if (mConsumer != null) {
            mConsumer.pause();
        }
    }
}
