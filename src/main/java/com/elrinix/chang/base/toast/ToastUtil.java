package com.elrinix.chang.base.toast;

import android.widget.Toast;

import com.elrinix.chang.base.AppContextHolder;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
