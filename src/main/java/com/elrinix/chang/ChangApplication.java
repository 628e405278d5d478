/*
 * Runs the app's start-up in onCreate. It first records the Application in AppContextHolder. It
 * then fills the shared WsgEncodeManager singleton with versions and a key read through
 * AppSettings, plus the encryption and signature components from SecurityGuardManager. AppSettings
 * reads its file through AppContextHolder's context, so the two steps must stay in this order.
 */
package com.elrinix.chang;

import android.app.Application;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.AppSettings;
import com.elrinix.xlib.encode.WsgConfig;
import com.elrinix.xlib.encode.WsgEncodeManager;
import com.uc.aerie.loader.stable.AerieApplication;

/**
 * The app's own application class, created by name by {@link ChangAerieApplication}: sets up what the app needs
 * at start.
 */
public class ChangApplication implements AerieApplication.ApplicationLike {

    private final Application mApplication;

    public ChangApplication(Application application) {
        mApplication = application;
    }

    @Override
    public void onCreate() {
        AppContextHolder.init(mApplication);
        initWsg();
    }

    private void initWsg() {
        WsgEncodeManager wsg = WsgEncodeManager.getInstance();
        WsgConfig config = new WsgConfig();
        config.internalVersion = AppSettings.get("wsg_internal_version");
        config.externalVersion = AppSettings.get("wsg_external_version");
        config.secretKey = AppSettings.get("wsg_secret_key");
        wsg.config = config;
        SecurityGuardManager guard = SecurityGuardManager.getInstance(mApplication);
        wsg.staticEncryptComponent = guard.getStaticDataEncryptComp();
        wsg.signatureComponent = guard.getSecureSignatureComp();
        wsg.initSuccess = true;
        wsg.initDone = true;
        // Both flags are set before the notify, so threads woken from initLock find the manager
        // already marked as initialised.
        synchronized (wsg.initLock) {
            wsg.initLock.notifyAll();
        }
    }
}
