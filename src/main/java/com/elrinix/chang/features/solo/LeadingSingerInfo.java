package com.elrinix.chang.features.solo;

import java.io.Serializable;

/**
 * A lead singer of a song: the user and the take of theirs that the song's clip plays.
 */
public class LeadingSingerInfo implements Serializable {
    public String userId;
    public String nickname;
    public String avatar;
    public String audioId;
    public String ossId;
}
