/*
 * Receives a start call and then a finish call with a success flag for each decoded data id.
 */
package com.elrinix.triton.data;

public interface OnDataLoadListener {
    void onStart(int dataId);

    void onFinish(int dataId, boolean ok);
}
