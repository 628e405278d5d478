package com.elrinix.chang;

import android.app.Application;

import com.elrinix.chang.base.AppContextHolder;
import com.uc.aerie.loader.stable.AerieApplication;

/**
 * The app's own application class, created by name by {@link ChangAerieApplication}.
 */
public class ChangApplication implements AerieApplication.ApplicationLike {

    private final Application mApplication;

    public ChangApplication(Application application) {
        mApplication = application;
    }

    @Override
    public void onCreate() {
        AppContextHolder.init(mApplication);
    }
}
