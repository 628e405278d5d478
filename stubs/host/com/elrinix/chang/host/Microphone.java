/*
 * The device's microphone for the start command and the tests: Robolectric's AudioRecord reads what feed() gives,
 * at the pace a real microphone delivers it (16-bit mono): a 440 Hz tone, as a singer would give, or silence.
 */
package com.elrinix.chang.host;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

public class Microphone {

    public static void feed(final boolean tone) {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(final AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    private long mSample;

                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        int rate = record.getSampleRate();
                        for (int i = 0; i + 1 < size; i += 2, mSample++) {
                            short value = tone ? (short) (8000 * Math.sin(2 * Math.PI * 440 * mSample / rate)) : 0;
                            data[offset + i] = (byte) value;
                            data[offset + i + 1] = (byte) (value >> 8);
                        }
                        try {
                            Thread.sleep(size / 2 * 1000L / rate);
                        } catch (InterruptedException e) {
                            return 0;
                        }
                        return size & ~1;
                    }
                };
            }
        });
    }
}
