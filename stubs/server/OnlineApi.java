/*
 * Backend stand-in: who is online now ("online": status 1 online, 2 singing in a room) and their clips ("clips",
 * sung audio under media/). Apps report their user online; the online users are listed a page at a time, seeds
 * first, then users in the order they came online.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Keeps the shared "online" list, which RoomApi also changes through setStatus. A report with
 * status 0 removes the user's entry, and any other status marks them online with no room. The
 * listing leaves out the viewer, then pages by position, so the returned cursor is the index after
 * the last entry. A size of 0 still gives one entry. Each entry carries the user's clips with like
 * counts from ClipApi.
 */
class OnlineApi {

    static void register() {
        BackendServer.routes.put("/api/online/report", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                String userId = data.getString("userId");
                if (BackendServer.user(userId) == null) {
                    return RoomApi.fail(404001, "No such user.");
                }
                if (data.getIntValue("status") == 0) {
                    BackendServer.array("online").remove(entry(userId));
                } else {
                    setStatus(userId, 1, null);
                }
                return BackendServer.status(200000, null);
            }
        });
        BackendServer.routes.put("/api/online/users", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                String viewer = data.getString("userId");
                JSONArray online = new JSONArray();
                for (Object o : BackendServer.array("online")) {
                    if (!((JSONObject) o).getString("userId").equals(viewer)) {
                        online.add(o);
                    }
                }
                String cursor = data.getString("cursor");
                int start = Math.min(online.size(), cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor));
                int end = Math.min(online.size(), start + Math.max(1, data.getIntValue("size")));
                JSONArray list = new JSONArray();
                for (Object o : online.subList(start, end)) {
                    JSONObject entry = (JSONObject) o;
                    JSONObject user = BackendServer.user(entry.getString("userId"));
                    JSONArray clips = new JSONArray();
                    for (Object c : BackendServer.array("clips")) {
                        JSONObject clip = (JSONObject) c;
                        if (clip.getString("userId").equals(entry.getString("userId"))) {
                            clips.add(new JSONObject().fluentPut("audioId", clip.getString("audioId"))
                                    .fluentPut("audioUrl", BackendServer.mediaUrl(clip.getString("audio")))
                                    .fluentPut("songName", clip.getString("songName")).fluentPut("artist", clip.getString("artist"))
                                    .fluentPut("audioDesc", clip.getString("audioDesc")).fluentPut("topic_info", clip.get("topics"))
                                    .fluentPut("likeStatus", ClipApi.liked(clip.getString("audioId"), viewer) ? 1 : 0)
                                    .fluentPut("likeCount", ClipApi.likers(clip.getString("audioId")).size()));
                        }
                    }
                    list.add(new JSONObject().fluentPut("ugcClips", clips).fluentPut("userInfo", new JSONObject()
                            .fluentPut("userId", user.getString("userId")).fluentPut("userName", user.getString("name"))
                            .fluentPut("userAvatar", BackendServer.mediaUrl(user.getString("avatarUrl")))
                            .fluentPut("gender", entry.getString("gender")).fluentPut("userStatus", entry.getIntValue("status"))));
                }
                return BackendServer.status(200000, new JSONObject().fluentPut("list", list)
                        .fluentPut("cursor", String.valueOf(end)).fluentPut("hasMore", end < online.size()));
            }
        });
    }

    static JSONObject entry(String userId) {
        return RoomApi.find("online", "userId", userId);
    }

    /** The user is online (1) or singing in a room (2), coming online at the end of the list. */
    static void setStatus(String userId, int status, String roomId) {
        JSONObject entry = entry(userId);
        if (entry == null) {
            entry = new JSONObject().fluentPut("userId", userId).fluentPut("gender", BackendServer.user(userId).getString("gender"));
            BackendServer.array("online").add(entry);
        }
        entry.put("status", status);
        entry.put("roomId", roomId);
    }
}
