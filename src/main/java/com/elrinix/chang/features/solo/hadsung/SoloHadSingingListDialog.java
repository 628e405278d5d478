/*
 * A dialog fragment listing who sang a song. newInstance packs the segment id, the current
 * singer's user id, the song, the song sheet and a source into its arguments; onCreateView titles
 * the dialog with the song's name and asks the server for the segment's singers. The answer is
 * drawn by show through TaskScheduler, appending one line per singer to the root layout. The
 * listener set by setOnDismissListener hears each dismissal.
 */
package com.elrinix.chang.features.solo.hadsung;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.R;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.features.solo.LeadingSingerInfo;
import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.songsheet.SongSheetEntity;
import com.elrinix.xlib.json.JsonUtil;
import com.uc.common.util.thread.TaskScheduler;

import java.util.List;

/**
 * The list of users who sang a song (segmentId), asked of the server; the singer whose take the card plays
 * (currentSinger) is marked.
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
        // Shows the dialog in the activity's support fragment manager under the given tag.
        show(activity.getSupportFragmentManager(), tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is a LinearLayout because singer rows are appended straight to it, after its
        // inflated children.
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_had_sung_list, container, false);
        SongInfo song = (SongInfo) getArguments().getSerializable("songInfo");
        ((TextView) view.findViewById(R.id.had_sung_title)).setText(getString(R.string.solo_had_sung_title, song.getName()));
        ApiCall.post(ApiPath.SONG_SINGERS, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                // Any status but 200000 passes null, which show tells apart from an empty list:
                // null brings the error tip, an empty list the empty tip.
                show(view, status == 200000 ? JsonUtil.parseArray(data.getString("list"), LeadingSingerInfo.class) : null);
            }
        }, "segmentId", getArguments().getString("segmentId"));
        return view;
    }

    private void show(final LinearLayout view, final List<LeadingSingerInfo> singers) {
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                // The answer can come after the dialog is gone; a fragment no longer added draws
                // nothing.
                if (!isAdded()) {
                    return;
                }
                TextView tips = (TextView) view.findViewById(R.id.had_sung_tips);
                // The tip's text is chosen first and shown only for null or an empty list; a
                // non-empty list hides it.
                tips.setText(singers == null ? R.string.solo_state_error : R.string.solo_leader_empty);
                tips.setVisibility(singers == null || singers.isEmpty() ? View.VISIBLE : View.GONE);
                String current = getArguments().getString("currentSinger");
                // The null check sits in the loop condition, so a failed answer adds no rows.
                for (int i = 0; singers != null && i < singers.size(); i++) {
                    TextView item = new TextView(view.getContext());
                    String name = singers.get(i).nickname;
                    // Matched by user id against currentSinger; the matching row uses the marked
                    // string around the name, and a null current singer marks no one.
                    item.setText(singers.get(i).userId.equals(current) ? getString(R.string.solo_had_sung_current, name) : name);
                    view.addView(item);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal runs first, then the listener, when one is set.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
    }
}
