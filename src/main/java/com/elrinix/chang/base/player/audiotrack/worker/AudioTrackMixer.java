/*
 * Mixes several PCM track sources block by block into one temporary file on a worker thread, then
 * reports the result to a listener. Each pass reads one block of blockSize bytes from every track
 * while holding the tracks lock, runs the track effects on the blocks that got data, mixes them
 * into one buffer, runs the mixed effects in order and appends the result to temp.pcm in workDir.
 * The loop ends when no track returns data, when stopped is set, or on any exception. The file is
 * then flushed, the listener gets onComplete or onError, and release frees the tracks and mixed
 * effects.
 */
package com.elrinix.chang.base.player.audiotrack.worker;

import com.elrinix.chang.base.player.audiotrack.AudioTrackFormat;
import com.elrinix.chang.base.player.audiotrack.MixTrack;
import com.elrinix.chang.base.player.audiotrack.TrackBlock;
import com.elrinix.chang.base.player.audiotrack.effect.IAudioTrackEffect;
import com.elrinix.chang.base.player.audiotrack.mixed_effect.IMixedAudioEffect;
import com.elrinix.chang.base.player.audiotrack.mixer.IAudioTrackMixer;
import com.elrinix.chang.base.player.audiotrack.source.IAudioStreamSource;
import com.elrinix.chang.base.utils.collection.CollectionUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AudioTrackMixer implements Runnable {
    /**
     * Bytes read from each source per pass; every TrackBlock holds its own new array of this
     * length.
     */
    private int blockSize;
    /***
     * 格式转化器
     */
    private FormatConverter formatConverter;
    /***
     * 工作路径
     */
    private String workDir;
    /**
     * Passed to each source read and to each mixed effect, so all of them interpret the bytes the
     * same way.
     */
    private AudioTrackFormat format;
    /**
     * Also serves as the lock that keeps a read pass and release from overlapping.
     */
    private List<MixTrack> tracks;
    /**
     * Volatile so a stop set from another thread is seen by the loop; it is checked again under
     * the tracks lock before each read pass.
     */
    private volatile boolean stopped;
    private IAudioTrackMixer mixer;
    /**
     * May be null; when set, it gets exactly one call at the end of run.
     */
    private MixListener mixListener;
    /**
     * 音轨特效列表
     */
    private List<IAudioTrackEffect> trackEffects;
    /***
     * 混合音轨特效列表
     */
    private List<IMixedAudioEffect> mixedEffects;

    /**
     * 释放资源
     */
    private void release() {
        // Tracks are released and the list emptied under its lock, so a pass in progress finishes
        // before the sources go away. Mixed effects, when set, are released but stay in their list.
        synchronized (tracks) {
            for (MixTrack track : tracks) {
                track.release();
            }
            tracks.clear();
        }
        if (mixedEffects != null) {
            synchronized (mixedEffects) {
                for (IMixedAudioEffect effect : mixedEffects) {
                    effect.release();
                }
            }
        }
    }

    @Override
    public final void run() {
        // workDir is used as a plain string prefix, so it must end with a path separator; for
        // example /data/mix/ gives /data/mix/temp.pcm.
        String tempFilePath = workDir + "temp.pcm";
        com.uc.common.util.g.a.a(tempFilePath);
        com.uc.common.util.g.a.b(tempFilePath);
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(tempFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            // No temp file to write: the job fails without a pass.
            stopped = true;
        }
        List<TrackBlock> trackBlockList;
        byte[] mixedBuffer;
        byte[] blockData;
        boolean error = false;
        while (!stopped) try {
            trackBlockList = null;
            mixedBuffer = null;
            blockData = null;
            synchronized (tracks) {
                if (stopped) break;
                trackBlockList = new ArrayList<>(tracks.size());
                for (int i = 0; i < tracks.size(); i++) {
                    MixTrack track = tracks.get(i);
                    IAudioStreamSource stream = track.getSource();
                    // A fresh array per track is needed because each TrackBlock keeps a reference
                    // to its buffer rather than a copy made here.
                    blockData = new byte[blockSize];
                    // A track whose read returns 0 or less adds no block this pass; for example,
                    // with three tracks where one has ended, only two blocks are mixed.
                    if (stream.read(blockData, format) > 0) {
                        trackBlockList.add(new TrackBlock(track.trackId, track.trackType, blockData));
                    }
                }
            }
            // When every source returns nothing the list is empty and the loop breaks without
            // setting stopped, the only path that leads to conversion or onComplete.
            if (!trackBlockList.isEmpty()) {
                final TrackBlock[] trackBlocks = new TrackBlock[trackBlockList.size()];
                trackBlockList.toArray(trackBlocks);

                // 音轨特效
                if (!CollectionUtil.isEmpty(trackEffects)) {
                    // Track effects get the whole blocks array, so they run before mixing, and
                    // each effect sees the blocks as the previous one left them.
                    for (IAudioTrackEffect trackEffect : trackEffects) {
                        trackEffect.processTrackBuffer(trackBlocks);
                    }
                }

                mixedBuffer = mixer.mixMultiBuffer(trackBlocks);
                // 混合音轨特效
                if (!CollectionUtil.isEmpty(mixedEffects)) {
                    for (IMixedAudioEffect effect : mixedEffects) {
                        // Each mixed effect receives the previous effect's output, so list order
                        // is processing order.
                        mixedBuffer = effect.process(mixedBuffer, format);
                    }
                }

                // 写入临时文件
                fo.write(mixedBuffer);
            } else break;
        } catch (Exception e) {
            // A failure in any read, effect, mix or write ends the loop and marks the run as
            // failed.
            stopped = true;
            error = true;
        }
        if (fo != null) {
            try {
                fo.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        com.uc.common.util.g.b.a(fo);
        // An exception or an external stop reaches onError once. Only a run where the sources
        // end by themselves is converted or reported complete.
        if (error || stopped) {
            if (mixListener != null) mixListener.onError();
        } else {
            // With a converter, the temp PCM file is its input and workDir its output, and only a
            // true result reports workDir; without one, the raw temp file path is reported.
            if (formatConverter != null) {
                com.uc.common.util.g.a.a(workDir);
                com.uc.common.util.g.a.b(workDir);
                // 存在格式转化器
                if (formatConverter.convert(tempFilePath, workDir)) {
                    // 成功
                    if (mixListener != null) {
                        mixListener.onComplete(workDir);
                    }
                } else {
                    if (mixListener != null) mixListener.onError();
                }
            } else {
                // 不存在格式转化器, 默认暂时直接返回
                if (mixListener != null) mixListener.onComplete(tempFilePath);
            }
        }
        // 释放资源
        release();
    }

    /***
     * mixer监听者, 返回结果为, 完成或者错误
     */
    public interface MixListener {
        /***
         * 完成
         *
         * @param outputPath 结果文件路径
         */
        void onComplete(String outputPath);

        void onError();
    }

    /***
     * 格式转化器接口, 格式转化成功返回 true, 失败返回 false
     */
    public interface FormatConverter {
        boolean convert(String inputPath, String outputPath);
    }
}
