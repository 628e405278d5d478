/*
 * Application subclass whose only work is passing a class name and false to the AerieApplication
 * constructor.
 */
package com.elrinix.chang;

import com.uc.aerie.loader.stable.AerieApplication;

public class ChangAerieApplication extends AerieApplication {

    public ChangAerieApplication() {
        super("com.elrinix.chang.ChangApplication", false);
    }

}
