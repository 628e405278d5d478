package com.elrinix.chang.features.solo.accompaniment.result.stateview;

import android.view.View;
import android.widget.FrameLayout;

import com.elrinix.chang.features.solo.ISoloUiEventHandler;
import com.elrinix.chang.features.solo.accompaniment.result.ISoloResultViewDelegate;

/**
 * A state of a result's panel: holds the state's inflated view, the result shown and who gets its events.
 */
public class BaseSoloResultStateView extends FrameLayout {

    protected ISoloResultViewDelegate.ResultInfo mResultInfo;
    protected ISoloUiEventHandler mUiHandler;

    public BaseSoloResultStateView(View view) {
        super(view.getContext());
        addView(view);
    }

    public void bindUiHandler(ISoloUiEventHandler uiHandler) {
        mUiHandler = uiHandler;
    }

    public void bindData(ISoloResultViewDelegate.ResultInfo resultInfo) {
        mResultInfo = resultInfo;
    }

    /** Forgets the result shown. */
    public void reset() {
        mResultInfo = null;
    }
}
