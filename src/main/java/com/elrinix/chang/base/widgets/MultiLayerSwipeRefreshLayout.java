package com.elrinix.chang.base.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import com.elrinix.chang.base.R;

/**
 * Pull to refresh over one of three layers, the children with the ids common_layer_id_content,
 * common_layer_id_empty and common_layer_id_error (in one frame, as SwipeRefreshLayout pulls a single child):
 * the one switched to shows, the others are gone. A tap on the empty or error layer is reported.
 */
public class MultiLayerSwipeRefreshLayout extends SwipeRefreshLayout {

    public static final int LAYER_CONTENT = 0;
    public static final int LAYER_EMPTY = 1;
    public static final int LAYER_ERROR = 2;

    private static final int[] LAYER_IDS = {R.id.common_layer_id_content, R.id.common_layer_id_empty, R.id.common_layer_id_error};

    public interface OnLayerViewClickListener {
        void onLayerViewClick(int layerType);
    }

    public MultiLayerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void switchLayer(int layerType) {
        for (int layer = 0; layer < LAYER_IDS.length; layer++) {
            findViewById(LAYER_IDS[layer]).setVisibility(layer == layerType ? VISIBLE : GONE);
        }
    }

    public void setOnLayerClickListener(final OnLayerViewClickListener listener) {
        for (final int layer : new int[]{LAYER_EMPTY, LAYER_ERROR}) {
            findViewById(LAYER_IDS[layer]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLayerViewClick(layer);
                }
            });
        }
    }
}
