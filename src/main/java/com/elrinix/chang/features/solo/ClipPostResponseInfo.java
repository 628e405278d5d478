/*
 * Clip post response holding a status, message and data string, plus a Data part with a UGC status
 * and medal list.
 */
package com.elrinix.chang.features.solo;

import android.support.annotation.Keep;

import com.elrinix.chang.base.login.base.IQueryCallBack;

import java.util.List;

@Keep
public class ClipPostResponseInfo {
    public String data;
    public long status;
    public String message;
    public Data decodeData;

    @Keep
    public static class Data {
        public int ugcStatus;
        public List<IQueryCallBack.Medal> medals;
    }
}
