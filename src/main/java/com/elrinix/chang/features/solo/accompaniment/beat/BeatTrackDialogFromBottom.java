/*
 * Bottom sheet listing up to two beat tracks as delete rows, plus an add row. On creation it reads
 * the beat track count from AudioTrackDataManager to decide whether the second row shows or adding
 * is disabled. It labels the rows from BeatTrackManager items. Deleting goes through a
 * confirmation dialog; on confirm the matching track, its recorded data and its beat entry are
 * removed, the sheet closes and the listener's onTrackChanged fires.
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
import com.elrinix.chang.features.solo.accompaniment.record.RecordManager;

import java.util.List;

public final class BeatTrackDialogFromBottom extends DialogFromBottom implements View.OnClickListener {
    private LinearLayout container;
    private TextView itemOne;
    private View divider;
    private TextView itemTwo;
    private TextView addNew;

    /**
     * Set by the caller; while it is null, add and track-change events are dropped.
     */
    public OnItemClickListener itemClickListener;

    public BeatTrackDialogFromBottom(@NonNull Context context) {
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
        addNew.setOnClickListener(this);
        itemOne.setOnClickListener(this);
        itemTwo.setOnClickListener(this);

        // With fewer than two tracks only the first delete row shows. With two or more, the add
        // row is dimmed to 60% alpha and disabled, which caps beat tracks at two. The check runs
        // once per creation.
        if (AudioTrackDataManager.getInstance().getBeatTrackCount() < 2) {
            divider.setVisibility(View.GONE);
            itemTwo.setVisibility(View.GONE);
        } else {
            addNew.setAlpha(0.6f);
            addNew.setEnabled(false);

        }

        List<BeatTrackManager.Beat> beatList = BeatTrackManager.getInstance().items;
        if (beatList != null) {
            for (int i = 0; i < beatList.size(); i++) {
                // Only the first two beats get labels; any further items are skipped.
                if (i < 2) {
                    // Rows are numbered from 1, e.g. i = 1 gives "删除鼓点2【name】".
                    String label = "删除鼓点" + String.format("%d【%s】", i + 1, beatList.get(i).name);
                    if (i == 0) {
                        itemOne.setText(label);
                    } else {
                        itemTwo.setText(label);
                    }
                }
            }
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
     * type 1 targets the first row, track Beat and record index 0; type 2 targets the second row,
     * Beat2 and index 1.
     */
    private void showDeleteConfirm(final int type) {
        ContentConfirmDialog deleteConfirmDialog = new ContentConfirmDialog(getContext(), new ContentConfirmDialog.IDialogCallback() {
            @Override
            public final void onCancel() {
            }

            @Override
            public final void onConfirm() {
                // Removes the track first, then its record and beat entry, and dismisses before
                // onTrackChanged so the listener sees the updated state.
                if (type == 1) {
                    AudioTrackDataManager.getInstance().removeTrack(AudioTrackDataManager.TrackType.Beat);
                    removeBeatRecord(0);
                } else if (type == 2) {
                    AudioTrackDataManager.getInstance().removeTrack(AudioTrackDataManager.TrackType.Beat2);
                    removeBeatRecord(1);
                }
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onTrackChanged();
                }
            }
        });
        deleteConfirmDialog.show();
        // The prompt wraps the tapped row's label as 确认 + label + 吗？.
        if (type == 1) {
            deleteConfirmDialog.setContentText("确认" + itemOne.getText() + "吗？");
        } else {
            deleteConfirmDialog.setContentText("确认" + itemTwo.getText() + "吗？");
        }
    }

    // Drops the recorded data and the beat entry at the given index
    static void removeBeatRecord(int index) {
        // When the record holds one or no entries, the whole record is cleared whatever the index.
        // For example, one entry with index 1 sets it to null, while two entries with index 1
        // remove only the second.
        RecordManager recordManager = RecordManager.getInstance();
        if (recordManager.currentRecord != null) {
            if (recordManager.currentRecord.recordData.size() <= 1) {
                recordManager.currentRecord = null;
            } else if (recordManager.currentRecord.recordData.size() > index) {
                recordManager.currentRecord.recordData.remove(index);
            }
        }
        BeatTrackManager beatTrackManager = BeatTrackManager.getInstance();
        // An out-of-range index leaves the beat list untouched.
        if (index < beatTrackManager.items.size()) {
            beatTrackManager.items.remove(index);
        }
    }

    public interface OnItemClickListener {
        void onClickAddNew();

        void onTrackChanged();
    }
}
