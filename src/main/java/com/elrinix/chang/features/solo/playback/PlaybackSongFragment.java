/*
 * The shared base of the chord and beat replays. withSong puts the song in a subclass's arguments,
 * and the subclass names its layout; onCreateView fills in the song name, nickname and round
 * avatar, binds whichever buttons that layout has, lets the subclass adjust the view, then has a
 * PlaybackPresenter load the audio. The presenter reports back through onPlayStateChanged, is
 * paused in onPause and is released with the view.
 */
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
 * A replay of the sung song: shows the song and its singer, fetches the recording and plays and pauses it. The
 * other buttons of its layout (back, the other replay, sing) go to {@link #onButtonClick}.
 */
abstract class PlaybackSongFragment extends BaseFragment implements View.OnClickListener, PlaybackPresenter.PlaybackView {

    private PlaybackPresenter mPresenter;
    private TextView mPlayView;

    /**
     * Generic so each subclass's newInstance gets its own type back.
     */
    static <T extends PlaybackSongFragment> T withSong(T fragment, PlayBackSongInfo songInfo) {
        Bundle args = new Bundle();
        args.putSerializable("song_info", songInfo);
        fragment.setArguments(args);
        return fragment;
    }

    protected abstract int getLayoutId();

    protected abstract void onButtonClick(int id);

    /** The layout is shown with the song; a subclass may adjust it. */
    protected void onSongShown(View view, PlayBackSongInfo songInfo) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        PlayBackSongInfo songInfo = (PlayBackSongInfo) getArguments().getSerializable("song_info");
        ((TextView) view.findViewById(R.id.song_name)).setText(songInfo.songName);
        ((TextView) view.findViewById(R.id.nickname)).setText(songInfo.nickname);
        Drawable avatar = ContextCompat.getDrawable(inflater.getContext(), R.drawable.avatar_default);
        ImageLoadBuilder.load(songInfo.avatarUrl).placeholder(avatar).error(avatar).circleCrop()
                .into(view.findViewById(R.id.avatar), null);
        // Ids absent from a layout are skipped, so one list serves both layouts.
        for (int id : new int[]{R.id.back, R.id.play, R.id.beat_replay, R.id.chord_replay, R.id.sing}) {
            View button = view.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        onSongShown(view, songInfo);
        // Found before the presenter is made, since the presenter's onPlayStateChanged calls use
        // it.
        mPlayView = view.findViewById(R.id.play);
        mPresenter = new PlaybackPresenter(this);
        mPresenter.load(inflater.getContext(), songInfo.audioUrl);
        return view;
    }

    @Override
    public void onPlayStateChanged(boolean ready, boolean playing) {
        // Play can be tapped only once the presenter reports ready; the label reads pause while
        // playing and play otherwise.
        mPlayView.setEnabled(ready);
        mPlayView.setText(playing ? R.string.playback_pause : R.string.playback_play);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play) {
            mPresenter.togglePlay();
        } else {
            // Every other bound button goes to the subclass.
            onButtonClick(v.getId());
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
        // Released with the view, since each onCreateView makes a new presenter.
        mPresenter.release();
    }
}
