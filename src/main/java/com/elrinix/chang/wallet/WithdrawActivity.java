package com.elrinix.chang.wallet;

import android.os.Bundle;
import android.view.View;

import com.elrinix.chang.R;
import com.elrinix.chang.base.BaseActivity;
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
        // No request is sent; the callback is invoked directly with result 0.
        new WithdrawCallback() {
            @Override
            public void onResult(int status) {
                hideLoading();
                switch (status) {
                    case 0:
                        showFailDailog();
                        break;
                    case 1:
                        showSuccessDailog();
                        finish();
                        break;
                }
            }
        }.onResult(0);
    }

    private void showLoading() {
        new LoadingDialog(this, getString(R.string.withdraw_submit_loading_tips)).show();
    }

    private void hideLoading() {

    }

    private void showFailDailog() {

    }

    private void showSuccessDailog() {

    }
}
