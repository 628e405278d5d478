package com.elrinix.chang.wallet;

import android.content.Intent;

import com.elrinix.chang.R;
import com.elrinix.chang.base.route.RocketsRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    @Test
    public void opensFromItsRouteAndClosesOnBack() {
        RocketsRouter.open("withdraw_main");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();

        assertTrue(activity.findViewById(R.id.to_withdraw_tv).isShown());
        activity.findViewById(R.id.back_icon).performClick();
        assertTrue(activity.isFinishing());
    }
}
