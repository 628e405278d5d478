/*
 * Java side of a native networking manager: it keeps the native manager's address in nativeManager
 * and passes settings, host cache lookups, preconnections, pre-resolved DNS entries and linkups to
 * native methods along with that address. Every forwarding method first calls
 * requireNativePointer, so each one throws IllegalStateException while nativeManager is 0. The
 * lock guards nativeManager, the executor and the bridge's proxy delegate. UpaasManagerInternal
 * uses the executor to run its callback tasks off the native calling thread.
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.IProxyDelegate;
import com.alibaba.mbg.unet.Request;
import com.alibaba.mbg.unet.UnetManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unet.org.chromium.base.annotations.JNINamespace;
import unet.org.chromium.base.annotations.NativeClassQualifiedName;

@JNINamespace
public class UnetManagerImpl implements UnetManager {

  /**
   * Bit mask holding exactly two feature bits, 0x200000 and 0x400000, which isFeaturesSupported
   * checks requests against.
   */
  private static final long VALID_FEATURES = 0x600000L;

  /**
   * Monitor shared by the synchronized blocks below; getNativePointer reads nativeManager without
   * taking it.
   */
  final Object lock = new Object();

  /**
   * Address of the native manager object; 0 means none, and requireNativePointer throws while it
   * holds that value.
   */
  long nativeManager = 0;

  /**
   * Holds the delegate stored by setProxyInfoDelegate, and its type matches the bridge parameter
   * of nativeInitManagerOnMainThread.
   */
  SdkNetworkDelegateBridge networkDelegateBridge = new SdkNetworkDelegateBridge();


  /**
   * Cached pool: it reuses idle threads and creates new ones as needed, so tasks submitted through
   * getExecutor never wait in a queue.
   */
  private Executor executor = Executors.newCachedThreadPool();

  @Override
  public Request createRequest(String url) {
    synchronized (lock) {
      // Each request keeps a reference to this manager.
      return new RequestImpl(url, this);
    }
  }

  public final Executor getExecutor() {
    synchronized (lock) {
      return executor;
    }
  }

  /**
   * Gate for every native call: it returns the address only when it is nonzero, and checks and
   * reads it under the lock so the value is read in one step.
   */
  public final long requireNativePointer() {
    synchronized (lock) {
      if (nativeManager != 0) {
        return nativeManager;
      }

      throw new IllegalStateException("Manager is shut down or not init.");
    }
  }

  @Override
  public void setProxyInfoDelegate(IProxyDelegate delegate) {
    synchronized (lock) {
      networkDelegateBridge.proxyDelegate = delegate;
    }
  }

  @Override
  public IProxyDelegate getProxyDelegate() {
    synchronized (lock) {
      return networkDelegateBridge.proxyDelegate;
    }
  }

  @Override
  public void setStringValueSetting(String key, String value) {
    // Key and value go to native unchanged; this throws before any native call if the manager has
    // no address.
    nativeSetStringValueSetting(requireNativePointer(), key, value);
  }

  @Override
  public void setIntValueSetting(String key, int value) {
    nativeSetIntValueSetting(requireNativePointer(), key, value);
  }

  @Override
  public void notifyActivityPauseOrDestroy() {
    nativeNotifyNetCacheBeforePauseOrDestroy(requireNativePointer());
  }

  @Override
  public void notifyForegoundChange() {
    nativeNotifyForegoundChange(requireNativePointer());
  }

  @Override
  public void setUserAgent(String userAgent) {
  }

  @Override
  public String[] getHostCacheFromHttpDns(String hostname) {
    // Native side returns a comma-separated list
    String result = nativeGetHostCacheFromHttpDns(requireNativePointer(), hostname);
    // A null or empty result gives null rather than an empty array; "a,b" gives ["a","b"], and
    // "a,b," also gives ["a","b"] because split drops trailing empty strings.
    if (result != null && result.length() > 0) {
      return result.split(",");
    }

    return null;
  }

  /**
   * True only when every bit of features is in VALID_FEATURES. For example, 0x200000 is true,
   * 0x200001 is false, and 0 is always true.
   */
  @Override
  public boolean isFeaturesSupported(long features) {
    return (VALID_FEATURES & features) == features;
  }

  @Override
  public void addPreconnection(String host, int port) {
    nativeAddPreconnection(requireNativePointer(), host, port);
  }

  @Override
  public void addPreResolveDns(String host, String ip, int ttl) {
    nativeAddPreResolveDns(requireNativePointer(), host, ip, ttl);
  }

  @Override
  public void addLinkup(String from, String to, int desiredCount, String protocol, int proxy,
      String profile) {
    nativeAddLinkup(requireNativePointer(), from, to, desiredCount, protocol, proxy, profile);
  }

  @Override
  public void clearLinkup(String from) {
    nativeClearLinkup(requireNativePointer(), from);
  }

  @Override
  public void clearAllLinkup() {
    nativeClearAllLinkup(requireNativePointer());
  }

  @Override
  public long getNativePointer() {
    // Skips the lock and the zero check, so it returns 0 instead of throwing;
    // UpaasManagerInternal.init passes this value to native as it is.
    return nativeManager;
  }

  /**
   * The instance native methods take the manager address as their first argument, and the public
   * wrappers pass the value from requireNativePointer.
   */
  @NativeClassQualifiedName
  final native void nativeInitManagerOnMainThread(long nativeManager,
      SdkNetworkDelegateBridge sdkNetworkDelegateBridge, int maxHttpCacheSize);

  @NativeClassQualifiedName
  private native String nativeGetHostCacheFromHttpDns(long nativeManager, String host);

  @NativeClassQualifiedName
  private native void nativeNotifyForegoundChange(long nativeManager);

  @NativeClassQualifiedName
  private native void nativeNotifyNetCacheBeforePauseOrDestroy(long nativeManager);

  @NativeClassQualifiedName
  private native void nativeSetIntValueSetting(long nativeManager, String key, int value);

  @NativeClassQualifiedName
  private native void nativeSetStringValueSetting(long nativeManager, String key, String value);

  /**
   * Static, so it needs neither an instance nor an existing address and returns a native address
   * as a long.
   */
  @NativeClassQualifiedName
  static native long nativeCreateSdkManager();

  @NativeClassQualifiedName
  private native void nativeClearAllLinkup(long nativePointer);

  @NativeClassQualifiedName
  private native void nativeClearLinkup(long nativePointer, String url);

  @NativeClassQualifiedName
  private native void nativeAddPreconnection(long nativePointer, String host, int count);

  @NativeClassQualifiedName
  private native void nativeAddPreResolveDns(long nativePointer, String host, String ip, int ttl);

  @NativeClassQualifiedName
  private native void nativeAddLinkup(long nativePointer, String from, String to,
      int desiredCount, String protocol, int proxy, String profile);
}
