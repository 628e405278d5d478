/*
 * Backend stand-in: singing a song card. A song's accompaniment is media/accompaniments/<songId>.wav. A sung take
 * (a 16-bit mono WAV, base64) is judged from its audio: cut into 20 ms frames, a frame whose RMS is over 1000 is
 * voiced, and the take is right when its voiced time covers at least half of the accompaniment's length. A right
 * take adds one to the user's streak ("soloStreaks"), a wrong one ends it. A posted take is kept in "soloPosts";
 * it is published (ugcStatus 1) when it holds voice, else held for review (0).
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

class JudgeApi {

    static void register() {
        BackendServer.routes.put("/api/solo/accompany", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                String songId = BackendServer.data(request).getString("songId");
                long duration = accompanyMs(songId);
                if (duration <= 0) {
                    return BackendServer.status(404002, null);
                }
                return BackendServer.status(200000, new JSONObject().fluentPut("duration", duration)
                        .fluentPut("url", BackendServer.mediaUrl("accompaniments/" + songId + ".wav")));
            }
        });
        BackendServer.routes.put("/api/solo/judge", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                String userId = data.getString("userId");
                long songMs = accompanyMs(data.getString("songId"));
                if (BackendServer.user(userId) == null || songMs <= 0) {
                    return BackendServer.status(404001, null);
                }
                long voicedMs = voicedMs(Base64.getDecoder().decode(data.getString("audio")));
                boolean success = voicedMs * 2 >= songMs;
                JSONObject streaks = table("soloStreaks");
                int combo = success ? streaks.getIntValue(userId) + 1 : 0;
                streaks.put(userId, combo);
                JSONObject result = new JSONObject();
                result.put("success", success);
                result.put("combo", combo);
                result.put("score", (int) Math.min(100, voicedMs * 100 / songMs));
                result.put("hasVoice", voicedMs > 0);
                return BackendServer.status(200000, result);
            }
        });
        BackendServer.routes.put("/api/solo/clip/post", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                String userId = data.getString("userId");
                JSONObject song = SongApi.find("songs", "id", String.valueOf(data.getString("songId")));
                if (BackendServer.user(userId) == null || song == null) {
                    return BackendServer.status(404001, null);
                }
                JSONArray posts = BackendServer.state.getJSONArray("soloPosts");
                if (posts == null) {
                    posts = new JSONArray();
                    BackendServer.state.put("soloPosts", posts);
                }
                String audioId = "p" + (posts.size() + 1) + "_" + song.getString("id") + "_" + userId;
                JSONObject post = new JSONObject();
                post.put("audioId", audioId);
                post.put("ossId", "oss/" + audioId + ".wav");
                post.put("ugcStatus", voicedMs(Base64.getDecoder().decode(data.getString("audio"))) > 0 ? 1 : 0);
                post.put("medals", new JSONArray());
                posts.add(new JSONObject().fluentPutAll(post).fluentPut("userId", userId)
                        .fluentPut("songId", song.getString("id")).fluentPut("duration", data.getLongValue("duration")));
                JSONObject answer = new JSONObject();
                answer.put("status", 200000);
                answer.put("message", "posted");
                answer.put("data", post.toJSONString());
                return answer;
            }
        });
    }

    static JSONObject table(String key) {
        JSONObject table = BackendServer.state.getJSONObject(key);
        if (table == null) {
            table = new JSONObject();
            BackendServer.state.put(key, table);
        }
        return table;
    }

    /** The length of the song's accompaniment from its WAV header, 0 when there is none. */
    static long accompanyMs(String songId) {
        try {
            Path file = BackendServer.media.resolve("accompaniments/" + songId + ".wav");
            byte[] wav = Files.readAllBytes(file);
            return (wav.length - 44) * 1000L / ByteBuffer.wrap(wav, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The voiced time of a 16-bit mono WAV: 20 ms frames whose RMS is over 1000. */
    static long voicedMs(byte[] wav) {
        if (wav.length <= 44) {
            return 0;
        }
        ByteBuffer pcm = ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        int rate = ByteBuffer.wrap(wav, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        int frame = rate / 50;
        long voiced = 0;
        while (pcm.remaining() >= frame * 2) {
            double sum = 0;
            for (int i = 0; i < frame; i++) {
                double sample = pcm.getShort();
                sum += sample * sample;
            }
            if (Math.sqrt(sum / frame) > 1000) {
                voiced++;
            }
        }
        return voiced * 20;
    }
}
