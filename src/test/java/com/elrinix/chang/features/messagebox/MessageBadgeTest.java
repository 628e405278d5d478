/*
 * Checks the unread badge against three unread totals, one per size tier: 7, 42 and 150. Each
 * round puts a single entry into a SparseIntArray and passes it to the shared MessageBoxManager.
 * The round then reads the label text and the pixel text size of the badge in the live
 * MainActivity.
 */
package com.elrinix.chang.features.messagebox;

import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.elrinix.chang.MainActivity;
import com.elrinix.chang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageBadgeTest {

    @Test
    public void theBadgeShowsOneToNineAt11sp10To99At10spAndMoreAs99PlusAt8sp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = activity.findViewById(R.id.tv_unread_count);
        int[] counts = {7, 42, 150};
        String[] texts = {"7", "42", "99+"};
        int[] sizes = {11, 10, 8};
        for (int i = 0; i < counts.length; i++) {
            SparseIntArray unread = new SparseIntArray();
            unread.put(2, counts[i]);
            // The stamps rise by one each round, as Long.MAX_VALUE - 3, then - 2, then - 1, so
            // each stays below the maximum and never overflows.
            MessageBoxManager.getInstance().onUnread(unread, Long.MAX_VALUE - 3 + i);
            assertEquals(texts[i], badge.getText().toString());
            // applyDimension turns the expected sp into pixels for the test display; for example,
            // 11 sp becomes 11 times the scaled density. The 0.01 allows for float rounding.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizes[i],
                    activity.getResources().getDisplayMetrics()), badge.getTextSize(), 0.01f);
        }
    }
}
