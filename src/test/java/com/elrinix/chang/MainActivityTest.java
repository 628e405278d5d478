/*
 * Starts the main screen under Robolectric, signed in, with external storage pointed at a
 * directory that does not exist, and checks the low-storage notice. The notice must be showing,
 * not cancelable, carry the storage text and hide its cancel button, while the solo panel sits in
 * its empty state. Confirming the notice closes it and starts the internal storage settings
 * screen.
 */
package com.elrinix.chang;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.base.widgets.status.MultiState;
import com.elrinix.chang.host.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withTooLittleStorageTheNoticeOffersTheStorageSettingsAndNoSongsLoad() throws Exception {
        SignIn.signIn("1001");
        // A storage that is not there has no usable space at all.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no-such-storage"));
        // setup() runs the activity through create, start and resume, so the storage check and the
        // notice have already happened when get() returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The notice is taken to be the latest dialog, so no other dialog may be shown after it
        // during setup.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertFalse(shadowOf(notice).isCancelable());
        assertEquals(activity.getString(R.string.common_tips_storage_not_enough),
                ((TextView) notice.findViewById(R.id.notice_content)).getText().toString());
        assertEquals(View.GONE, notice.findViewById(R.id.notice_cancel).getVisibility());
        // assertSame needs the current state view to be the very object registered under EMPTY's
        // ordinal, not just an equal one.
        assertSame(activity.getSoloPanelStateLayout().getStateViewMap().get(MultiState.EMPTY.ordinal()),
                activity.getSoloPanelStateLayout().getCurStatView());

        notice.findViewById(R.id.notice_confirm).performClick();
        assertFalse(notice.isShowing());
        // getNextStartedActivity takes the first activity start recorded on the application and
        // consumes it, so a start made earlier would be returned here instead.
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
