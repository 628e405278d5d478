/*
 * Bottom sheet for up to two chorus tracks, reusing the beat track list layout with chorus texts.
 * On creation it reads the chorus track count to hide the second delete row or disable adding. A
 * delete row opens a confirmation dialog; on confirm it removes Chorus1 or Chorus2 from
 * AudioTrackDataManager, closes the sheet and calls onTrackChanged. The add row forwards to
 * onClickAddNew, and unlike the beat dialog no recorded data is touched.
 */
package com.elrinix.chang.features.solo.accompaniment.beat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.uisupport.DialogFromBottom;
import com.elrinix.chang.base.widgets.ContentConfirmDialog;
import com.elrinix.chang.features.solo.accompaniment.midiplayer.data.AudioTrackDataManager;

public final class ChorusTrackDialogFromBottom extends DialogFromBottom implements View.OnClickListener {

    private LinearLayout container;
    private TextView itemOne;
    private View divider;
    private TextView itemTwo;
    private TextView addNew;
    /**
     * Set by the caller; while it is null, add and track-change events are dropped.
     */
    public OnItemClickListener itemClickListener;

    public ChorusTrackDialogFromBottom(@NonNull Context context) {
        super(context, R.style.AppTheme_SoloBottomSheet);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beat_track_list_dialog_layout);
        container = (LinearLayout) findViewById(R.id.item_container);
        itemOne = (TextView) findViewById(R.id.tv_item_one);
        divider = findViewById(R.id.view_divider);
        itemTwo = (TextView) findViewById(R.id.tv_item_two);
        addNew = (TextView) findViewById(R.id.tv_add_new);
        // Replaces the shared layout's texts with fixed chorus strings.
        itemOne.setText(R.string.chorus_dialog_delete_1);
        itemTwo.setText(R.string.chorus_dialog_delete_2);
        addNew.setText(R.string.chorus_dialog_add_one);
        addNew.setOnClickListener(this);
        itemOne.setOnClickListener(this);
        itemTwo.setOnClickListener(this);

        // Below two chorus tracks only the first delete row shows. At two, the add row is dimmed
        // to 60% alpha and disabled.
        if (AudioTrackDataManager.getInstance().getChorusTrackCount() < 2) {
            divider.setVisibility(View.GONE);
            itemTwo.setVisibility(View.GONE);
        } else {
            addNew.setAlpha(0.6f);
            addNew.setEnabled(false);
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == addNew) {
            if (itemClickListener != null) itemClickListener.onClickAddNew();
        } else if (view == itemOne) {
            showDeleteConfirm(1);
        } else if (view == itemTwo) {
            showDeleteConfirm(2);
        }
    }

    /**
     * pos 1 maps to Chorus1 and pos 2 to Chorus2; pos also numbers the prompt.
     */
    private void showDeleteConfirm(final int pos) {
        ContentConfirmDialog deleteConfirmDialog = new ContentConfirmDialog(getContext(), new ContentConfirmDialog.IDialogCallback() {
            @Override
            public final void onCancel() {
            }

            @Override
            public final void onConfirm() {
                if (pos == 1) {
                    AudioTrackDataManager.getInstance().removeTrack(AudioTrackDataManager.TrackType.Chorus1);
                } else if (pos == 2) {
                    AudioTrackDataManager.getInstance().removeTrack(AudioTrackDataManager.TrackType.Chorus2);
                }
                // Dismissed before onTrackChanged, so the listener runs once the track is removed
                // and the sheet is closing.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onTrackChanged();
                }
            }
        });
        deleteConfirmDialog.show();
        // For example, pos 2 gives "确认删除和声2吗".
        deleteConfirmDialog.setContentText("确认删除和声" + pos + "吗");
    }

    public interface OnItemClickListener {
        void onClickAddNew();

        void onTrackChanged();
    }

}
