/*
 * Backend stand-in: rooms ("rooms": public or private, a private one admits its owner and members), the banners
 * announcing rooms ("banners", each starting startsIn seconds after the server starts), entering, creating and
 * finding a room to sing in now. A user who enters a room is singing there (OnlineApi).
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Handles room routes over shared state. Entering fails for a missing user, then for a missing
 * room, then for a private room the user is not a member of. It then adds the user to the members,
 * marks them singing through OnlineApi and clears a matching unfinished room. find returns the
 * first entry whose field equals the value, and OnlineApi uses it too.
 */
class RoomApi {

    static final long STARTED = System.currentTimeMillis();

    static void register() {
        BackendServer.routes.put("/api/room/banners", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONArray list = new JSONArray();
                for (Object o : BackendServer.array("banners")) {
                    JSONObject banner = (JSONObject) o;
                    // A banner with startsIn 60, read 20 seconds after start, has 40000 ms left;
                    // past its start it shows 0.
                    long left = STARTED + banner.getLongValue("startsIn") * 1000 - System.currentTimeMillis();
                    list.add(new JSONObject().fluentPut("title", banner.getString("title")).fluentPut("extra", new JSONObject()
                            .fluentPut("roomId", banner.getString("roomId")).fluentPut("countDownTime", Math.max(0, left))));
                }
                return BackendServer.status(200000, new JSONObject().fluentPut("list", list));
            }
        });
        BackendServer.routes.put("/api/room/enter", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                String userId = data.getString("userId");
                JSONObject room = RoomApi.find("rooms", "roomId", String.valueOf(data.getString("roomId")));
                if (BackendServer.user(userId) == null) {
                    return fail(401001, "Sign in to enter a room.");
                }
                if (room == null) {
                    return fail(404010, "Room " + data.getString("roomId") + " does not exist.");
                }
                JSONArray members = room.getJSONArray("members");
                if (room.getIntValue("privacyType") == 1 && !members.contains(userId)) {
                    return fail(403010, "Room " + room.getString("roomId") + " is private.");
                }
                if (!members.contains(userId)) {
                    members.add(userId);
                }
                OnlineApi.setStatus(userId, 2, room.getString("roomId"));
                // back in the room the user left unfinished: it is no longer unfinished
                BackendServer.state.getJSONObject("unfinishedRooms").remove(userId, room.getString("roomId"));
                return BackendServer.status(200000, new JSONObject().fluentPut("roomId", room.getString("roomId"))
                        .fluentPut("roomName", room.getString("name")));
            }
        });
        BackendServer.routes.put("/api/room/create", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                String userId = data.getString("userId");
                JSONArray albums = data.getJSONArray("albumList");
                if (BackendServer.user(userId) == null) {
                    return fail(401001, "Sign in to create a room.");
                }
                if (data.getString("roomName") == null || data.getString("roomName").trim().isEmpty()) {
                    return fail(400010, "Give the room a name.");
                }
                if (albums == null || albums.isEmpty()) {
                    return fail(400011, "Pick at least one song sheet.");
                }
                for (Object album : albums) {
                    if (RoomApi.find("songSheets", "albumId", String.valueOf(album)) == null) {
                        return fail(400011, "There is no song sheet " + album + ".");
                    }
                }
                JSONArray rooms = BackendServer.array("rooms");
                // Ids count up by list size, so after three rooms the next created room gets
                // 30004.
                String roomId = String.valueOf(30001 + rooms.size());
                rooms.add(new JSONObject().fluentPut("roomId", roomId).fluentPut("name", data.getString("roomName").trim())
                        .fluentPut("ownerId", userId).fluentPut("privacyType", data.getIntValue("privacyType"))
                        .fluentPut("albumList", albums).fluentPut("members", new JSONArray().fluentAdd(userId)));
                return BackendServer.status(200000, new JSONObject().fluentPut("roomId", roomId));
            }
        });
        BackendServer.routes.put("/api/room/onekey", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                if (BackendServer.user(BackendServer.data(request).getString("userId")) == null) {
                    return fail(401001, "Sign in to sing in a room.");
                }
                // The public room with the most users singing in it.
                JSONObject best = null;
                int bestSingers = 0;
                for (Object o : BackendServer.array("rooms")) {
                    JSONObject room = (JSONObject) o;
                    int singers = 0;
                    for (Object online : BackendServer.array("online")) {
                        if (room.getString("roomId").equals(((JSONObject) online).getString("roomId"))) {
                            singers++;
                        }
                    }
                    // Ties keep the earlier room, and a room with nobody singing is never picked
                    // because singers must exceed 0.
                    if (room.getIntValue("privacyType") == 0 && singers > bestSingers) {
                        best = room;
                        bestSingers = singers;
                    }
                }
                if (best == null) {
                    return fail(404011, "No room is singing now. Try again later.");
                }
                return BackendServer.status(200000, new JSONObject().fluentPut("roomId", best.getString("roomId")));
            }
        });
    }

    static JSONObject find(String key, String field, String value) {
        for (Object o : BackendServer.array(key)) {
            if (((JSONObject) o).getString(field).equals(value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A refusal, with the message the app shows. */
    static JSONObject fail(int status, String message) {
        return BackendServer.status(status, null).fluentPut("message", message);
    }
}
