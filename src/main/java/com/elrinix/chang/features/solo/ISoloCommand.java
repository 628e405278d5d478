package com.elrinix.chang.features.solo;

import android.content.Intent;

/**
 * Commands the solo presenter sends to the view that shows its songs (see MainSoloView.onCommand for their
 * numbers and arguments).
 */
public interface ISoloCommand {

    void onCommand(int command, Object... args);

    void onVolumeChanged(int volume);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
