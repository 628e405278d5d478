/*
 * Batches runtime permission requests through one shared instance. request moves the queue into
 * the asked list and prompts only for permissions not yet granted. answer reports every asked
 * request in the order queued, then empties the asked list. Without the activity forwarding its
 * result, a batch that needed a prompt is never answered.
 */
package com.elrinix.xlib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.elrinix.xlib.permission.check.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. Requests are queued with {@link #addRequest} and asked together by
 * {@link #request}; each callback hears its permission's answer, with done set on the last one. The activity
 * hands the system's answer back through {@link #onRequestPermissionsResult}.
 */
public class PermissionManager {

    public interface IPermRequestCallBack {
        void onRequestDone(String permission, boolean granted, boolean done);
    }

    public static class PermissionRequest {
        final String permission;
        final IPermRequestCallBack callBack;

        public PermissionRequest(String permission, IPermRequestCallBack callBack) {
            this.permission = permission;
            this.callBack = callBack;
        }
    }

    /**
     * Only results carrying this code are handled, so other permission prompts in the same
     * activity pass through.
     */
    private static final int REQUEST_CODE = 0x7e01;
    private static final PermissionManager sInstance = new PermissionManager();

    private final List<PermissionRequest> mQueued = new ArrayList<>();
    private final List<PermissionRequest> mAsked = new ArrayList<>();

    public static PermissionManager getInstance() {
        return sInstance;
    }

    public void addRequest(PermissionRequest request) {
        mQueued.add(request);
    }

    /**
     * The queue is emptied here, so requests added while a prompt is open go to the next batch. A
     * second call before the answer replaces the asked list.
     */
    public void request(Activity activity) {
        mAsked.clear();
        mAsked.addAll(mQueued);
        mQueued.clear();
        List<String> missing = new ArrayList<>();
        for (PermissionRequest request : mAsked) {
            if (!PermissionChecker.check(activity, request.permission)) {
                missing.add(request.permission);
            }
        }
        if (missing.isEmpty()) {
            // When everything is already granted, no prompt appears and every callback runs at
            // once with granted true.
            answer(new String[0], new int[0]);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            answer(permissions, grantResults);
        }
    }

    /** Permissions not in the answer were granted before the request. */
    private void answer(String[] permissions, int[] grantResults) {
        // Copied and cleared first, so a callback that starts a new batch does not disturb this
        // loop. Example: camera and microphone are asked, and the answer lists only microphone,
        // denied. Camera is reported granted and microphone not, with done true on the microphone
        // request.
        List<PermissionRequest> asked = new ArrayList<>(mAsked);
        mAsked.clear();
        for (int i = 0; i < asked.size(); i++) {
            PermissionRequest request = asked.get(i);
            boolean granted = true;
            for (int j = 0; j < permissions.length; j++) {
                if (permissions[j].equals(request.permission)) {
                    granted = grantResults[j] == PackageManager.PERMISSION_GRANTED;
                }
            }
            request.callBack.onRequestDone(request.permission, granted, i == asked.size() - 1);
        }
    }
}
