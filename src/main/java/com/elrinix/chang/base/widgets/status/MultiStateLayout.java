package com.elrinix.chang.base.widgets.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one view per state: the content view set for {@link MultiState#CONTENT}, or the view the factory
 * creates for any other state (created once, then kept). The others are hidden.
 */
public class MultiStateLayout extends FrameLayout {

    public interface StateViewFactory {
        /** The view for the state, or null when the state has none. */
        View createStateView(Context context, MultiStateLayout parent, int state);
    }

    public interface OnStateListener {
        void onShowState(int state);
    }

    private final Map<Integer, View> mStateViewMap = new HashMap<>();
    private StateViewFactory mFactory;
    private OnStateListener mOnStateListener;
    private View mCurStatView;

    public MultiStateLayout(Context context) {
        super(context);
    }

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(StateViewFactory factory) {
        mFactory = factory;
    }

    public void setContentView(View view) {
        if (view.getParent() == null) {
            addView(view);
        }
        mStateViewMap.put(MultiState.CONTENT.ordinal(), view);
    }

    public void setOnStateListener(OnStateListener listener) {
        mOnStateListener = listener;
    }

    public void showState(int state) {
        View view = mStateViewMap.get(state);
        if (view == null && mFactory != null) {
            view = mFactory.createStateView(getContext(), this, state);
            if (view != null) {
                if (view.getParent() == null) {
                    addView(view);
                }
                mStateViewMap.put(state, view);
            }
        }
        for (View v : mStateViewMap.values()) {
            v.setVisibility(v == view ? VISIBLE : GONE);
        }
        mCurStatView = view;
        if (mOnStateListener != null) {
            mOnStateListener.onShowState(state);
        }
    }

    public View getCurStatView() {
        return mCurStatView;
    }

    public Map<Integer, View> getStateViewMap() {
        return mStateViewMap;
    }
}
