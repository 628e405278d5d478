/*
 * Decodes audio from an asset path or a file path into native PCM data on one background thread,
 * and keeps results in a cache keyed by id. Each PcmData moves through states 0 (new), 1
 * (decoding), 2 (decoded), 3 (failed) and 4 (released). Only atomic compare-and-set or get-and-set
 * changes the state, so the decode thread and other threads never both free the same native data.
 * A decode runs when a DecodeHandler message with what 1 carries the PcmData, and an optional
 * listener hears its start and result.
 */
package com.elrinix.triton.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;

import com.elrinix.triton.common.AudioConfig;
import com.elrinix.triton.stat.TritonStat;
import com.elrinix.triton.utils.CollectionUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decodes short audio files (assets or files) into native PCM data on a background thread.
 */
public class ShortAudioDataPreLoader {
    /**
     * Gives doDecode the AssetManager it needs for asset paths.
     */
    private Context mContext;
    private HandlerThread mHandlerThread;
    /**
     * Handler on mHandlerThread's looper, so every decode and the final native free run in order
     * on that one thread.
     */
    public DecodeHandler mDecodeHandler;
    /**
     * Optional and read on the decode thread each time, so leaving it null simply skips the
     * callbacks.
     */
    public OnDataLoadListener mOnDataLoadListener;
    /**
     * Native loader handle from native_init, passed to every native call; 0 or less means init
     * failed.
     */
    public long mNativeHandle;

    public static AtomicInteger sInstanceCount = new AtomicInteger(0);
    /**
     * Volatile so the decode thread and entryRemoved see release() at once; nothing here sets it
     * back to false.
     */
    public volatile boolean released = false;
    /**
     * With a maximum of Integer.MAX_VALUE and LruCache's default size of 1 per entry, no entry is
     * ever evicted for size. Entries leave only by remove, by evictAll, or by a put that replaces
     * the key, and each leaving entry's data is freed unless the loader is released. Putting the
     * same object again under its own key does not free it.
     */
    public LruCache<Integer, PcmData> pcmCache = new LruCache<Integer, PcmData>(Integer.MAX_VALUE) {
        @Override
        protected final void entryRemoved(boolean evicted, Integer key, PcmData oldVal, PcmData newVal) {
            if (!released) {
                if (oldVal != null && oldVal != newVal) {
                    oldVal.release();
                }
            }
        }
    };

    public ShortAudioDataPreLoader(Context context) {
        mContext = context;

        // The thread starts before native init, so the handler exists even when init fails.
        mHandlerThread = new HandlerThread("app_triton_preload");
        mHandlerThread.start();
        mDecodeHandler = new DecodeHandler(mHandlerThread.getLooper());

        mNativeHandle = native_init();
        // On failure the constructor only reports the error; mNativeHandle keeps the bad value.
        if (mNativeHandle <= 0) {
            TritonStat.statError("init_loader", "no_handle");
            return;
        }
        TritonStat.statSucc("init_loader");
    }

