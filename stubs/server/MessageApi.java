/*
 * Backend stand-in: the message box. "messages" holds each user's unread messages by type and time (types 1 and 4
 * are follows); "followFeeds" holds posts by their author and time, which show in the follow feed of the users
 * whose "following" names that author.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Answers two reads from the shared backend state: a user's unread counts per type with their
 * newest time (0 when none), and the id of the newest post by anyone they follow ("" when none).
 */
class MessageApi {

    static void register() {
        BackendServer.routes.put("/api/message/unread", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                String userId = BackendServer.data(request).getString("userId");
                JSONObject counts = new JSONObject();
                long newest = 0;
                for (Object item : BackendServer.array("messages")) {
                    JSONObject message = (JSONObject) item;
                    if (message.getString("userId").equals(userId)) {
                        String type = message.getString("type");
                        counts.put(type, counts.getIntValue(type) + 1);
                        newest = Math.max(newest, message.getLongValue("time"));
                    }
                }
                return BackendServer.status(200000, new JSONObject().fluentPut("counts", counts).fluentPut("newestTime", newest));
            }
        });
        BackendServer.routes.put("/api/message/follow_feed", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject user = BackendServer.user(BackendServer.data(request).getString("userId"));
                JSONArray following = user != null ? user.getJSONArray("following") : null;
                JSONObject newest = null;
                for (Object item : BackendServer.array("followFeeds")) {
                    JSONObject feed = (JSONObject) item;
                    if (following != null && following.contains(feed.getString("authorId"))
                            && (newest == null || feed.getLongValue("time") > newest.getLongValue("time"))) {
                        newest = feed;
                    }
                }
                return BackendServer.status(200000, new JSONObject().fluentPut("feedId", newest != null ? newest.getString("id") : ""));
            }
        });
    }
}
