/*
 * README example, run by the host (./run start --example Preloader): the short-audio preloader decodes the
 * asset audio/tone.wav through the triton stand-in (stubs/native/triton.c) and refuses a missing file.
 */
package com.elrinix.chang.host.examples;

import com.elrinix.triton.data.OnDataLoadListener;
import com.elrinix.triton.data.ShortAudioDataPreLoader;
import com.elrinix.triton.data.ShortAudioDataPreLoader.PcmData;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class Preloader {

    public static void run() {
        ShortAudioDataPreLoader loader = new ShortAudioDataPreLoader(RuntimeEnvironment.getApplication());
        loader.mOnDataLoadListener = new OnDataLoadListener() {
            @Override
            public void onStart(int dataId) {
                System.out.println("onStart(" + dataId + ")");
            }

            @Override
            public void onFinish(int dataId, boolean ok) {
                System.out.println("onFinish(" + dataId + ", " + ok + ")");
            }
        };
        PcmData tone = new PcmData(loader.mNativeHandle, 1, "audio/tone.wav", PcmData.PathType.ASSET);
        PcmData missing = new PcmData(loader.mNativeHandle, 2, "/no/such/file.wav", PcmData.PathType.FILE);
        for (PcmData data : new PcmData[]{tone, missing}) {
            loader.pcmCache.put(data.id, data);
            loader.mDecodeHandler.obtainMessage(1, data).sendToTarget();
        }
        shadowOf(loader.mDecodeHandler.getLooper()).idle();
        System.out.println("asset: " + tone.audioConfig + ", state " + tone.state);
        System.out.println("missing file: state " + missing.state + ", still cached " + (loader.pcmCache.get(2) != null));
        loader.release();
    }
}
