/*
 * Checks the withdraw screen for users with and without a bound account. The screen opens from its
 * route and closes on back. A withdrawal shows a loading dialog first and then its outcome in a
 * confirm-only dialog.
 */
package com.elrinix.chang.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elrinix.chang.Idle;
import com.elrinix.chang.R;
import com.elrinix.chang.base.route.RocketsRouter;
import com.elrinix.chang.host.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    private WithdrawActivity open() {
        RocketsRouter.open("withdraw_main");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
    }

    /**
     * Clicks withdraw and requires a loading dialog to be showing at once. It then waits until a
     * different dialog becomes the latest, checks that the loading one was dismissed and returns
     * the new dialog's text.
     */
    private String withdraw(WithdrawActivity activity) throws Exception {
        activity.findViewById(R.id.to_withdraw_tv).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != loading;
            }
        });
        assertFalse(loading.isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_only_content)).getText().toString();
    }

    @Test
    public void opensFromItsRouteAndClosesOnBack() {
        WithdrawActivity activity = open();

        activity.findViewById(R.id.back_icon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withdrawingWithABoundAccountSucceedsOnce() throws Exception {
        SignIn.signIn("1004");
        WithdrawActivity activity = open();

        // User 1004 succeeds and the screen finishes. A second withdrawal from a fresh screen for
        // the same user fails.
        assertEquals(activity.getString(R.string.withdraw_success_tips), withdraw(activity));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.withdraw_fail_tips), withdraw(open()));
    }

    @Test
    public void withdrawingWithNothingBoundIsRefused() throws Exception {
        SignIn.signIn("1002");
        WithdrawActivity activity = open();

        // With nothing bound, the fail tip shows and the screen stays open.
        assertEquals(activity.getString(R.string.withdraw_fail_tips), withdraw(activity));
        assertFalse(activity.isFinishing());
    }
}
