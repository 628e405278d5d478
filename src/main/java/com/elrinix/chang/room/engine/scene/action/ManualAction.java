package com.elrinix.chang.room.engine.scene.action;

/**
 * Actions the user takes on the scene's media and answer.
 */
public enum ManualAction {
    PAUSE_MEDIA, RESUME_MEDIA, START_ANSWER, ABSTAIN_ANSWER
}
