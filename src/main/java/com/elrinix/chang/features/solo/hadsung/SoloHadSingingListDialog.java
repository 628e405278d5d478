package com.elrinix.chang.features.solo.hadsung;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.songsheet.SongSheetEntity;

/**
 * The list of users who sang a song.
 */
public class SoloHadSingingListDialog extends DialogFragment {

    public interface OnHadSungDialogDismissListener {
        void onDismiss(SoloHadSingingListDialog dialog);
    }

    private OnHadSungDialogDismissListener mOnDismissListener;

    public static SoloHadSingingListDialog newInstance(String segmentId, String currentSinger, SongInfo songInfo,
                                                       SongSheetEntity songSheet, String from) {
        Bundle args = new Bundle();
        args.putString("segmentId", segmentId);
        args.putString("currentSinger", currentSinger);
        args.putSerializable("songInfo", songInfo);
        args.putSerializable("songSheet", songSheet);
        args.putString("from", from);
        SoloHadSingingListDialog dialog = new SoloHadSingingListDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDismissListener(OnHadSungDialogDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void show(FragmentActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
    }
}
