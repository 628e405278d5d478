/*
 * README example, run by the host (./run start --example PayChannel): SelectPayChannelDialog shown over a screen,
 * its Alipay button tapped, then shown again and cancelled.
 */
package com.elrinix.chang.host.examples;

import android.app.Activity;
import android.widget.TextView;

import com.elrinix.chang.base.R;
import com.elrinix.chang.base.share.SelectPayChannelDialog;

import org.robolectric.Robolectric;

public class PayChannel {

    public static void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tap(activity, R.id.alipay_btn);
        tap(activity, R.id.enter_cancle_btn);
    }

    private static void tap(Activity activity, int id) {
        SelectPayChannelDialog dialog = new SelectPayChannelDialog(activity);
        dialog.clickCallBack = new SelectPayChannelDialog.SelectPayChannelClickCallBack() {
            @Override
            public void toPay(int payChannel) {
                System.out.println("callback: toPay(" + payChannel + ")");
            }

            @Override
            public void cancel() {
                System.out.println("callback: cancel()");
            }
        };
        dialog.show();
        TextView button = (TextView) dialog.findViewById(id);
        System.out.println("dialog shows \"" + ((TextView) dialog.findViewById(R.id.alipay_btn)).getText() + "\" and \""
                + ((TextView) dialog.findViewById(R.id.enter_cancle_btn)).getText() + "\"; tap \"" + button.getText() + "\"");
        button.performClick();
        System.out.println("dialog showing after the tap: " + dialog.isShowing());
    }
}
