/*
 * Backend stand-in: likes on clips (a sung audio, by its item id), kept per user in "likes" (item id -> user ids).
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ClipApi {

    static void register() {
        BackendServer.routes.put("/api/clip/op", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                String userId = data.getString("userId");
                String itemId = data.getString("itemId");
                if (BackendServer.user(userId) == null || itemId == null) {
                    return BackendServer.status(404001, null);
                }
                JSONArray likers = likers(itemId);
                likers.remove(userId);
                if (data.getIntValue("op") == 1) {
                    likers.add(userId);
                }
                JSONObject clip = new JSONObject();
                clip.put("likeStatus", liked(itemId, userId) ? 1 : 0);
                clip.put("likeCount", likers.size());
                return BackendServer.status(200000, clip);
            }
        });
    }

    static JSONArray likers(String itemId) {
        JSONObject likes = BackendServer.state.getJSONObject("likes");
        if (likes == null) {
            likes = new JSONObject();
            BackendServer.state.put("likes", likes);
        }
        JSONArray likers = likes.getJSONArray(itemId);
        if (likers == null) {
            likers = new JSONArray();
            likes.put(itemId, likers);
        }
        return likers;
    }

    static boolean liked(String itemId, String userId) {
        return likers(itemId).contains(userId);
    }
}
