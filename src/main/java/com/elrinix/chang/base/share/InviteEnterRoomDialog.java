/*
 * Builds a confirm dialog from the shared notice layout, with its text formatted from the inviter
 * name and the room id. Each button dismisses the dialog before calling back, so the dialog is
 * already closing when the callback enters a room or cancels. The callback must be non-null, since
 * both clicks call it.
 */
package com.elrinix.chang.base.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.R;

/**
 * Offers to enter the room a copied share code invites to.
 */
public class InviteEnterRoomDialog extends Dialog {

    public interface InviteHandleCallback {
        void enter(String roomId);

        void cancel();
    }

    public InviteEnterRoomDialog(Context context, String inviter, final String roomId, final InviteHandleCallback callback) {
        super(context);
        setContentView(R.layout.dialog_common_notice);
        ((TextView) findViewById(R.id.notice_content)).setText(context.getString(R.string.invite_enter_room_content, inviter, roomId));
        findViewById(R.id.notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.enter(roomId);
            }
        });
        findViewById(R.id.notice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.cancel();
            }
        });
    }
}
