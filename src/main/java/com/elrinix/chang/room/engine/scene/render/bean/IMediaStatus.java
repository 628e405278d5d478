package com.elrinix.chang.room.engine.scene.render.bean;

/**
 * The playing media: its song id, duration and position in ms, and state (4 playing, 5 paused, 8 completed).
 */
public interface IMediaStatus {

    String getId();

    int getDuration();

    int getPosition();

    int getState();
}
