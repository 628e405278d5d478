package com.elrinix.chang.topic.detail;

import com.elrinix.chang.base.BaseActivity;

/**
 * A topic's page, from which the user can join the topic with their next song.
 */
public class TopicDetailActivity extends BaseActivity {

    /** The topic the user's next song joins. */
    private static String sJoinTopic;

    public static void clearJoinTopic() {
        sJoinTopic = null;
    }
}
