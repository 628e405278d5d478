/*
 * Stand-in for the security SDK's static data encryption component, an outside library that cannot be had.
 */
package com.alibaba.wireless.security.open.staticdataencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataEncryptComponent {

    byte[] staticBinarySafeEncryptNoB64(int mode, String key, byte[] data, String authCode) throws SecException;

    byte[] staticBinarySafeDecryptNoB64(int mode, String key, byte[] data, String authCode) throws SecException;
}
