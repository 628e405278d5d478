package com.elrinix.chang.features.solo;

/**
 * The singer who sang a song first, whom the next singer follows.
 */
public class LeadingSingerInfo {
    public String userId;
    public String avatar;
    public String audioId;
    public String ossId;
}
