package com.elrinix.chang.base.toast;

import android.os.Looper;
import android.widget.Toast;

import com.elrinix.chang.base.AppContextHolder;
import com.uc.common.util.thread.TaskScheduler;

public class ToastUtil {

    public static void show(final String text) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // Server callbacks call this off the main thread, where no toast can be made.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            TaskScheduler.post(2, toast);
        }
    }
}
