/*
 * Static bridge between app code and a native service that works through the unet manager. init
 * runs once, keeps the UnetManagerImpl and hands its native address to nativeInit, and later calls
 * pass to native methods under the class lock. Native calls back into onVidFetch,
 * onUpaasStateChange and onLog, which store the vid and post tasks to the manager's executor.
 * runOnManagerExecutor dereferences manager, so init must run first.
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.UnetManager;
import com.alibaba.mbg.upaas.RmbMessageCallback;
import com.alibaba.mbg.upaas.SecurityGuardWrapper;
import com.alibaba.mbg.upaas.UpaasManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.JNINamespace;

@JNINamespace
public final class UpaasManagerInternal {
  /**
   * Set under the class lock, but the native callbacks read it without the lock.
   */
  static UpaasManager.Callback callback;
  private static UpaasManager.Logger logger;

  /**
   * Once true, later init calls return at once, even with different arguments.
   */
  private static boolean initialized;
  /**
   * Starts empty until native reports a value through onVidFetch.
   */
  private static String vid = "";
  private static UnetManagerImpl manager;

  public static void init(UnetManager unetManager, String appName, String appSecret,
      String channelId, SecurityGuardWrapper securityGuardWrapper) {
    synchronized (UpaasManagerInternal.class) {
      if (initialized) {
        return;
      }

      initialized = true;
      // The cast throws ClassCastException for any other UnetManager implementation, and it runs
      // after initialized is already true.
      manager = (UnetManagerImpl) unetManager;
      // The wrapper is wrapped in a bridge object before it crosses to native.
      nativeInit(unetManager.getNativePointer(), appName, appSecret,
          channelId, new SecurityGuardWrapperBridge(securityGuardWrapper));
    }
  }

  public static void setCallback(UpaasManager.Callback upaasCallback) {
    synchronized (UpaasManagerInternal.class) {
      callback = upaasCallback;
      // The callback is stored before native is notified, so it is already set by the time native
      // is told.
      nativeSetCallback();
    }
  }

  public static void setExData(Map<String, String> exData) {
    // Flattened as key, value, key, value, ...
    ArrayList<String> data = new ArrayList<>(exData.size() * 2);
    for (Map.Entry<String, String> entry : exData.entrySet()) {
      data.add(entry.getKey());
      data.add(entry.getValue());
    }

    String[] result = data.toArray(new String[0]);

    // The array is built outside the lock, and only the native call is serialized.
    synchronized (UpaasManagerInternal.class) {
      nativeSetExData(result);
    }
  }

  public static String getVid() {
    synchronized (UpaasManagerInternal.class) {
      return vid;
    }
  }

  public static void runOnManagerExecutor(Runnable task) {
    // If the executor rejects the task, the task is dropped with no error reported.
    try {
      manager.getExecutor().execute(task);
    } catch (RejectedExecutionException ignore) {
    }
  }

  public static void setRmbCallback(RmbMessageCallback rmbCallback) {
    synchronized (UpaasManagerInternal.class) {
      nativeSetRmbCallback(new RmbMessageCallbackBridge(rmbCallback));
    }
  }

  public static void sendRmbReceipt(String receipt) {
    synchronized (UpaasManagerInternal.class) {
      nativeSendRmbReceipt(receipt);
    }
  }

  public static void sendRequestViaUpaas(String service, String action, String data) {
    synchronized (UpaasManagerInternal.class) {
      nativeSendRequestViaUpaas(service, action, data);
    }
  }

  public static String getUpaasState() {
    synchronized (UpaasManagerInternal.class) {
      return nativeGetUpaasState();
    }
  }

  @CalledByNative
  private static void onVidFetch(String vid) {
    synchronized (UpaasManagerInternal.class) {
      // Only the store is locked; the callback and logger checks after it read the fields without
      // the lock.
      UpaasManagerInternal.vid = vid;
    }
    if (callback != null) {
      // The callback work runs on the manager's executor rather than on the native thread that
      // called in.
      runOnManagerExecutor(new VidFetchTask());
    }
    if (logger != null) {
      logger.onVidFetched();
    }
  }

  @CalledByNative
  private static void onUpaasStateChange(int state) {
    if (callback != null) {
      // The task carries the native state code to the callback thread.
      runOnManagerExecutor(new StateChangeTask(state));
    }
  }

  @CalledByNative
  private static void onLog(String logStr) {
    if (logger != null) {
      logger.onLog(logStr);
    }
  }

  private static native void nativeInit(long unetManagerPtr, String appName, String appSecret,
      String channelId, SecurityGuardWrapper securityGuardWrapper);

  private static native void nativeSetExData(String[] data);

  private static native void nativeSetBackgroudHeartbeatTimeoutInSecond(int timeoutInSecond);

  private static native void nativeSendRmbReceipt(String receipt);

  private static native void nativeSendRequestViaUpaas(String service, String action, String data);

  private static native String nativeGetUpaasState();

  private static native void nativeSetCallback();

  private static native void nativeSetRmbCallback(RmbMessageCallback callback);

  private static native void nativeTryUpaasHeartbeat();
}
