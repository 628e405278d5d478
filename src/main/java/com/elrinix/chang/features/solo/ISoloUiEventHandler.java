package com.elrinix.chang.features.solo;

import android.os.Bundle;
import android.view.View;

/**
 * Receives the UI events of the song cards (see MainSoloView.onUiEvent for their numbers and Bundle keys).
 */
public interface ISoloUiEventHandler {

    void onUiEvent(int what, View view, Bundle args);
}
