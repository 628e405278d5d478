package com.elrinix.chang.features.solo;

import com.elrinix.chang.base.BaseActivity;

/**
 * The base of the solo (singing) screens.
 */
public class SoloBaseActivity extends BaseActivity {
}
