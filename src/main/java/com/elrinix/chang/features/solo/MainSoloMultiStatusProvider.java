/*
 * Builds the state views for a MultiStateLayout in the solo panel. For every state except content
 * it inflates one layout and fills in the tip text, a spinner and two buttons. The song-sheet
 * picker shows only on empty, and only when the constructor asked for it; retry shows on every
 * state except loading. Taps report the state ordinal and the button's ViewIDType ordinal to
 * clickListener. clickListener is read at tap time, so it may be set after the views are created.
 */
package com.elrinix.chang.features.solo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrinix.chang.R;
import com.elrinix.chang.base.widgets.status.MultiState;
import com.elrinix.chang.base.widgets.status.MultiStateLayout;

/**
 * The solo panel's states other than its cards: empty (with the song-sheet picker and retry), network error
 * and error (with retry), and loading. Button taps go to clickListener with the state and the button's
 * {@link ViewIDType} ordinal.
 */
public class MainSoloMultiStatusProvider implements MultiStateLayout.StateViewFactory {

    public interface ClickListener {
        void onButtonClick(int multiState, int viewId);
    }

    public enum ViewIDType {
        VIEW_SONG_PICKER, VIEW_RETRY
    }

    public ClickListener clickListener;
    private final boolean mShowSongPicker;

    /** showSongPicker: the empty state offers the song-sheet picker. */
    public MainSoloMultiStatusProvider(boolean showSongPicker) {
        mShowSongPicker = showSongPicker;
    }

    @Override
    public View createStateView(Context context, MultiStateLayout parent, final int state) {
        // The content state gets no view from this factory.
        if (state == MultiState.CONTENT.ordinal()) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.solo_panel_state_view, parent, false);
        // Loading's text is the default, so any state not matched below, loading included, shows
        // the loading tip.
        int tips = R.string.solo_state_loading;
        if (state == MultiState.EMPTY.ordinal()) {
            tips = R.string.solo_state_empty;
        } else if (state == MultiState.NET_ERROR.ordinal()) {
            tips = R.string.solo_state_net_error;
        } else if (state == MultiState.ERROR.ordinal()) {
            tips = R.string.solo_state_error;
        }
        ((TextView) view.findViewById(R.id.solo_state_tips)).setText(tips);
        // The spinner shows only for loading; every other state shows a static tip.
        boolean loading = state == MultiState.LOADING.ordinal();
        view.findViewById(R.id.solo_state_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
        // e.g. EMPTY with showSongPicker shows both buttons, EMPTY without it shows only retry,
        // and NET_ERROR also shows only retry.
        bindButton(view.findViewById(R.id.solo_state_song_picker), state, ViewIDType.VIEW_SONG_PICKER,
                mShowSongPicker && state == MultiState.EMPTY.ordinal());
        bindButton(view.findViewById(R.id.solo_state_retry), state, ViewIDType.VIEW_RETRY, !loading);
        return view;
    }

    /**
     * The listener is attached even to hidden buttons; the captured state and type are fixed for
     * each inflated view.
     */
    private void bindButton(View button, final int state, final ViewIDType type, boolean shown) {
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each tap, so a tap before clickListener is assigned does nothing.
                if (clickListener != null) {
                    clickListener.onButtonClick(state, type.ordinal());
                }
            }
        });
    }
}
