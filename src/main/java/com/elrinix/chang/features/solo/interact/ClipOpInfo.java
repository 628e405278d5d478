package com.elrinix.chang.features.solo.interact;

/**
 * A clip to operate on (like): its audio id and its like state and count.
 */
public class ClipOpInfo {
    public String itemId;
    public int likeStatus;
    public int likeCount;
}
