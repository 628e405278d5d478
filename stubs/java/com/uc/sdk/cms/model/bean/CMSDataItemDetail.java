/*
 * Stand-in for the CMS SDK's item bean, which cannot be had.
 */
package com.uc.sdk.cms.model.bean;

public class CMSDataItemDetail {
}
