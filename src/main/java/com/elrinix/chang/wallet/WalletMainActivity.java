/*
 * Shows the user's wallet and lets them bind or unbind an Alipay account. It first checks whether
 * the account's Alipay certification passed, then queries the balance and switches between two
 * layouts: a bound one (masked Alipay account, avatar, unbind menu) and an unbound one (the
 * balance, or a tap-to-retry error). Binding starts with a message check dialog and an auth
 * request; the answer comes back as a routed intent carrying auth_code, which handleIntent sends
 * to the bind API. Unbinding goes through a confirm dialog and the unbind API. Each outcome
 * reloads the wallet through getWalletInfo, and both the balance query and the bind callback write
 * the one shared WalletEntity field before the views are redrawn.
 */
package com.elrinix.chang.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.account.page.listener.AlipayBindClickListener;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.BaseActivity;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.chang.base.image.ImageLoadBuilder;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.pay.PayManager;
import com.elrinix.chang.base.pay.AlipaySignCallback;
import com.elrinix.chang.base.pay.BindAlipayHttpCallback;
import com.elrinix.chang.base.pay.SensitiveTextUtil;
import com.elrinix.chang.base.pay.UnbindAlipayHttpCallback;
import com.elrinix.chang.base.pay.WalletEntity;
import com.elrinix.chang.base.route.RocketsRouter;
import com.elrinix.chang.base.track.StatTracker;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.chang.room.scene.alipay.AlipayCertHelper;
import com.elrinix.xlib.network.http.call.CallBuilder;
import com.elrinix.xlib.widget.dialog.CommonConfirmDialog;
import com.elrinix.xlib.widget.dialog.ConfirmOnlyDialog;
import com.uc.base.router.annotation.RouteHostNode;
import com.uc.common.util.text.StringUtil;
import com.uc.common.util.thread.TaskScheduler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@RouteHostNode(host = "wallet_main")
public class WalletMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Root of the layout used when an Alipay account is bound; refreshViewByStatus hides it in the
     * unbound state.
     */
    private View mBindRootView;
    /**
     * Root of the layout used when no Alipay account is bound; refreshViewByStatus hides it in the
     * bound state.
     */
    private View mUnbindRootView;
    private View mToBindAliPayView;

    /**
     * Popup entry that starts unbinding; the more button toggles it, and it is hidden again as
     * soon as unbinding begins.
     */
    private View mToUnbindAlipayView;
    private TextView mBalanceTV;
    /**
     * Caption under the balance; in the error state it is enabled and becomes a retry button that
     * reloads the wallet.
     */
    private TextView mBalanceBelowTv;
    private TextView mShowAlipayAccount;
    private ImageView mAvatar;
    private ImageView mMoreBtn;

    /**
     * Last wallet data seen, written by the balance query and by a successful bind; null until one
     * of them answers.
     */
    private WalletEntity mWalletEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_main);
        // Views must be looked up before handleIntent, because every path out of it ends in
        // callbacks that write to these fields.
        initView();
        handleIntent(getIntent());
    }

    private void initView() {
        mBindRootView = findViewById(R.id.bind_alipay_root_view);
        mUnbindRootView = findViewById(R.id.unbind_alipay_root_view);

        mMoreBtn = findViewById(R.id.more_btn);
        mBalanceTV = findViewById(R.id.balance_tv);
        mBalanceBelowTv = findViewById(R.id.balance_below_tv);
        mShowAlipayAccount = findViewById(R.id.alipay_account_tv);
        mToUnbindAlipayView = findViewById(R.id.unbind_alipay_view);

        mBindRootView.findViewById(R.id.bill_list_tv).setOnClickListener(this);
        mUnbindRootView.findViewById(R.id.unbind_bill_list_tv).setOnClickListener(this);
        // The to_bind_alipay_tv view is not wired here; initUnbindView gives it its own listener
        // once the unbound layout is shown.
        findViewById(R.id.back_icon).setOnClickListener(this);
        mToUnbindAlipayView.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> args = new HashMap<>();
        args.put("spm", "yaya.purse");
        StatTracker.trackEvent("me", "2001", args);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.more_btn:
                handleMoreClick();
                break;
            case R.id.unbind_alipay_view:
                unbindAlipay();
                break;
            case R.id.to_bind_alipay_tv:
                toCheckAndAuth(this, "yaya.purse.opt.tying");
                break;
            case R.id.unbind_bill_list_tv:
            case R.id.bill_list_tv:
                toBillHistory();
                break;
        }
    }

    /**
     * Toggles the unbind popup between visible and gone on each tap of the more button.
     */
    private void handleMoreClick() {
        if (mToUnbindAlipayView.getVisibility() == View.VISIBLE) {
            mToUnbindAlipayView.setVisibility(View.GONE);
        } else {
            mToUnbindAlipayView.setVisibility(View.VISIBLE);
        }
    }

    private void unbindAlipay() {
        Map<String, String> args = new HashMap<>();
        args.put("spm", "yaya.purse.three.untying");
        StatTracker.trackEvent("me", "2101", args);

        // Hides the popup first, so that it does not stay open behind the confirm dialog.
        mToUnbindAlipayView.setVisibility(View.GONE);
        ConfirmOnlyDialog.Builder builder = new ConfirmOnlyDialog.Builder(this);
        builder.confirmText = getResources().getString(R.string.unbind_confirm);
        builder.content = getResources().getString(R.string.unbind_dialog_tips);
        builder.callBack = new ConfirmOnlyDialog.ConfirmClickCallBack() {
            @Override
            public void onConfirm() {
                // Only the confirm button sends the request; dismissing the dialog leaves the
                // binding unchanged.
                PayManager manager = PayManager.SingletonHolder.getInstance();
                PayManager.UnbindAlipayCallback callback = new PayManager.UnbindAlipayCallback() {
                    @Override
                    public void onSuccess() {
                        // After a successful unbind the wallet is reloaded rather than patched
                        // locally, so the layout follows whatever the server now reports.
                        TaskScheduler.post(2, new Runnable() {
                            @Override
                            public void run() {
                                getWalletInfo();
                            }
                        });
                    }

                    @Override
                    public void onFail(String err) {
                        ToastUtil.show("\u89e3\u7ed1\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                    }
                };
                // The request body has the shape {"data": {"userId": ...}}; the bind and auth
                // requests below use the same wrapper.
                JSONObject data = new JSONObject();
                JSONObject body = new JSONObject();
                try {
                    data.put("userId", AccountManager.getInstance().getAccountId());
                    body.put("data", data);
                    CallBuilder callBuilder = HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.UNBIND_ALIPAY, body).build());
                    callBuilder.secure = true;
                    callBuilder.build().enqueue(new UnbindAlipayHttpCallback(manager, callback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        builder.build().show();
    }

    /**
     * Static so that other screens can start the same bind flow; ctx must be an Activity, because
     * toAliPayAuth casts it.
     */
    public static void toCheckAndAuth(Context ctx, String spm) {
        Map<String, String> args = new HashMap<>();
        args.put("spm", spm);
        StatTracker.trackEvent("me", "2101", args);
        showMsgCheckDialog(ctx);
    }

    /**
     * Asks the server for Alipay auth with codeString "auth". AlipaySignCallback receives the
     * activity, and the auth result later returns to this screen as an intent that handleIntent
     * reads.
     */
    private static void toAliPayAuth(Context ctx) {
        PayManager manager = PayManager.SingletonHolder.getInstance();
        Activity activity = (Activity) ctx;
        JSONObject data = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            data.put("codeString", "auth");
            data.put("userId", AccountManager.getInstance().getAccountId());
            body.put("data", data);
            CallBuilder callBuilder = HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.ALIPAY_AUTH, body).build());
            callBuilder.secure = true;
            callBuilder.build().enqueue(new AlipaySignCallback(manager, activity));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("\u6388\u6743\u5931\u8d25\u8bf7\u91cd\u8bd5");
        }
    }

    /**
     * The auth request is sent only after the message check succeeds; a failed check does nothing.
     */
    private static void showMsgCheckDialog(final Context ctx) {
        new MsgCheckDialog(ctx, new MsgCheckCallBack() {
            @Override
            public void onSuccess() {
                toAliPayAuth(ctx);
            }

            @Override
            public void onFail() {

            }
        }).show();
    }

    /**
     * Result hook for MsgCheckDialog: onSuccess moves on to Alipay auth, while onFail is currently
     * a no-op here.
     */
    public interface MsgCheckCallBack {
        void onSuccess();

        void onFail();
    }

    /**
     * In the bound state this shows the bind layout, the more button and the masked account, and
     * it leaves the balance views untouched. In the unbound state it hides the more button and
     * shows either the balance or the retry view.
     */
    private void refreshViewByStatus(boolean bindAlipayStatus) {
        if (bindAlipayStatus) {
            //Binded alipay
            initBindView();
            mMoreBtn.setVisibility(View.VISIBLE);
            if (mUnbindRootView != null) {
                mUnbindRootView.setVisibility(View.GONE);
            }
            if (mWalletEntity != null) {
                mShowAlipayAccount.setText(sensitiveData(mWalletEntity.getPayAccount()));
            }
        } else {
            //unbind Alipay
            mMoreBtn.setVisibility(View.GONE);
            initUnbindView();
            if (mBindRootView != null) {
                mBindRootView.setVisibility(View.GONE);
            }
            String balance = null;
            if (mWalletEntity != null) {
                balance = mWalletEntity.getAmount();
            }
            // A missing entity and an empty amount both lead to the retry view; for example, a
            // failed balance query passes false here with mWalletEntity possibly still null.
            if (StringUtil.isEmpty(balance)) {
                showBalanceErrorView();
            } else {
                showBalanceView(balance);
            }

        }
    }

    /**
     * Without a logged-in account nothing is loaded and the views keep their layout defaults.
     */
    private void getWalletInfo() {
        if (AccountManager.getInstance().getCurrentAccount() == null) {
            return;
        }
        TaskScheduler.post(3, new Runnable() {
            @Override
            public void run() {
                // The certification query runs inside the posted task, and the activity may finish
                // meanwhile; the isFinishing check stops later UI work on a closed screen.
                AlipayCertHelper.CertResult aliCert = AlipayCertHelper.query(AccountManager.getInstance().getAccountId(), AccountManager.getInstance().getCurrentAccount().phone);
                if (isFinishing()) {
                    return;
                }
                // A null or failed certification skips the balance query entirely and shows the
                // unbound state.
                if (aliCert != null && aliCert.isPassed()) {
                    PayManager.SingletonHolder.getInstance().queryBalance(new PayManager.QueryBalanceCallback() {
                        @Override
                        public void onSuccess(WalletEntity walletEntity) {
                            // The field is set before the null check, so a null result clears any
                            // earlier entity but triggers no redraw.
                            mWalletEntity = walletEntity;
                            if (mWalletEntity != null) {
                                TaskScheduler.post(2, new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshView(mWalletEntity);
                                        // The bind prompt pops up on its own only when no Alipay
                                        // account is bound and the entity reports overThreshold.
                                        if (!mWalletEntity.hadBindAlipay() && mWalletEntity.overThreshold()) {
                                            showBindDialog();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(String err) {
                            ToastUtil.show("\u67e5\u4e0d\u5230\u4f59\u989d");
                            TaskScheduler.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    refreshViewByStatus(false);
                                }
                            });
                        }
                    });
                } else {
                    TaskScheduler.post(2, new Runnable() {
                        @Override
                        public void run() {
                            refreshViewByStatus(false);
                        }
                    });
                }

            }
        });

    }

    /**
     * The confirm button re-enters toCheckAndAuth with a different spm tag than the on-screen bind
     * button, so the two entry points can be told apart in tracking.
     */
    private void showBindDialog() {
        CommonConfirmDialog.Builder builder = new CommonConfirmDialog.Builder(this);
        builder.title = getResources().getString(R.string.bind_dialog_title);
        builder.content = getResources().getString(R.string.bind_dialog_tips);
        builder.confirmText = getResources().getString(R.string.bind_dialog_title);
        builder.cancelText = getResources().getString(R.string.cancel);
        builder.listener = new CommonConfirmDialog.OnClickListener() {
            @Override
            public void onConfirmClick() {
                toCheckAndAuth(WalletMainActivity.this, "yaya.purse.box.tying");

            }

            @Override
            public void onCancelClick() {

            }
        };
        builder.build().show();
    }

    /**
     * An empty pay account counts as unbound, even when the server returned an entity.
     */
    private void refreshView(WalletEntity walletEntity) {
        String aliPayId = walletEntity.getPayAccount();
        if (!StringUtil.isEmpty(aliPayId)) {
            refreshViewByStatus(true);
        } else {
            refreshViewByStatus(false);
        }

    }

    /**
     * Used when the balance is unknown; the caption becomes a clickable retry that calls
     * getWalletInfo again.
     */
    private void showBalanceErrorView() {
        mBalanceTV.setText(getString(R.string.balance_null));

        mBalanceBelowTv.setText(getString(R.string.balance_refresh_tips));
        mBalanceBelowTv.setTextColor(Color.parseColor("#333333"));
        mBalanceBelowTv.setEnabled(true);
        mBalanceBelowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWalletInfo();
            }
        });
    }

    /**
     * Used when the balance is known; the caption is greyed and disabled, so taps no longer retry.
     */
    private void showBalanceView(String balance) {
        mBalanceTV.setText(getString(R.string.show_balance_money, balance));

        mBalanceBelowTv.setText(getString(R.string.balance));
        mBalanceBelowTv.setTextColor(Color.parseColor("#4d333333"));
        mBalanceBelowTv.setEnabled(false);

    }

    /**
     * The avatar is loaded only when an account is logged in; otherwise the view keeps whatever
     * the layout gives it.
     */
    private void initBindView() {
        mBindRootView.setVisibility(View.VISIBLE);
        mAvatar = (ImageView) findViewById(R.id.user_icon_iv);
        if (AccountManager.getInstance().getCurrentAccount() != null) {
            ImageLoadBuilder.load(AccountManager.getInstance().getCurrentAccount().avatarUrl).placeholder(getResources().getDrawable(R.drawable.avatar_default)).circleCrop().with(this).into(mAvatar, null);
        }

    }

    private void initUnbindView() {
        mUnbindRootView.setVisibility(View.VISIBLE);
        // This view may be absent from the layout, hence the null check before the listener is
        // attached.
        mToBindAliPayView = findViewById(R.id.to_bind_alipay_tv);

        if (mToBindAliPayView != null) {
            mToBindAliPayView.setOnClickListener(new AlipayBindClickListener(this, "others"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        // The router puts every route's URL in the data: only one carrying auth_code is Alipay's answer.
        if (uri != null && !StringUtil.isEmpty(uri.getQueryParameter("auth_code"))) {
            String authCode = uri.getQueryParameter("auth_code");
            if (!StringUtil.isEmpty(authCode)) {
                PayManager manager = PayManager.SingletonHolder.getInstance();
                // Callbacks from the bind request that BindAlipayHttpCallback reports through
                // PayManager.
                final PayManager.BindAlipayCallback callback = new PayManager.BindAlipayCallback() {
                    @Override
                    public void onSuccess(final String message) {
                        TaskScheduler.post(2, new Runnable() {
                            @Override
                            public void run() {
                                // A bind can answer before any balance query has filled the
                                // entity, so one is created to hold the returned pay account.
                                if (mWalletEntity == null) {
                                    mWalletEntity = new WalletEntity();
                                }
                                try {
                                    JSONObject object = new JSONObject(message);
                                    // The success message is parsed as JSON and its payAccount
                                    // becomes the shown account; if the JSON fails to parse, none
                                    // of the follow-up steps run.
                                    mWalletEntity.setPayAccount(object.optString("payAccount"));
                                    refreshView(mWalletEntity);
                                    showBindTipDialog();
                                    AppContextHolder.onWalletChanged();
                                    ToastUtil.show("\u7ed1\u5b9a\u652f\u4ed8\u5b9d\u6210\u529f");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }

                    @Override
                    public void onFail(int status, String err) {
                        // Status 10001 shows the identification dialog and reloads; every other
                        // status takes the generic failure branch.
                        if (status == 10001) {
                            TaskScheduler.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    showIdentificationDialog();
                                    getWalletInfo();
                                }
                            });
                            try {
                                JSONObject object = new JSONObject(err);
                                String certifyLink = object.optString("certifyStr");
                                StringUtil.isEmpty(certifyLink);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The generic failure branch still reloads the wallet and broadcasts a
                            // wallet change, so the screen matches the server's state.
                            getWalletInfo();
                            AppContextHolder.onWalletChanged();
                            ToastUtil.show("\u7ed1\u5b9a\u652f\u4ed8\u5931\u8d25");
                        }
                    }
                };
                JSONObject data = new JSONObject();
                JSONObject body = new JSONObject();
                try {
                    data.put("userId", AccountManager.getInstance().getAccountId());
                    data.put("authCode", authCode);
                    body.put("data", data);
                    CallBuilder callBuilder = HttpExecutor.newCall(HttpRequestBuilder.create(ApiPath.BIND_ALIPAY, body).build());
                    callBuilder.secure = true;
                    callBuilder.build().enqueue(new BindAlipayHttpCallback(manager, callback));
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building the request throws, this runs the failure path with status
                    // 10000, which lands in the generic branch: reload, notify, toast.
                    callback.onFail(10000, null);
                }
            }
        } else {
            // A normal open without auth_code just loads the wallet.
            getWalletInfo();
        }

    }

    /**
     * Chooses between two success messages by balance. For example, amount "12.5" parses to 12.5 >
     * 0 and picks the had-money text, while "0" or an empty amount keeps the no-money text.
     */
    private void showBindTipDialog() {
        String tips;
        boolean hadMoney = false;
        if (mWalletEntity != null) {
            String amount = mWalletEntity.getAmount();
            if (!StringUtil.isEmpty(amount)) {
                Float floatValue = Float.valueOf(amount);
                if (floatValue > 0) {
                    hadMoney = true;
                }
            }
        }

        tips = getResources().getString(R.string.bind_success_alipay_dialog_no_money_tips);

        if (hadMoney) {
            tips = getResources().getString(R.string.bind_success_alipay_dialog_had_money_tips);
        }

        ConfirmOnlyDialog.Builder builder = new ConfirmOnlyDialog.Builder(this);
        builder.confirmText = getResources().getString(R.string.dialog_confirm);
        builder.content = tips;
        builder.callBack = new ConfirmOnlyDialog.ConfirmClickCallBack() {
            @Override
            public void onConfirm() {

            }
        };
        builder.build().show();
    }

    private void showIdentificationDialog() {
        ConfirmOnlyDialog.Builder builder = new ConfirmOnlyDialog.Builder(this);
        builder.confirmText = getResources().getString(R.string.dialog_confirm);
        builder.content = getResources().getString(R.string.alipay_not_identify);
        builder.callBack = new ConfirmOnlyDialog.ConfirmClickCallBack() {
            @Override
            public void onConfirm() {

            }
        };
        builder.build().show();
    }

    private void toBillHistory() {
        RocketsRouter.open("bill_history");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    // Masks the account for display; e-mail accounts keep at most three leading characters.
    private String sensitiveData(String oldText) {
        // The '@' branch is taken only when '@' is past position 0; an account starting with '@'
        // or without one goes to hideDefault.
        if (oldText.indexOf('@') > 0) {
            if (StringUtil.isEmpty(oldText)) {
                return oldText;
            }
            oldText = oldText.trim();
            // The index is taken again after trim, because leading spaces would shift it.
            int atIndex = oldText.indexOf('@');
            int preNum = atIndex < 3 ? atIndex : 3;
            return SensitiveTextUtil.hide(oldText, preNum, oldText.length() - atIndex, 3);
        }
        return SensitiveTextUtil.hideDefault(oldText);
    }

}
