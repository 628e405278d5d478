/*
 * Stand-in for the security SDK's entry point, an outside library that cannot be had. Its encryption component
 * really encrypts: AES/CBC with a random IV in front, the AES key the first 16 bytes of SHA-256 over
 * authCode + ":" + key (the key is the payload's version). stubs/server/BackendServer.java decrypts the same way.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {

    private static final SecurityGuardManager sInstance = new SecurityGuardManager();

    private final Component mComponent = new Component();

    public static SecurityGuardManager getInstance(Context context) {
        return sInstance;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return mComponent;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return mComponent;
    }

    private static final class Component implements IStaticDataEncryptComponent, ISecureSignatureComponent {

        /**
         * The mode argument is ignored in this stub, so every call uses the same AES/CBC scheme,
         * unlike the real SDK, which picks the algorithm from mode.
         */
        @Override
        public byte[] staticBinarySafeEncryptNoB64(int mode, String key, byte[] data, String authCode) throws SecException {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = run(Cipher.ENCRYPT_MODE, key, iv, data, authCode);
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return out;
        }

        @Override
        public byte[] staticBinarySafeDecryptNoB64(int mode, String key, byte[] data, String authCode) throws SecException {
            if (data == null || data.length < 32) {
                throw new SecException("data too short", 1);
            }
            return run(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16), Arrays.copyOfRange(data, 16, data.length), authCode);
        }

        private byte[] run(int cipherMode, String key, byte[] iv, byte[] data, String authCode) throws SecException {
            if (data == null || authCode == null || authCode.isEmpty()) {
                throw new SecException("no data or no auth code", 2);
            }
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest((authCode + ":" + key).getBytes(Charset.forName("UTF-8")));
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(cipherMode, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(iv));
                return cipher.doFinal(data);
            } catch (Exception e) {
                throw new SecException(e.toString(), 3);
            }
        }
    }
}
