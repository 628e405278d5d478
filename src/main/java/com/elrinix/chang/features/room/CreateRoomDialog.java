/*
 * Asks for a new room's name and whether it is public; the caller supplies the title and the
 * checkbox's starting state. Submit passes the dialog itself, the trimmed name and the checkbox
 * state to callback. The dialog never dismisses itself, so the callback decides whether and when
 * to close it.
 */
package com.elrinix.chang.features.room;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinix.chang.R;

/**
 * Asks for a new room's name and whether it is public; submit hands both on and leaves the dialog open.
 */
public class CreateRoomDialog extends Dialog {

    public interface ISubmitCallback {
        void submit(Dialog dialog, String roomName, boolean isPublic);
    }

    public CreateRoomDialog(String title, Context context, final ISubmitCallback callback, boolean isPublic) {
        super(context);
        setContentView(R.layout.dialog_create_room);
        ((TextView) findViewById(R.id.create_room_title)).setText(title);
        final EditText name = findViewById(R.id.create_room_name);
        final CheckBox publicBox = findViewById(R.id.create_room_public);
        publicBox.setChecked(isPublic);
        findViewById(R.id.create_room_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so all-space input arrives as an empty string; callback
                // must not be null, as it is called without a check.
                callback.submit(CreateRoomDialog.this, name.getText().toString().trim(), publicBox.isChecked());
            }
        });
    }
}
