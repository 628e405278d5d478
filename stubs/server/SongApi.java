/*
 * Backend stand-in: song sheets and their songs. Each song has a name, a lyric, its lead singers (users of the
 * data, each with the take the song's clip plays) and a short clip under media/songs/. A sheet's songs are listed
 * a page at a time; the cursor is the position of the next page in the sheet. For the signed-in user each song
 * carries its clip's likes (ClipApi) and whether the user keeps it among their favourites ("favorites": user id
 * -> song ids), which the user toggles. A song's singers are its lead singers.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class SongApi {

    static void register() {
        BackendServer.routes.put("/api/solo/sheets", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONArray list = new JSONArray();
                for (Object sheet : BackendServer.array("songSheets")) {
                    JSONObject entity = new JSONObject();
                    entity.put("albumId", ((JSONObject) sheet).getString("albumId"));
                    entity.put("albumName", ((JSONObject) sheet).getString("albumName"));
                    list.add(entity);
                }
                return BackendServer.status(200000, new JSONObject().fluentPut("list", list));
            }
        });
        BackendServer.routes.put("/api/solo/sheet/songs", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                JSONObject sheet = find("songSheets", "albumId", data.getString("albumId"));
                if (sheet == null) {
                    return BackendServer.status(404002, null);
                }
                JSONArray songIds = sheet.getJSONArray("songIds");
                String cursor = data.getString("cursor");
                int start = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
                int end = Math.min(songIds.size(), start + Math.max(1, data.getIntValue("size")));
                JSONArray list = new JSONArray();
                for (int i = start; i < end; i++) {
                    list.add(song(find("songs", "id", songIds.getString(i)), data.getString("userId")));
                }
                JSONObject page = new JSONObject();
                page.put("list", list);
                page.put("cursor", String.valueOf(end));
                page.put("hasMore", end < songIds.size());
                return BackendServer.status(200000, page);
            }
        });
        BackendServer.routes.put("/api/solo/song/favorite", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                String songId = data.getString("songId");
                if (BackendServer.user(data.getString("userId")) == null || find("songs", "id", songId) == null) {
                    return BackendServer.status(404001, null);
                }
                JSONArray favorites = favorites(data.getString("userId"));
                favorites.remove(songId);
                if (data.getBooleanValue("favorite")) {
                    favorites.add(songId);
                }
                return BackendServer.status(200000, new JSONObject().fluentPut("favorite", favorites.contains(songId)));
            }
        });
        BackendServer.routes.put("/api/solo/song/singers", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject song = find("songs", "id", BackendServer.data(request).getString("segmentId"));
                if (song == null) {
                    return BackendServer.status(404002, null);
                }
                return BackendServer.status(200000, new JSONObject().fluentPut("list",
                        song(song, null).getJSONArray("leadingSingerInfo")));
            }
        });
    }

    static JSONArray favorites(String userId) {
        JSONObject favorites = BackendServer.state.getJSONObject("favorites");
        if (favorites == null) {
            favorites = new JSONObject();
            BackendServer.state.put("favorites", favorites);
        }
        if (favorites.getJSONArray(userId) == null) {
            favorites.put(userId, new JSONArray());
        }
        return favorites.getJSONArray(userId);
    }

    /**
     * A song as the app reads it (SongInfo): its clip's URL, its lead singers' names and avatars, and for the
     * user (may be null) the clip's likes and the favourite.
     */
    static JSONObject song(JSONObject song, String userId) {
        JSONObject info = new JSONObject();
        info.put("id", song.getString("id"));
        info.put("likeCount", ClipApi.likers(song.getString("audioId")).size());
        info.put("likeStatus", userId != null && ClipApi.liked(song.getString("audioId"), userId) ? 1 : 0);
        info.put("favorite", userId != null && favorites(userId).contains(song.getString("id")));
        info.put("name", song.getString("name"));
        info.put("lyric", song.getString("lyric"));
        info.put("audioId", song.getString("audioId"));
        info.put("url", BackendServer.mediaUrl(song.getString("clip")));
        JSONArray singers = new JSONArray();
        for (Object o : song.getJSONArray("leadSingers")) {
            JSONObject singer = (JSONObject) o;
            JSONObject user = BackendServer.user(singer.getString("userId"));
            singers.add(new JSONObject().fluentPut("userId", singer.getString("userId"))
                    .fluentPut("nickname", user.getString("name"))
                    .fluentPut("avatar", BackendServer.mediaUrl(user.getString("avatarUrl")))
                    .fluentPut("audioId", singer.getString("audioId"))
                    .fluentPut("ossId", singer.getString("ossId")));
        }
        info.put("leadingSingerInfo", singers);
        return info;
    }

    static JSONObject find(String key, String field, String value) {
        for (Object o : BackendServer.array(key)) {
            if (((JSONObject) o).getString(field).equals(value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
