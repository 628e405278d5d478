/*
 * Exercises the bill history screen and the PayManager paging behind it, using bills the server
 * holds for signed-in test users. One test scrolls the opened activity until the footer reports no
 * more data and then reads the amounts on screen. Another expects the empty layer for a user
 * without bills. The last calls queryBillList directly, passing the last id seen as the cursor.
 */
package com.elrinix.chang.wallet;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.Idle;
import com.elrinix.chang.R;
import com.elrinix.chang.base.pay.BillEntity;
import com.elrinix.chang.base.pay.PayManager;
import com.elrinix.chang.base.route.RocketsRouter;
import com.elrinix.chang.host.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillHistoryActivityTest {

    /**
     * Signs in first, then lets the router start the screen. The started intent goes through
     * setup, so the activity is created, started and resumed before it is returned.
     */
    private static BillHistoryActivity open(String userId) throws Exception {
        SignIn.signIn(userId);
        RocketsRouter.open("bill_history");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(BillHistoryActivity.class, intent).setup().get();
    }

    /** The ids of the page after the cursor, or null when the server has none. */
    private static List<String> page(String lastId) throws Exception {
        final List<String> ids = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag. onFail leaves it false, so
        // a failed query returns an empty list rather than null.
        final boolean[] none = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        PayManager.SingletonHolder.getInstance().queryBillList(lastId, new PayManager.GetBillListCallback() {
            @Override
            public void onSuccess(List<BillEntity> bills) {
                for (BillEntity bill : bills) {
                    ids.add(bill.getId());
                }
                done.countDown();
            }

            @Override
            public void onNoData() {
                none[0] = true;
                done.countDown();
            }

            @Override
            public void onFail(String msg) {
                done.countDown();
            }
        });
        // The await result is ignored, so after ten seconds without a callback the method returns
        // the empty list.
        done.await(10, TimeUnit.SECONDS);
        return none[0] ? null : ids;
    }

    @Test
    public void billsLoadPageAfterPageUntilNoMore() throws Exception {
        final BillHistoryActivity activity = open("2006");
        final RecyclerView list = activity.findViewById(R.id.common_layer_id_content);
        // Each round scrolls to the last row the adapter holds and then checks the footer text.
        // The wait ends only once the footer shows the no-more-data tip.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                View foot = activity.findViewById(R.id.load_more_foot_tv);
                return foot != null && ((TextView) foot).getText().toString().equals(activity.getString(R.string.common_tips_no_more_data));
            }
        });
        // After scrolling back to the top, the main looper is idled so the rows are laid out
        // before their children are read.
        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> amounts = new ArrayList<>();
        // Only attached child views are read, and rows without an amount view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView amount = list.getChildAt(i).findViewById(R.id.bill_amount_tv);
            if (amount != null) {
                amounts.add(amount.getText().toString());
            }
        }
        assertEquals(Arrays.asList("1.50", "0.80", "4.00", "-6.70", "1.20", "2.50", "3.00"), amounts);
    }

    @Test
    public void noBillsShowTheEmptyLayer() throws Exception {
        final BillHistoryActivity activity = open("1003");
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.common_layer_id_empty).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.common_layer_id_content).getVisibility());
    }

    @Test
    public void theCursorAsksForTheBillsAfterIt() throws Exception {
        SignIn.signIn("2006");
        // An empty cursor gives b8 down to b4. After b4 come b3 and b2, and asking after b2
        // reaches onNoData, so page returns null.
        assertEquals(Arrays.asList("b8", "b7", "b6", "b5", "b4"), page(""));
        assertEquals(Arrays.asList("b3", "b2"), page("b4"));
        assertNull(page("b2"));
    }
}
