/*
 * Backend stand-in: each user's wallet (amount, bound pay account, bind threshold) and bills.
 */
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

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
    }
}
