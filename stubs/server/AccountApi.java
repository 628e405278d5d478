/*
 * Backend stand-in: accounts. The sign-in stand-in (stubs/host/.../SignIn.java) signs a user of data.json in here.
 */
import com.alibaba.fastjson.JSONObject;

class AccountApi {

    static void register() {
        BackendServer.routes.put("/api/account/signin", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject user = BackendServer.user(BackendServer.data(request).getString("userId"));
                if (user == null) {
                    return BackendServer.status(404001, null);
                }
                JSONObject account = new JSONObject();
                account.put("accountId", user.getString("userId"));
                account.put("name", user.getString("name"));
                account.put("phone", user.getString("phone"));
                account.put("avatarUrl", BackendServer.mediaUrl(user.getString("avatarUrl")));
                return BackendServer.status(200000, account);
            }
        });
    }
}
