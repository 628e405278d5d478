package com.elrinix.chang.features.solo.playback;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.BaseFragment;
import com.elrinix.chang.base.image.ImageLoadBuilder;
import com.elrinix.chang.features.solo.accompaniment.label.ChordRecordInfo;
import com.elrinix.chang.features.solo.playback.model.PlayBackSongInfo;
import com.elrinix.chang.features.solo.playback.presenter.PlaybackPresenter;
import com.elrinix.xlib.json.JsonUtil;

/**
 * The chord replay: replays the sung song and offers going back, the beat replay (only when the song's beat
 * record has two entries or more) and singing the song.
 */
public class PlaybackChordFragment extends BaseFragment implements View.OnClickListener, PlaybackPresenter.PlaybackView {

    public interface PlaybackActionListener {
        void onChordBackClick();

        void onPlaybackBeatClick();

        void onChordGoPlayChordPage();
    }

    private PlaybackActionListener mListener;
    private PlaybackPresenter mPresenter;
    private TextView mPlayView;

    public static PlaybackChordFragment newInstance(PlayBackSongInfo songInfo) {
        PlaybackChordFragment fragment = new PlaybackChordFragment();
        Bundle args = new Bundle();
        args.putSerializable("song_info", songInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPlaybackActionListener(PlaybackActionListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playback_chord, container, false);
        PlayBackSongInfo songInfo = (PlayBackSongInfo) getArguments().getSerializable("song_info");
        ((TextView) view.findViewById(R.id.song_name)).setText(songInfo.songName);
        ((TextView) view.findViewById(R.id.nickname)).setText(songInfo.nickname);
        Drawable avatar = ContextCompat.getDrawable(inflater.getContext(), R.drawable.avatar_default);
        ImageLoadBuilder.load(songInfo.avatarUrl).placeholder(avatar).error(avatar).circleCrop()
                .into(view.findViewById(R.id.avatar), null);
        view.findViewById(R.id.beat_replay).setVisibility(hasBeatReplay(songInfo) ? View.VISIBLE : View.GONE);
        for (int id : new int[]{R.id.back, R.id.play, R.id.beat_replay, R.id.sing}) {
            view.findViewById(id).setOnClickListener(this);
        }
        mPlayView = view.findViewById(R.id.play);
        mPresenter = new PlaybackPresenter(this);
        mPresenter.load(inflater.getContext(), songInfo.audioUrl);
        return view;
    }

    /** As the activity counts it for its tracking: a beat record of one entry counts as none. */
    private static boolean hasBeatReplay(PlayBackSongInfo songInfo) {
        ChordRecordInfo record = TextUtils.isEmpty(songInfo.beat) ? null
                : JsonUtil.parseObject(songInfo.beat, ChordRecordInfo.class);
        return record != null && record.recordData != null && record.recordData.size() > 1;
    }

    @Override
    public void onPlayStateChanged(boolean ready, boolean playing) {
        mPlayView.setEnabled(ready);
        mPlayView.setText(playing ? R.string.playback_pause : R.string.playback_play);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                mListener.onChordBackClick();
                break;
            case R.id.play:
                mPresenter.togglePlay();
                break;
            case R.id.beat_replay:
                mListener.onPlaybackBeatClick();
                break;
            case R.id.sing:
                mListener.onChordGoPlayChordPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.release();
    }
}
