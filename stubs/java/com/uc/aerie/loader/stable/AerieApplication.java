/*
 * Stand-in for the Aerie loader's application base, an outside library that cannot be had. It creates the
 * application class named in its constructor and hands it the application and its lifecycle.
 */
package com.uc.aerie.loader.stable;

import android.app.Application;

public class AerieApplication extends Application {

    /** What the named application class implements: it is created with the Application and told of its start. */
    public interface ApplicationLike {
        void onCreate();
    }

    private final String mApplicationClassName;
    private ApplicationLike mApplicationLike;

    public AerieApplication(String applicationClassName, boolean loadVerify) {
        mApplicationClassName = applicationClassName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mApplicationLike = (ApplicationLike) Class.forName(mApplicationClassName)
                    .getConstructor(Application.class).newInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + mApplicationClassName, e);
        }
        mApplicationLike.onCreate();
    }
}