    /**
     * Called by the owner when done: later decodes are skipped, the cache is emptied without freeing
     * each entry, and the decode thread, after the decode in hand, frees the native loader with all
     * its data and quits.
     */
    public void release() {
        released = true;
        // The flag is set first so that entryRemoved, called for each entry during evictAll, finds
        // released true and skips the per-entry free.
        pcmCache.evictAll();
        // Posted to the decode thread so the native free cannot run while a decode there still
        // uses the handle.
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                native_release(mNativeHandle);
            }
        });
        // quitSafely lets messages already due, including the posted free, run before the looper
        // stops.
        mHandlerThread.quitSafely();
    }

    private static native long native_init();

    private static native long native_decode_asset(long nativeHandle, AssetManager assetManager, String path);

    private static native long native_decode_file(long nativeHandle, String path);

    private static native int native_get_sampleRate(long nativeHandle, long nativePcmHandler);

    private static native int native_get_channelCount(long nativeHandle, long nativePcmHandler);

    private static native void native_delete_data(long nativeHandle, long nativePcmHandler);

    private static native void native_release(long nativeHandle);

    static {
        System.loadLibrary("triton");
    }

    /**
     * One decode request and its result. nativeDataHandle is set whenever native decode returns a
     * positive handle, but audioConfig is set only on full success.
     */
    public static final class PcmData {
        public int id;
        public PathType pathType;
        public String filePath;
        /**
         * 0 new, 1 decoding, 2 decoded, 3 failed, 4 released; doDecode and release are the only
         * places that move it.
         */
        public AtomicInteger state = new AtomicInteger(0);
        public long nativePreLoaderHandle;
        public long nativeDataHandle;
        public AudioConfig audioConfig;


        /**
         * The state starts at 0, so the object can be decoded once.
         */
        public PcmData(long nativeLoaderHandle, int id, String path, PathType type) {
            nativePreLoaderHandle = nativeLoaderHandle;
            this.id = id;
            filePath = path;
            pathType = type;

        }

        @Override
        public final String toString() {
            final StringBuilder sb = new StringBuilder("PcmData{");
            sb.append("mId=").append(id);
            sb.append(", mPathType=").append(pathType);
            sb.append(", mFilePath='").append(filePath).append('\'');
            sb.append(", mState=").append(state);
            sb.append(", mNativePreLoaderHandler=").append(nativePreLoaderHandle);
            sb.append(", nativeDataHandler=").append(nativeDataHandle);
            sb.append(", mAudioConfig=").append(audioConfig);
            sb.append('}');
            return sb.toString();
        }

        public enum PathType {
            ASSET, FILE
        }

        /**
         * Frees the native data once; state 4 marks it as released.
         */
        void release() {
            // Set before the native delete, in one step with the check, so a second call or a racing
            // decode sees 4 and skips.
            if (state.getAndSet(4) == 4) {
                return;
            }

            // If decoding never produced data, nativeDataHandle is still 0 and that value is
            // passed on.
            native_delete_data(nativePreLoaderHandle, nativeDataHandle);
        }
    }

    public final class DecodeHandler extends Handler {
        public DecodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Any message code other than 1 is ignored.
            switch (msg.what) {
                case 1:
                    doDecode(ShortAudioDataPreLoader.this, (PcmData) msg.obj);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs on the decode thread. onStart fires before the state check, so an object not in state 0
     * gets onStart but no onFinish. Only the caller that moves the state from 0 to 1 decodes, and
     * its finally block settles the state, the cache, the stats and onFinish.
     */
    private static void doDecode(ShortAudioDataPreLoader preLoader, PcmData pcmData) {
        // Checked once at entry; a release during the decode is caught later by the failed move
        // from 1 to 2.
        if (preLoader.released) {
            TritonStat.statError("decode_audio", "released");
            return;
        }

        boolean success = false;
        if (preLoader.mOnDataLoadListener != null) {
            preLoader.mOnDataLoadListener.onStart(pcmData.id);
        }

        if (pcmData.state.compareAndSet(0, 1)) {
            Map<String, String> argsMap = null;
            String errorType = "unknown";
            try {
                long nativeDataHandle;
                if (pcmData.pathType == PcmData.PathType.ASSET) {
                    nativeDataHandle = native_decode_asset(preLoader.mNativeHandle, preLoader.mContext.getAssets(), pcmData.filePath);
                } else {
                    nativeDataHandle = native_decode_file(preLoader.mNativeHandle, pcmData.filePath);
                }
                // A handle of 0 or less means the native decode failed and nothing was stored.
                if (nativeDataHandle > 0) {
                    pcmData.nativeDataHandle = nativeDataHandle;
                    int sampleRate = native_get_sampleRate(preLoader.mNativeHandle, nativeDataHandle);
                    int channelCount = native_get_channelCount(preLoader.mNativeHandle, nativeDataHandle);
                    // Example: 44100 Hz with 2 channels gives AudioConfig(2, 44100, PCM_16). A 0
                    // from either native call counts as a failure even though the data handle was
                    // already stored, and the failure path frees it.
                    if (sampleRate <= 0 || channelCount <= 0) {
                        errorType = "ilg_val";
                        success = false;
                    } else {
                        pcmData.audioConfig = new AudioConfig(channelCount, sampleRate, AudioConfig.Format.PCM_16);
                        success = true;
                    }
                } else {
                    errorType = "ntv_fail";
                    success = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorType = "cause_ex";
                // success stays false, so the finally block treats the exception like any other
                // failure.
                argsMap = CollectionUtil.mapOf("ex_msg", e.getMessage());
            } finally {
                if (success) {
                    // Fails when the state is no longer 1, such as after PcmData.release set it to
                    // 4 during the decode; the result is then reported as a failure.
                    success = pcmData.state.compareAndSet(1, 2);
                    if (!success) {
                        errorType = "ilg_state";
                        argsMap = CollectionUtil.mapOf(
                                "state", String.valueOf(pcmData.state.get()),
                                "state_ept", "1");
                    }
                }

                if (success) {
                    TritonStat.statSucc("decode_audio");
                } else {
                    // Data released while decoding keeps its 4, so it is not freed twice.
                    pcmData.state.compareAndSet(1, 3);
                    // If this object is cached under its id, removal frees it through
                    // entryRemoved. The release below then sees state 4 and does nothing.
                    // Another object cached under the same id stays; the cache's lock keeps a put
                    // from landing between the check and the removal.
                    synchronized (preLoader.pcmCache) {
                        if (preLoader.pcmCache.get(pcmData.id) == pcmData) {
                            preLoader.pcmCache.remove(pcmData.id);
                        }
                    }
                    // Once the loader is released, the native loader frees all its data itself, so
                    // the per-object free is skipped.
                    if (!preLoader.released) {
                        pcmData.release();
                    }
                    TritonStat.statError("decode_audio", errorType, argsMap);
                }

                // Called for both outcomes, after the cache and the state are settled.
                if (preLoader.mOnDataLoadListener != null) {
                    preLoader.mOnDataLoadListener.onFinish(pcmData.id, success);
                }
            }
        } else if (pcmData.state.get() != 4) {
            // A released object (state 4) is skipped quietly. Any other state means it was already
            // decoded or failed, and that is reported.
            TritonStat.statError("decode_audio", "ilg_state",
                    CollectionUtil.mapOf(
                            "state", String.valueOf(pcmData.state.get()),
                            "state_ept", "0"));
        }
    }

}
