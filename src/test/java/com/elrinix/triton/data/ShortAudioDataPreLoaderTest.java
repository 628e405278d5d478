/*
 * Runs the decode step of ShortAudioDataPreLoader on its own looper by posting PcmData entries
 * straight to the decode handler, after placing them in pcmCache. A recording listener turns each
 * onStart and onFinish into a string. The tests then check the order of events, the decoded sample
 * rate and channel count, and the state each entry ends in: 2 after a good decode and 4 after a
 * failed or skipped one. A failed entry must also leave the cache, but only when the cached object
 * is the one that failed.
 */
package com.elrinix.triton.data;

import com.elrinix.triton.data.ShortAudioDataPreLoader.PcmData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortAudioDataPreLoaderTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private final List<String> mEvents = new ArrayList<>();
    private ShortAudioDataPreLoader mLoader;

    @Before
    public void setUp() {
        mLoader = new ShortAudioDataPreLoader(RuntimeEnvironment.getApplication());
        // Assigned directly to the field, so every decode in a test reports into mEvents.
        mLoader.mOnDataLoadListener = new OnDataLoadListener() {
            @Override
            public void onStart(int dataId) {
                mEvents.add("start " + dataId);
            }

            @Override
            public void onFinish(int dataId, boolean ok) {
                mEvents.add("finish " + dataId + " " + ok);
            }
        };
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that has already released the loader.
        mLoader.release();
    }

    @Test
    public void decodesAWavFileAndAnAsset() throws IOException {
        PcmData file = cached(1, wav(22050, 2), PcmData.PathType.FILE);
        PcmData asset = cached(2, "audio/tone.wav", PcmData.PathType.ASSET);
        decode(file, asset);

        assertEquals(Arrays.asList("start 1", "finish 1 true", "start 2", "finish 2 true"), mEvents);
        assertEquals(22050, file.audioConfig.sampleRate);
        assertEquals(2, file.audioConfig.channelCount);
        assertEquals(8000, asset.audioConfig.sampleRate);
        assertEquals(1, asset.audioConfig.channelCount);
        assertEquals(2, file.state.get());
    }

    @Test
    public void refusesAMissingFileAndANonWavAndFreesTheirData() throws IOException {
        // A file named .wav that starts with RIFF but holds only text must still fail, as must a
        // path that does not exist.
        File text = mTmp.newFile("notes.wav");
        Files.write(text.toPath(), "RIFF, but only words".getBytes("UTF-8"));
        PcmData missing = cached(1, mTmp.getRoot() + "/missing.wav", PcmData.PathType.FILE);
        PcmData notWav = cached(2, text.getPath(), PcmData.PathType.FILE);
        decode(missing, notWav);

        assertEquals(Arrays.asList("start 1", "finish 1 false", "start 2", "finish 2 false"), mEvents);
        assertNull(mLoader.pcmCache.get(2));
        assertNull(notWav.audioConfig);
        assertEquals(4, notWav.state.get());
    }

    @Test
    public void skipsDataReleasedBeforeItsDecode() {
        PcmData data = cached(1, "audio/tone.wav", PcmData.PathType.ASSET);
        // Removing the entry before its message runs makes the decode skip it. Only onStart is
        // reported, never onFinish.
        mLoader.pcmCache.remove(1);
        decode(data);

        assertEquals(Arrays.asList("start 1"), mEvents);
        assertEquals(4, data.state.get());
        assertNull(data.audioConfig);
    }

    @Test
    public void aFailedDecodeLeavesAnotherObjectCachedUnderItsId() {
        PcmData cached = cached(1, "audio/tone.wav", PcmData.PathType.ASSET);
        // A second object under the same id fails. The cache keeps the first, so removal after a
        // failure depends on the object and not only on the id.
        PcmData other = new PcmData(mLoader.mNativeHandle, 1, mTmp.getRoot() + "/missing.wav", PcmData.PathType.FILE);
        decode(cached, other);

        assertEquals(Arrays.asList("start 1", "finish 1 true", "start 1", "finish 1 false"), mEvents);
        assertSame(cached, mLoader.pcmCache.get(1));
        assertEquals(2, cached.state.get());
        assertEquals(4, other.state.get());
    }

    @Test
    public void releaseEndsTheDecodeThreadAndDropsTheCachedData() throws InterruptedException {
        decode(cached(1, "audio/tone.wav", PcmData.PathType.ASSET));
        Thread decodeThread = mLoader.mDecodeHandler.getLooper().getThread();
        mLoader.release();
        // join waits at most five seconds for the decode thread to end after release.
        decodeThread.join(5000);

        assertFalse(decodeThread.isAlive());
        assertNull(mLoader.pcmCache.get(1));
    }

    private PcmData cached(int id, String path, PcmData.PathType type) {
        PcmData data = new PcmData(mLoader.mNativeHandle, id, path, type);
        mLoader.pcmCache.put(id, data);
        return data;
    }

    private void decode(PcmData... all) {
        for (PcmData data : all) {
            // Each message has what 1 and carries its entry. Idling the handler's looper
            // afterwards runs every posted decode, in order, before the caller asserts.
            mLoader.mDecodeHandler.obtainMessage(1, data).sendToTarget();
        }
        shadowOf(mLoader.mDecodeHandler.getLooper()).idle();
    }

    /** A 16-bit PCM WAV of two samples per channel. */
    private String wav(int sampleRate, int channels) throws IOException {
        // Two 16-bit samples per channel take 4 bytes per channel, left zero by allocate. For
        // 22050 Hz stereo that gives 8 data bytes, a RIFF size of 44, a byte rate of 88200 and a
        // block align of 4, in a 52-byte file.
        int data = 4 * channels;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes("US-ASCII")).putInt(36 + data).put("WAVEfmt ".getBytes("US-ASCII")).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(data);
        File f = mTmp.newFile();
        Files.write(f.toPath(), b.array());
        return f.getPath();
    }
}
