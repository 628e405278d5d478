/*
 * Wraps a security SDK's static-data encryption so its SecException surfaces as WsgException.
 * Output is framed as a 2-byte big-endian version header followed by the ciphertext. The byte
 * methods work on raw bytes, and the string methods add UTF-8 encoding and Base64. Each path that
 * needs the SDK first calls awaitInit, which waits on initLock until initDone and then reports
 * initSuccess. Encryption picks its version from config by Type, while decryption reads the
 * version back from the header.
 */
package com.elrinix.xlib.encode;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * @Desc : WSG SDK上暴露出SecException异常风险，当用户没有按照约定start成功情况下，
 * 可能导致主流程出现问题，本类包裹WSG相关接口的异常，避免没必要的风险。
 */
public final class WsgEncodeManager {
    /**
     * Size of the version header, which holds one short.
     */
    private static int headerLength = 2;

    public enum Type {
        Internal,
        External
    }

    /**
     * Supplies the internal and external version strings and the secret key; it is read only after
     * awaitInit succeeds.
     */
    public WsgConfig config;

    /**
     * Meaningful once initDone is true; awaitInit returns it even after a timeout.
     */
    public volatile boolean initSuccess = false;

    /**
     * Volatile so the unlocked first check in awaitInit sees it without taking initLock.
     */
    public volatile boolean initDone = false;

    /**
     * awaitInit waits on this monitor, so a notify on it after initDone is set ends the wait
     * early.
     */
    public Object initLock = new Object();

    public IStaticDataEncryptComponent staticEncryptComponent;

    public ISecureSignatureComponent signatureComponent;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization guards that creation.
     */
    private static final class SingletonHolder {
        private static final WsgEncodeManager instance = new WsgEncodeManager();
    }

    public static WsgEncodeManager getInstance() {
        return SingletonHolder.instance;
    }

    private WsgEncodeManager() {

    }

    /**
     * Throws before choosing a version if init did not succeed; a null type makes the enum switch
     * throw NullPointerException.
     */
    public final byte[] encrypt(byte[] data, Type type) throws WsgException {
        if (!awaitInit()) {
            throw new WsgException("wsg not init success", -1);
        }
        byte[] result = null;
        switch (type) {
            case Internal:
                result = encryptWithVersion(data, config.internalVersion);
                break;
            case External:
                result = encryptWithVersion(data, config.externalVersion);
                break;
        }
        return result;
    }

    /**
     * Same as the byte form but returns Base64 text, or an empty string when the chosen version is
     * null.
     */
    public final String encrypt(String string, Type type) throws WsgException {
        if (!awaitInit()) {
            throw new WsgException("wsg not init success", -1);
        }
        String result = null;
        switch (type) {
            case Internal:
                result = encryptStringWithVersion(string, config.internalVersion);
                break;
            case External:
                result = encryptStringWithVersion(string, config.externalVersion);
                break;
        }
        return result;
    }

    public final String decryptString(String string) throws WsgException {
        // Null or empty input gives an empty string without waiting for init.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        // Base64.decode throws IllegalArgumentException on malformed text rather than returning
        // null.
        byte[] originData = Base64.decode(string, Base64.DEFAULT);
        if (originData == null) {
            return "";
        }
        byte[] result = decrypt(originData);
        if (result == null) {
            return "";
        }
        // Android's default charset is UTF-8, which matches the encoding in
        // encryptStringWithVersion.
        return new String(result);
    }

    /**
     * Returns null for a null version. Example: version "3" gives the header bytes 0x00 0x03, and
     * null or empty data returns just those two bytes without calling the SDK. A version that does
     * not parse as a short throws NumberFormatException.
     */
    private byte[] encryptWithVersion(final byte[] data, String version) throws WsgException {
        if (version == null) {
            return null;
        }
        byte[] headerData = ByteBuffer.allocate(headerLength).putShort(Short.parseShort(version)).array();
        byte[] resp = null;

        if (data == null || data.length == 0) {
            resp = new byte[headerData.length];
            System.arraycopy(headerData, 0, resp, 0, headerData.length);
        } else {
            byte[] encryptData = null;
            if (!awaitInit()) {
                throw new WsgException("wsg not init success", -1);
            }
            try {
                // The 16 and the secret key are passed to the SDK unchanged; decrypt passes the
                // same values.
                encryptData = staticEncryptComponent.staticBinarySafeEncryptNoB64(
                        16, version, data, config.secretKey);
            } catch (SecException e) {
                throw new WsgException(e.getMessage(), e.getErrorCode());
            }
            byte[] finalData = new byte[headerData.length + encryptData.length];
            System.arraycopy(headerData, 0, finalData, 0, headerData.length);
            System.arraycopy(encryptData, 0, finalData, headerData.length, encryptData.length);
            resp = finalData;
        }
        return resp;
    }

    private String encryptStringWithVersion(final String string, String version) throws WsgException {
        byte[] data = null;
        // An empty string is treated like null data, which gives a header-only result.
        if (!TextUtils.isEmpty(string)) {
            data = string.getBytes(Charset.forName("UTF-8"));
        }
        byte[] encrypt = encryptWithVersion(data, version);
        if (encrypt != null) {
            // NO_WRAP keeps the Base64 on one line, and the DEFAULT decoding in decryptString
            // accepts it.
            return Base64.encodeToString(encrypt, Base64.NO_WRAP);
        } else {
            return "";
        }
    }

    public final byte[] decrypt(byte[] data) throws WsgException {
        // Too short to hold a header, so null is returned without waiting for init.
        if (data == null || data.length < headerLength) {
            return null;
        }

        // A header-only array, which is what encrypting empty data produces, also gives null. An
        // empty round trip therefore comes back as null here and as an empty string from
        // decryptString.
        if (data.length == headerLength) {
            return null;
        }

        // 前两个字节是version
        byte[] headerData = new byte[headerLength];
        System.arraycopy(data, 0, headerData, 0, headerData.length);
        // Read as a signed big-endian short, the inverse of parseShort in encryptWithVersion: the
        // bytes 0x00 0x03 give "3".
        String version = String.valueOf(ByteBuffer.wrap(headerData).getShort());
        if (version == null) {
            return null;
        }
        if (!awaitInit()) {
            throw new WsgException("wsg not init success", -1);
        }
        String secretKey = config.secretKey;
        byte[] encryptData = new byte[data.length - headerLength];
        System.arraycopy(data, headerLength, encryptData, 0, encryptData.length);
        byte[] result = null;
        try {
            result = staticEncryptComponent.staticBinarySafeDecryptNoB64(
                    16, version, encryptData, secretKey);
        } catch (SecException e) {
            throw new WsgException(e.getMessage(), e.getErrorCode());
        }
        return result;
    }

    private boolean awaitInit() {
        // Each call while init is not done waits up to 5 seconds. An interrupt ends the wait
        // early, and the current initSuccess is returned either way. initDone is checked again
        // under the lock the init's notify takes, so a notify cannot fall before the wait.
        if (!initDone) {
            try {
                synchronized (initLock) {
                    if (!initDone) {
                        initLock.wait(5000);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return initSuccess;
    }
}
