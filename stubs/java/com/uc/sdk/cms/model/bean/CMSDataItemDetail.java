/*
 * Stand-in for the CMS SDK's item bean, which cannot be had: one configuration item, its resource code, the time it
 * is in effect and its data.
 */
package com.uc.sdk.cms.model.bean;

public class CMSDataItemDetail {
    public String dataId;
    public String resCode;
    public long startTime;
    public long endTime;
    public String data;
}
