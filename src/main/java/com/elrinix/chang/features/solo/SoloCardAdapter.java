package com.elrinix.chang.features.solo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elrinix.chang.room.scene.proto.extra.SongInfo;
import com.elrinix.chang.songsheet.SongSheetEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The song cards of the current song sheet, one {@link SoloCardItemView} per song.
 */
public class SoloCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum BizType {
        SOLO
    }

    public ISoloUiEventHandler uiHandler;
    public Activity activity;
    public SongSheetEntity songSheet;

    private final Context mContext;
    private final List<SongInfo> mSongs = new ArrayList<>();

    /** bizType: the game the cards belong to (only the solo game has cards here). */
    public SoloCardAdapter(Context context, BizType bizType) {
        mContext = context;
    }

    public void setSongSheet(SongSheetEntity songSheet) {
        this.songSheet = songSheet;
    }

    /** Replaces the cards with the songs when isRefresh, else appends them. */
    public void updateCards(List<SongInfo> songs, boolean isRefresh) {
        if (isRefresh) {
            mSongs.clear();
        }
        mSongs.addAll(songs);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SoloCardItemView itemView = new SoloCardItemView(mContext);
        itemView.uiHandler = uiHandler;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SoloCardItemView) holder.itemView).bindData(mSongs.get(position), songSheet);
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }
}
