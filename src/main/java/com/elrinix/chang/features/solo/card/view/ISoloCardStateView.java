package com.elrinix.chang.features.solo.card.view;

/**
 * A state a song card shows over its content, such as the result.
 */
public interface ISoloCardStateView {

    void release();
}
