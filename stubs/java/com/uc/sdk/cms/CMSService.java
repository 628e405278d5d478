/*
 * Stand-in for the CMS SDK, an outside service that cannot be had: the configuration items in effect, read from
 * the data file assets/cms/items.json (as the SDK would keep what it fetched); an item is in effect from its
 * startTime to its endTime.
 */
package com.uc.sdk.cms;

import android.app.AppGlobals;

import com.alibaba.fastjson.JSON;
import com.uc.sdk.cms.model.bean.CMSDataItemDetail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CMSService {

    private static final CMSService sInstance = new CMSService();

    public static CMSService getInstance() {
        return sInstance;
    }

    public List<CMSDataItemDetail> getAllEffectiveCMSData() {
        List<CMSDataItemDetail> effective = new ArrayList<>();
        try (InputStream in = AppGlobals.getInitialApplication().getAssets().open("cms/items.json")) {
            long now = System.currentTimeMillis();
            for (CMSDataItemDetail item : JSON.parseArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), CMSDataItemDetail.class)) {
                if (item.startTime <= now && now < item.endTime) {
                    effective.add(item);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return effective;
    }
}
