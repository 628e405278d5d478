/*
 * Backend stand-in: rooms left unfinished. "unfinishedRooms" maps a user to the room they left before it ended;
 * the app asks for it to offer going back; abandoning it, or entering it (RoomApi), forgets it.
 */
import com.alibaba.fastjson.JSONObject;

class RestoreApi {

    static void register() {
        BackendServer.routes.put("/api/room/restore", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                String roomId = BackendServer.state.getJSONObject("unfinishedRooms").getString(BackendServer.data(request).getString("userId"));
                return BackendServer.status(200000, new JSONObject().fluentPut("roomId", roomId != null ? roomId : ""));
            }
        });
        BackendServer.routes.put("/api/room/restore/abandon", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                JSONObject rooms = BackendServer.state.getJSONObject("unfinishedRooms");
                if (!rooms.remove(data.getString("userId"), data.getString("roomId"))) {
                    return BackendServer.status(404004, null);
                }
                return BackendServer.status(200000, null);
            }
        });
    }
}
