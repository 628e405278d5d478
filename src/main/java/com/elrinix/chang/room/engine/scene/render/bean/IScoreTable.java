package com.elrinix.chang.room.engine.scene.render.bean;

/**
 * The user's scores in the scene.
 */
public interface IScoreTable {

    int getRealTimeComboCount();
}
