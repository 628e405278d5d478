/*
 * Drives the wallet home screen for several server-side test users. A bound account shows its
 * masked account and a link to the bill list, and an unbound one shows the balance. Binding goes
 * through an SMS check. The authorize helper reads the texted code from the server's SMS inbox,
 * types it into the check dialog and captures the view intent that carries the auth code. The
 * tests then reopen wallet_main with that code and expect the bound or refused outcome. The last
 * test feeds raw answers to BindAlipayHttpCallback to see how each one ends the binding.
 */
package com.elrinix.chang.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.Idle;
import com.elrinix.chang.R;
import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.route.RocketsRouter;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.chang.base.pay.BindAlipayHttpCallback;
import com.elrinix.chang.base.pay.PayManager;
import com.elrinix.chang.host.SignIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletMainActivityTest {

    private static WalletMainActivity open(String route) {
        RocketsRouter.open(route);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WalletMainActivity.class, intent).setup().get();
    }

    /**
     * Waits through Idle.until for the given view to become visible. Callers use it to wait for
     * the bound or unbound layout once the wallet data has loaded.
     */
    private static void shows(final WalletMainActivity activity, final int id) throws Exception {
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** Goes through the message check with the code texted to the phone; returns the auth code sent to Alipay. */
    private static String authorize(WalletMainActivity activity, final String phone) throws Exception {
        // The bind link opens the message check dialog, which is taken as the latest dialog right
        // after the click.
        activity.findViewById(R.id.to_bind_alipay_tv).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        final String[] sms = new String[1];
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The assignment keeps the message so its last six characters can be typed as the
                // code. Polling continues while the inbox has no message.
                return (sms[0] = lastSms(phone)) != null;
            }
        });
        ((TextView) check.findViewById(R.id.msg_code_et)).setText(sms[0].substring(sms[0].length() - 6));
        // Confirming the code is expected to start an activity, and the wait ends as soon as any
        // started intent is queued.
        check.findViewById(R.id.msg_check_confirm_btn).performClick();
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        // That intent must be a view action, and the auth_code query parameter of its URI is what
        // the test passes back to the wallet route.
        Intent alipay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        return alipay.getData().getQueryParameter("auth_code");
    }

    /**
     * Asks the test server's /sms/inbox endpoint for the phone's messages as JSON array text.
     * Returns the last element of the array, or null when the array is empty.
     */
    private static String lastSms(String phone) throws Exception {
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        HttpExecutor.newCall(HttpRequestBuilder.create("/sms/inbox", new JSONObject().put("phone", phone)).build()).build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        answer[0] = (String) result;
                        done.countDown();
                    }

                    @Override
                    public void onFailure(int errorCode, String error, IOException exception) {
                        done.countDown();
                    }
                });
        done.await(10, TimeUnit.SECONDS);
        JSONArray messages = new JSONArray(answer[0]);
        return messages.length() > 0 ? messages.getString(messages.length() - 1) : null;
    }

    @Test
    public void boundWalletShowsTheMaskedAccountAndOpensTheBills() throws Exception {
        SignIn.signIn("1001");
        WalletMainActivity activity = open("wallet_main");
        shows(activity, R.id.bind_alipay_root_view);

        // User 1001 is bound, so the account appears masked and the unbound layout stays gone. The
        // bill link must start BillHistoryActivity.
        assertEquals("lin***@example.com", text(activity.findViewById(R.id.alipay_account_tv)));
        assertEquals(View.GONE, activity.findViewById(R.id.unbind_alipay_root_view).getVisibility());
        activity.findViewById(R.id.bill_list_tv).performClick();
        assertEquals(BillHistoryActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unboundWalletShowsTheBalanceAndAsksToBindOverTheThreshold() throws Exception {
        SignIn.signIn("1002");
        WalletMainActivity activity = open("wallet_main");
        shows(activity, R.id.unbind_alipay_root_view);

        // Unbound user 1002 sees a balance of ¥12.00 and a confirm dialog with the bind tip. User
        // 1003 instead gets the refresh tip under the balance.
        assertEquals("¥12.00", text(activity.findViewById(R.id.balance_tv)));
        assertEquals(activity.getString(R.string.bind_dialog_tips),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_content)));

        SignIn.signIn("1003");
        WalletMainActivity uncertified = open("wallet_main");
        shows(uncertified, R.id.unbind_alipay_root_view);
        assertEquals(activity.getString(R.string.balance_refresh_tips), text(uncertified.findViewById(R.id.balance_below_tv)));
    }

    @Test
    public void bindingWithTheIssuedAuthCodeShowsTheAccount() throws Exception {
        SignIn.signIn("2003");
        WalletMainActivity activity = open("wallet_main");
        shows(activity, R.id.unbind_alipay_root_view);

        // authorize runs first, on the screen that is already open, and the returned code is
        // appended to the route of a second screen.
        WalletMainActivity back = open("wallet_main?auth_code=" + authorize(activity, "13511112222"));
        shows(back, R.id.bind_alipay_root_view);
        // After binding, the phone-based account is shown masked, and a confirm-only dialog shows
        // the no-money tip.
        assertEquals("135****2222", text(back.findViewById(R.id.alipay_account_tv)));
        assertEquals(back.getString(R.string.bind_success_alipay_dialog_no_money_tips),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_only_content)));
    }

    @Test
    public void bindingIsRefusedForAnUnknownCodeAndForAnUncertifiedUser() throws Exception {
        SignIn.signIn("2004");
        // An auth code that was never issued leaves the screen unbound and shows a failure toast.
        WalletMainActivity unknown = open("wallet_main?auth_code=1-0123456789abcdef");
        shows(unknown, R.id.unbind_alipay_root_view);
        assertEquals("\u7ed1\u5b9a\u652f\u4ed8\u5931\u8d25", ShadowToast.getTextOfLatestToast());

        SignIn.signIn("1003");
        WalletMainActivity activity = open("wallet_main");
        shows(activity, R.id.unbind_alipay_root_view);
        final WalletMainActivity back = open("wallet_main?auth_code=" + authorize(activity, "13700001111"));
        // User 1003 passes the SMS check, but the binding ends in a confirm-only dialog. The
        // latest dialog is polled until it holds the not-identified tip, and then the screen must
        // still be unbound.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.findViewById(R.id.confirm_only_content) != null
                        && text(dialog.findViewById(R.id.confirm_only_content)).equals(back.getString(R.string.alipay_not_identify));
            }
        });
        shows(back, R.id.unbind_alipay_root_view);
    }

    @Test
    public void unbindingReloadsTheUnboundWallet() throws Exception {
        SignIn.signIn("2005");
        WalletMainActivity activity = open("wallet_main");
        shows(activity, R.id.bind_alipay_root_view);
        assertEquals("135****4444", text(activity.findViewById(R.id.alipay_account_tv)));

        // Unbinding goes through the more menu and a confirm-only dialog. The screen then reloads
        // as unbound with a ¥6.00 balance and a success toast.
        activity.findViewById(R.id.more_btn).performClick();
        activity.findViewById(R.id.unbind_alipay_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_only_btn).performClick();
        shows(activity, R.id.unbind_alipay_root_view);
        assertEquals("¥6.00", text(activity.findViewById(R.id.balance_tv)));
        assertEquals("\u89e3\u9664\u7ed1\u5b9a\u652f\u4ed8\u5b9d\u6210\u529f", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBindAnswerWithoutDataOrNotJsonStillEndsTheBinding() {
        final List<String> ends = new ArrayList<>();
        BindAlipayHttpCallback http = new BindAlipayHttpCallback(PayManager.SingletonHolder.getInstance(),
                new PayManager.BindAlipayCallback() {
                    @Override
                    public void onSuccess(String result) {
                        ends.add("bound " + result);
                    }

                    @Override
                    public void onFail(int code, String result) {
                        ends.add(code + " " + result);
                    }
                });
        // Status 401004 ends in onFail with code 10001. Status 200000 without data ends in
        // onSuccess with null. A non-JSON body ends in onFail with code 10000. Each carries a null
        // message.
        http.onSuccess("{\"status\":401004}");
        http.onSuccess("{\"status\":200000}");
        http.onSuccess("<html>Bad Gateway</html>");
        assertEquals(Arrays.asList("10001 null", "bound null", "10000 null"), ends);
    }
}
