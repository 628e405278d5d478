/*
 * Immutable description of decoded PCM audio: channel count, sample rate and sample format, with
 * toString for logs. The format enum has a single value, PCM_16.
 */
package com.elrinix.triton.common;

/**
 * The layout of decoded PCM data.
 */
public class AudioConfig {

    public final int channelCount;
    public final int sampleRate;
    public final Format format;

    public AudioConfig(int channelCount, int sampleRate, Format format) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.format = format;
    }

    @Override
    public String toString() {
        return "AudioConfig{channels=" + channelCount + ", sampleRate=" + sampleRate + ", format=" + format + '}';
    }

    public enum Format {
        PCM_16
    }
}
