package com.elrinix.chang.features.solo.playback;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.BaseFragment;
import com.elrinix.chang.base.image.ImageLoadBuilder;
import com.elrinix.chang.features.solo.playback.model.PlayBackSongInfo;
import com.elrinix.chang.features.solo.playback.presenter.PlaybackPresenter;

/**
 * The beat replay: replays the sung song and offers going back to the chords (also on a back press), the
 * chord replay and singing the song.
 */
public class PlaybackBeatFragment extends BaseFragment implements View.OnClickListener, PlaybackPresenter.PlaybackView {

    public interface PlaybackActionListener {
        void onBeatBackClick();

        void onPlaybackChordClick();

        void onBeatGoPlayChordPage();
    }

    private PlaybackActionListener mListener;
    private PlaybackPresenter mPresenter;
    private TextView mPlayView;

    public static PlaybackBeatFragment newInstance(PlayBackSongInfo songInfo) {
        PlaybackBeatFragment fragment = new PlaybackBeatFragment();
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
        View view = inflater.inflate(R.layout.fragment_playback_beat, container, false);
        PlayBackSongInfo songInfo = (PlayBackSongInfo) getArguments().getSerializable("song_info");
        ((TextView) view.findViewById(R.id.song_name)).setText(songInfo.songName);
        ((TextView) view.findViewById(R.id.nickname)).setText(songInfo.nickname);
        Drawable avatar = ContextCompat.getDrawable(inflater.getContext(), R.drawable.avatar_default);
        ImageLoadBuilder.load(songInfo.avatarUrl).placeholder(avatar).error(avatar).circleCrop()
                .into(view.findViewById(R.id.avatar), null);
        for (int id : new int[]{R.id.back, R.id.play, R.id.chord_replay, R.id.sing}) {
            view.findViewById(id).setOnClickListener(this);
        }
        mPlayView = view.findViewById(R.id.play);
        mPresenter = new PlaybackPresenter(this);
        mPresenter.load(inflater.getContext(), songInfo.audioUrl);
        return view;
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
                mListener.onBeatBackClick();
                break;
            case R.id.play:
                mPresenter.togglePlay();
                break;
            case R.id.chord_replay:
                mListener.onPlaybackChordClick();
                break;
            case R.id.sing:
                mListener.onBeatGoPlayChordPage();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        mListener.onBeatBackClick();
        return true;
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
