/*
 * Backend stand-in: sung recordings ("recordings" in data.json), each sung by a user of "users"; the audio is a
 * file under media/ (served by the /media/ path). The start command and the tests read a recording here to open
 * its replay (playback_chord).
 */
import com.alibaba.fastjson.JSONObject;

class RecordingApi {

    static void register() {
        BackendServer.routes.put("/api/recording/detail", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                String audioId = BackendServer.data(request).getString("audioId");
                for (Object item : BackendServer.array("recordings")) {
                    JSONObject recording = (JSONObject) item;
                    if (recording.getString("audioId").equals(audioId)) {
                        JSONObject song = new JSONObject();
                        song.putAll(recording);
                        JSONObject singer = BackendServer.user(recording.getString("userId"));
                        song.put("nickname", singer.getString("name"));
                        song.put("avatarUrl", BackendServer.mediaUrl(singer.getString("avatarUrl")));
                        song.put("audioUrl", BackendServer.mediaUrl(recording.getString("audioUrl")));
                        return BackendServer.status(200000, song);
                    }
                }
                return BackendServer.status(404001, null);
            }
        });
    }
}
