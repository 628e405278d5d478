/*
 * Checks PcmFileConsumer through the AsyncDataConsumer calls it inherits. start, pause and stop
 * each return whether they changed the state, and offerData throws InterruptedException whenever
 * the consumer is not running. The listener puts each onEnd flag into mEnds, which each test polls
 * with a timeout: a take that was stopped after data shows true, and one that was paused, empty or
 * never started shows false. The last test swaps in an anonymous AsyncDataConsumer whose onData
 * blocks, so that its queue overfills.
 */
package com.elrinix.chang.room.engine.service.impl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** AsyncDataConsumer's state machine through the take's file writer: what it refuses and how each take ends. */
@RunWith(RobolectricTestRunner.class)
public class PcmFileConsumerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * Holds each onEnd flag in call order and is polled with a timeout, because the end can be
     * reported from another thread. Four slots are more than any test needs; add would throw if a
     * fifth end arrived.
     */
    private final BlockingQueue<Boolean> mEnds = new ArrayBlockingQueue<>(4);

    private PcmFileConsumer consumer(File file) {
        return new PcmFileConsumer(file, 8000, new PcmFileConsumer.Listener() {
            @Override
            public void onEnd(boolean finished) {
                mEnds.add(finished);
            }
        });
    }

    /**
     * Passes only if offerData throws InterruptedException. The AssertionError from fail is not
     * caught here, so data that is accepted fails the test.
     */
    private static void refused(AsyncDataConsumer consumer) {
        try {
            consumer.offerData(new byte[2]);
            fail("data taken while not running");
        } catch (InterruptedException expected) {
        }
    }

    @Test
    public void aStoppedTakeFinishesItsWavOnceAndRefusesMore() throws Exception {
        File file = mFolder.newFile();
        PcmFileConsumer consumer = consumer(file);
        refused(consumer);
        // Before start there is nothing to stop or pause, so both calls return false.
        assertFalse(consumer.stop());
        assertFalse(consumer.pause());
        assertTrue(consumer.start());
        // A second start on a running take is refused.
        assertFalse(consumer.start());
        consumer.offerData(new byte[]{1, 0, 2, 0});
        consumer.offerData(new byte[]{3, 0});
        assertTrue(consumer.stop());
        assertFalse(consumer.stop());
        refused(consumer);
        assertTrue(mEnds.poll(5, TimeUnit.SECONDS));
        byte[] wav = Files.readAllBytes(file.toPath());
        // 50 bytes are the 44-byte WAV header plus the 4 + 2 PCM bytes offered. Offset 40 holds
        // that data size, 6, and offset 4 holds the RIFF size, 50 - 8 = 42.
        assertEquals(50, wav.length);
        assertEquals(6, ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals(42, ByteBuffer.wrap(wav, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }

    @Test
    public void pausedEmptyOrUnwritableTakesFailAndLeaveNoFile() throws Exception {
        File paused = mFolder.newFile();
        PcmFileConsumer consumer = consumer(paused);
        assertTrue(consumer.start());
        consumer.offerData(new byte[2]);
        assertTrue(consumer.pause());
        refused(consumer);
        assertFalse(consumer.stop());
        assertFalse(consumer.start());
        assertFalse(mEnds.poll(5, TimeUnit.SECONDS));
        assertFalse(paused.exists());

        PcmFileConsumer empty = consumer(mFolder.newFile());
        assertTrue(empty.start());
        assertTrue(empty.stop());
        assertFalse(mEnds.poll(5, TimeUnit.SECONDS));

        assertFalse(consumer(mFolder.newFolder()).start());
        assertFalse(mEnds.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void dataAFullQueueCannotTakeFailsTheConsumer() throws Exception {
        final CountDownLatch stuck = new CountDownLatch(1);
        AsyncDataConsumer consumer = new AsyncDataConsumer(500) {
            @Override
            protected void onData(byte[] data) {
                try {
                    stuck.await();
                } catch (InterruptedException ignored) {
                }
            }

            @Override
            protected boolean isReadyToRun() {
                return true;
            }
        };
        assertTrue(consumer.start());
        // one array held by onData, 500 queued, and one more that waits 3 s and is lost
        for (int i = 0; i < 502; i++) {
            consumer.offerData(new byte[2]);
        }
        refused(consumer);
        stuck.countDown();
    }
}
