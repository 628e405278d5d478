/*
 * Stand-in for the CMS SDK, an outside service that cannot be had: the configuration items in effect.
 */
package com.uc.sdk.cms;

import com.uc.sdk.cms.model.bean.CMSDataItemDetail;

import java.util.ArrayList;
import java.util.List;

public class CMSService {

    private static final CMSService sInstance = new CMSService();

    private final List<CMSDataItemDetail> mItems = new ArrayList<>();

    public static CMSService getInstance() {
        return sInstance;
    }

    public List<CMSDataItemDetail> getAllEffectiveCMSData() {
        return new ArrayList<>(mItems);
    }
}
