/*
 * Backend stand-in: app versions. "appVersions" lists the released versions; one with "grayUsers" is offered only
 * to those users (a gray release). The check answers the newest version offered to the user; the app compares it
 * with its own.
 */
import com.alibaba.fastjson.JSONObject;

class UpgradeApi {

    static void register() {
        BackendServer.routes.put("/api/upgrade/check", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                String userId = BackendServer.data(request).getString("userId");
                JSONObject newest = null;
                for (Object item : BackendServer.array("appVersions")) {
                    JSONObject version = (JSONObject) item;
                    boolean offered = !version.containsKey("grayUsers") || version.getJSONArray("grayUsers").contains(userId);
                    if (offered && (newest == null || version.getIntValue("versionCode") > newest.getIntValue("versionCode"))) {
                        newest = version;
                    }
                }
                if (newest == null) {
                    return BackendServer.status(404003, null);
                }
                JSONObject answer = new JSONObject();
                answer.put("versionCode", newest.getIntValue("versionCode"));
                answer.put("versionName", newest.getString("versionName"));
                answer.put("updateInfo", newest.getString("updateInfo"));
                answer.put("downloadUrl", BackendServer.mediaUrl(newest.getString("apk")));
                return BackendServer.status(200000, answer);
            }
        });
    }
}
