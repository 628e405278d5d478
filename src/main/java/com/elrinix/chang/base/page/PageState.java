package com.elrinix.chang.base.page;

/**
 * Navigation state shared between screens: a page asked for while the home screen was away, dropped once the home
 * screen is back.
 */
public class PageState {

    private static final PageState sInstance = new PageState();

    public Object pendingPage;

    public static PageState getInstance() {
        return sInstance;
    }
}
