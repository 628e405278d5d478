/*
 * Backend stand-in: each user's wallet (amount, bound pay account, bind threshold) and bills, the real-name
 * certification query, the message check before binding, and Alipay's side of binding (not rebuilt): the auth
 * request issues an auth code for the user, which the Alipay app would hand back to the app, and binding accepts
 * only a code issued for that user. The bound account is the user's phone, the Alipay login.
 * Text messages are not sent: the stand-in prints them and keeps them in an inbox per phone (/sms/inbox), as the
 * device would receive them. Codes are computed from the secret key, the user and a per-user count, so a fresh
 * backend gives the same codes again and an issued auth code stays valid when the backend restarts.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves wallet, bill and binding routes over each user's record. Withdrawing empties the whole
 * balance into one negative bill. Binding copies the user's phone into payAccount once the auth
 * code checks out and the user is certified. Message codes and auth codes both come from sign over
 * the user id and a per-user counter kept on the user record.
 */
class WalletApi {

    static void register() {
        BackendServer.routes.put("/api/wallet/withdraw", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                String userId = BackendServer.data(request).getString("userId");
                JSONObject user = BackendServer.user(userId);
                if (user == null) {
                    return BackendServer.status(404001, null);
                }
                JSONObject wallet = user.getJSONObject("wallet");
                BigDecimal amount = new BigDecimal(wallet.getString("amount"));
                if (wallet.getString("payAccount").isEmpty()) {
                    return BackendServer.status(400001, null);
                }
                if (amount.signum() <= 0) {
                    return BackendServer.status(400002, null);
                }
                wallet.put("amount", "0.00");
                JSONObject bill = new JSONObject();
                bill.put("id", "b" + (BackendServer.array("bills").size() + 1));
                bill.put("userId", userId);
                bill.put("title", "Withdraw to " + wallet.getString("payAccount"));
                bill.put("amount", amount.negate().toPlainString());
                bill.put("time", System.currentTimeMillis());
                BackendServer.array("bills").add(bill);
                return BackendServer.status(200000, null);
            }
        });
        BackendServer.routes.put("/api/wallet/balance", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject user = BackendServer.user(BackendServer.data(request).getString("userId"));
                return user != null ? user.getJSONObject("wallet") : BackendServer.status(404001, null);
            }
        });
        BackendServer.routes.put("/api/wallet/bills", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                String userId = BackendServer.data(request).getString("userId");
                String lastId = BackendServer.data(request).getString("lastId");
                JSONArray page = new JSONArray();
                JSONArray bills = BackendServer.array("bills");
                // Newest first; a page is the PAGE bills after lastId, or the first PAGE without one.
                boolean after = lastId == null;
                // Walks bills from the end. With lastId, bills are skipped until that id is
                // passed, so up to 5 follow it. An unknown lastId gives an answer without
                // billList.
                for (int i = bills.size() - 1; i >= 0 && page.size() < PAGE; i--) {
                    JSONObject bill = bills.getJSONObject(i);
                    if (bill.getString("userId").equals(userId)) {
                        if (after) {
                            page.add(bill);
                        }
                        after |= bill.getString("id").equals(lastId);
                    }
                }
                JSONObject answer = new JSONObject();
                if (!page.isEmpty()) {
                    answer.put("billList", page);
                }
                return answer;
            }
        });
        BackendServer.routes.put("/api/wallet/alipay/cert", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject user = BackendServer.user(BackendServer.data(request).getString("userId"));
                if (user == null) {
                    return BackendServer.status(404001, null);
                }
                JSONObject cert = new JSONObject();
                cert.put("certified", user.getBooleanValue("certified")
                        && user.getString("phone").equals(BackendServer.data(request).getString("phone")));
                return BackendServer.status(200000, cert);
            }
        });
        BackendServer.routes.put("/api/wallet/msgcheck/send", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject user = BackendServer.user(BackendServer.data(request).getString("userId"));
                if (user == null) {
                    return BackendServer.status(404001, null);
                }
                int n = user.getIntValue("msgCodesSent") + 1;
                user.put("msgCodesSent", n);
                // The code is the first 8 hex digits of the signature read as a number, taken mod
                // 1000000 and zero-padded, so it always has 6 digits.
                String code = String.format("%06d", Long.parseLong(sign("msg:" + user.getString("userId") + ":" + n).substring(0, 8), 16) % 1000000);
                user.put("msgCode", code);
                JSONObject sms = new JSONObject();
                sms.put("phone", user.getString("phone"));
                sms.put("text", "Chang: your code to bind Alipay is " + code);
                inbox.add(sms);
                System.out.println("SMS stand-in, to " + sms.getString("phone") + ": " + sms.getString("text"));
                return BackendServer.status(200000, null);
            }
        });
        BackendServer.routes.put("/api/wallet/msgcheck/verify", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject user = BackendServer.user(BackendServer.data(request).getString("userId"));
                String code = BackendServer.data(request).getString("code");
                if (user == null || user.getString("msgCode") == null || !user.getString("msgCode").equals(code)) {
                    return BackendServer.status(400004, null);
                }
                // Removing the code lets each sent code pass verification only once.
                user.remove("msgCode");
                return BackendServer.status(200000, null);
            }
        });
        BackendServer.routes.put("/sms/inbox", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONArray messages = new JSONArray();
                for (Object sms : inbox) {
                    if (((JSONObject) sms).getString("phone").equals(request.getString("phone"))) {
                        messages.add(((JSONObject) sms).getString("text"));
                    }
                }
                return messages;
            }
        });
        BackendServer.routes.put("/api/wallet/alipay/auth", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject user = BackendServer.user(BackendServer.data(request).getString("userId"));
                if (user == null) {
                    return BackendServer.status(404001, null);
                }
                int n = user.getIntValue("authCodesIssued") + 1;
                user.put("authCodesIssued", n);
                JSONObject answer = BackendServer.status(200000, null);
                answer.put("signString", "alipays://platformapi/startapp?appId=20000067&scope=auth_user&auth_code="
                        + n + "-" + sign("auth:" + user.getString("userId") + ":" + n).substring(0, 16));
                return answer;
            }
        });
        BackendServer.routes.put("/api/wallet/alipay/bind", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject user = BackendServer.user(BackendServer.data(request).getString("userId"));
                String code = BackendServer.data(request).getString("authCode");
                int dash = code != null ? code.indexOf('-') : -1;
                // The counter before the dash is signed again for this user and compared with the
                // 16 hex digits after it, so a code issued to another user fails.
                if (user == null || dash < 0
                        || !code.substring(dash + 1).equals(sign("auth:" + user.getString("userId") + ":" + code.substring(0, dash)).substring(0, 16))) {
                    return BackendServer.status(400003, null);
                }
                if (!user.getBooleanValue("certified")) {
                    return BackendServer.status(401004, null);
                }
                user.getJSONObject("wallet").put("payAccount", user.getString("phone"));
                JSONObject bound = new JSONObject();
                bound.put("payAccount", user.getString("phone"));
                return BackendServer.status(200000, bound);
            }
        });
        BackendServer.routes.put("/api/wallet/alipay/unbind", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject user = BackendServer.user(BackendServer.data(request).getString("userId"));
                if (user == null) {
                    return BackendServer.status(404001, null);
                }
                user.getJSONObject("wallet").put("payAccount", "");
                return BackendServer.status(200000, null);
            }
        });
    }

    static final int PAGE = 5;
    static final JSONArray inbox = new JSONArray();

    /** HMAC-SHA256 of the text under the secret key, in hex. */
    static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(BackendServer.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
