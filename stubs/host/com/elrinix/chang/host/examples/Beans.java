/*
 * README example, run by the host (./run start --example Beans): the data classes read from server JSON,
 * the follow states' codes and a downloader logger.
 */
package com.elrinix.chang.host.examples;

import com.alibaba.fastjson.JSON;
import com.elrinix.chang.features.follow.service.bean.FollowStatus;
import com.elrinix.chang.features.solo.ClipPostResponseInfo;
import com.elrinix.chang.features.solo.SoloResultResponseInfo;
import com.elrinix.chang.features.solo.accompaniment.beat.BeatStyleBean;
import com.uc.browser.download.downloader.ICustomLogger;

public class Beans {

    public static void run() {
        BeatStyleBean beat = JSON.parseObject("{\"name\":\"Pop\",\"id\":\"b1\",\"level\":2,\"needDetectDiffOnset\":true,"
                + "\"spectrum\":[{\"notes\":[\"C4\",\"E4\"],\"time\":1.5}]}", BeatStyleBean.class);
        System.out.println("BeatStyleBean: " + beat.name + ", level " + beat.level + ", first notes "
                + beat.spectrum.get(0).notes + " at " + beat.spectrum.get(0).time + " s");
        SoloResultResponseInfo result = JSON.parseObject(
                "{\"chordLevelText\":\"Accurate\",\"chordScore\":87,\"chordPromptText\":\"Keep the beat\"}",
                SoloResultResponseInfo.class);
        System.out.println("SoloResultResponseInfo: " + result.chordScore + "% " + result.chordLevelText
                + " (" + result.chordPromptText + ")");
        ClipPostResponseInfo post = JSON.parseObject("{\"status\":0,\"message\":\"ok\",\"data\":\"\","
                + "\"decodeData\":{\"ugcStatus\":1,\"medals\":[{}]}}", ClipPostResponseInfo.class);
        System.out.println("ClipPostResponseInfo: status " + post.status + ", ugcStatus " + post.decodeData.ugcStatus
                + ", medals " + post.decodeData.medals.size());
        for (FollowStatus status : FollowStatus.values()) {
            System.out.println("FollowStatus." + status + " sends \"" + status.status() + "\"");
        }
        ICustomLogger logger = new ICustomLogger() {
            @Override
            public void log(int level, String tag, String message) {
                System.out.println("ICustomLogger " + (level == LEVEL_ERROR ? "error" : "verbose") + " " + tag + ": " + message);
            }
        };
        logger.log(ICustomLogger.LEVEL_ERROR, "download", "connection lost");
    }
}
