/*
 * Builds a card result's state views for a MultiStateLayout: state 1 inflates the combo layout
 * without attaching it to the parent and wraps it in a SoloResultScoreComboStateView.
 */
package com.elrinix.chang.features.solo.card.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.elrinix.chang.R;
import com.elrinix.chang.base.widgets.status.MultiStateLayout;
import com.elrinix.chang.features.solo.accompaniment.result.stateview.SoloResultScoreComboStateView;

/**
 * The state views of a card's result: state 1 is the combo.
 */
public class SoloResultStateFactory implements MultiStateLayout.StateViewFactory {

    @Override
    public View createStateView(Context context, MultiStateLayout parent, int state) {
        if (state == 1) {
            return new SoloResultScoreComboStateView(LayoutInflater.from(context).inflate(R.layout.solo_result_combo_state, parent, false));
        }
        // Every other state gets null.
        return null;
    }
}
