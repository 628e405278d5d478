/*
 * Withdrawal screen: a single button sends a withdraw request through WithdrawManager under a
 * loading dialog, then shows a fail dialog for status 0, or a success dialog and closes the screen
 * for status 1.
 */
package com.elrinix.chang.wallet;

import android.os.Bundle;
import android.view.View;

import com.elrinix.chang.R;
import com.elrinix.chang.base.BaseActivity;
import com.elrinix.xlib.widget.dialog.ConfirmOnlyDialog;
import com.elrinix.xlib.widget.dialog.loading.LoadingDialog;
import com.uc.base.router.annotation.RouteHostNode;

@RouteHostNode(host = "withdraw_main")
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_main);
        initView();
    }

    private void initView() {
        findViewById(R.id.to_withdraw_tv).setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_withdraw_tv:
                submitWithdraw();
                break;
            case R.id.back_icon:
                finish();
                break;
        }
    }

    private void submitWithdraw() {
        showLoading();
        WithdrawManager manager = WithdrawManager.Holder.INSTANCE;
        // The loading dialog is dismissed for every result; statuses other than 0 and 1 show
        // nothing and keep the screen open.
        manager.withdraw(new WithdrawCallback() {
            @Override
            public void onResult(int status) {
                hideLoading();
                switch (status) {
                    case 0:
                        showFailDialog();
                        break;
                    case 1:
                        showSuccessDialog();
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Replaced on each showLoading; hideLoading dismisses only the latest one and needs
     * showLoading to have run first.
     */
    private LoadingDialog mLoadingDialog;

    private void showLoading() {
        mLoadingDialog = new LoadingDialog(this, getString(R.string.withdraw_submit_loading_tips));
        mLoadingDialog.show();
    }

    private void hideLoading() {
        mLoadingDialog.dismiss();
    }

    private void showFailDialog() {
        showResultDialog(R.string.withdraw_fail_tips);
    }

    private void showSuccessDialog() {
        showResultDialog(R.string.withdraw_success_tips);
    }

    /**
     * The dialog has only a confirm button and no callback, so confirming just closes it.
     */
    private void showResultDialog(int tips) {
        ConfirmOnlyDialog.Builder builder = new ConfirmOnlyDialog.Builder(this);
        builder.confirmText = getString(R.string.dialog_confirm);
        builder.content = getString(tips);
        builder.build().show();
    }
}
