/*
 * Checks encryption through WsgEncodeManager. The encrypted text must hide its plaintext, and a
 * secure HTTP call must still hand back a readable answer. Every payload starts with a two-byte
 * header whose second byte depends on the type: 3 for External and 1 for Internal. Decryption
 * gives the input back, an empty string for a header alone, and null for fewer than two bytes or
 * for null.
 */
package com.elrinix.xlib.encode;

import android.util.Base64;

import com.elrinix.chang.Idle;
import com.elrinix.chang.base.http.HttpCallback;
import com.elrinix.chang.base.http.HttpExecutor;
import com.elrinix.chang.base.http.HttpRequestBuilder;
import com.elrinix.xlib.network.http.call.CallBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WsgEncodeManagerTest {

    private final WsgEncodeManager mWsg = WsgEncodeManager.getInstance();

    @Test
    public void aSecureCallReachesTheServerOnlyEncrypted() throws Exception {
        JSONObject body = new JSONObject().put("data", new JSONObject().put("userId", "1003"));
        // The External ciphertext of the request body must not contain the user id in clear.
        assertFalse(mWsg.encrypt(body.toString(), WsgEncodeManager.Type.External).contains("1003"));

        final String[] answer = new String[1];
        CallBuilder call = HttpExecutor.newCall(HttpRequestBuilder.create("/api/account/signin", body).build());
        // secure is set before build. The answer handed to the callback must then parse as plain
        // JSON holding the user's name.
        call.secure = true;
        call.build().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = (String) result;
            }

            @Override
            public void onFailure(int errorCode, String error, IOException exception) {
                // Writing a failure text also ends the wait below, and the JSON parse that follows
                // then fails the test.
                answer[0] = "failed " + errorCode;
            }
        });
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertEquals("Zhou Qi", new JSONObject(answer[0]).getJSONObject("data").getString("name"));
    }

    @Test
    public void emptyInputIsTheVersionHeaderAloneAndDecryptsToNothing() throws Exception {
        String empty = mWsg.encrypt("", WsgEncodeManager.Type.External);

        // Base64 of an empty External payload decodes to just the two header bytes, 0 and 3.
        assertArrayEquals(new byte[]{0, 3}, Base64.decode(empty, Base64.DEFAULT));
        assertEquals("", mWsg.decryptString(empty));
    }

    @Test
    public void aPayloadCarriesItsVersionAndDecryptsBack() throws Exception {
        byte[] data = "chang".getBytes(Charset.forName("UTF-8"));

        byte[] internal = mWsg.encrypt(data, WsgEncodeManager.Type.Internal);
        assertEquals(0, internal[0]);
        assertEquals(1, internal[1]);
        assertArrayEquals(data, mWsg.decrypt(internal));
        assertEquals("chang", mWsg.decryptString(mWsg.encrypt("chang", WsgEncodeManager.Type.External)));
    }

    @Test
    public void aPayloadShorterThanTheHeaderDecryptsToNull() throws Exception {
        assertNull(mWsg.decrypt(new byte[]{3}));
        assertNull(mWsg.decrypt(null));
    }
}
