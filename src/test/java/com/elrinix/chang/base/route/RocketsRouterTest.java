/*
 * Checks RocketsRouter.open under Robolectric: a route whose host is registered starts its
 * activity, with the full route as the intent's data and each query pair copied into the
 * router_extra bundle as strings, while an unregistered host starts nothing.
 */
package com.elrinix.chang.base.route;

import android.content.Intent;
import android.os.Bundle;

import com.elrinix.chang.wallet.WithdrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RocketsRouterTest {

    @Test
    public void aRegisteredHostOpensItsPageWithTheUrlAndItsQuery() {
        RocketsRouter.open("withdraw_main?from=wallet&amount=12");

        // getNextStartedActivity returns and consumes the first activity start recorded on the
        // application.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("withdraw_main?from=wallet&amount=12", intent.getDataString());
        Bundle extra = intent.getBundleExtra("router_extra");
        assertEquals("wallet", extra.getString("from"));
        // Query values arrive as strings, so the amount 12 is read back as "12".
        assertEquals("12", extra.getString("amount"));
    }

    @Test
    public void anUnknownHostOpensNothing() {
        RocketsRouter.open("me_detail?query_id=1");

        // A null next start shows that no activity was launched at all for the unknown host.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
