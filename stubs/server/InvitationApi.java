/*
 * Backend stand-in: invitations to sing together ("invitations", kept in memory). An online user may be invited
 * once a minute by the same inviter while no answer has come; the invitee's app answers, and the inviter's app
 * fetches the answers it has not had yet.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class InvitationApi {

    static final JSONArray invitations = new JSONArray();

    static void register() {
        BackendServer.routes.put("/api/invitation/invite", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                String userId = data.getString("userId");
                String inviteeId = data.getString("inviteeId");
                if (BackendServer.user(userId) == null) {
                    return RoomApi.fail(401001, "Sign in to invite.");
                }
                if (OnlineApi.entry(inviteeId) == null) {
                    return RoomApi.fail(400035, "They are no longer online.");
                }
                for (Object o : invitations) {
                    JSONObject sent = (JSONObject) o;
                    if (sent.getString("from").equals(userId) && sent.getString("to").equals(inviteeId)
                            && sent.get("answer") == null && System.currentTimeMillis() - sent.getLongValue("time") < 60000) {
                        return RoomApi.fail(400036, "You invited them a moment ago.");
                    }
                }
                String id = "i" + (invitations.size() + 1);
                invitations.add(new JSONObject().fluentPut("invitationId", id).fluentPut("from", userId).fluentPut("to", inviteeId)
                        .fluentPut("fromRoom", data.getBooleanValue("fromRoom")).fluentPut("time", System.currentTimeMillis()));
                return BackendServer.status(200000, new JSONObject().fluentPut("invitationId", id));
            }
        });
        BackendServer.routes.put("/api/invitation/answer", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                JSONObject data = BackendServer.data(request);
                for (Object o : invitations) {
                    JSONObject sent = (JSONObject) o;
                    if (sent.getString("invitationId").equals(data.getString("invitationId"))
                            && sent.getString("to").equals(data.getString("userId"))) {
                        sent.put("answer", "accept".equals(data.getString("answer")) ? "accept" : "reject");
                        return BackendServer.status(200000, null);
                    }
                }
                return RoomApi.fail(404012, "The invitation is gone.");
            }
        });
        BackendServer.routes.put("/api/invitation/answers", new BackendServer.Api() {
            @Override
            public Object answer(JSONObject request) {
                String userId = BackendServer.data(request).getString("userId");
                JSONArray list = new JSONArray();
                for (Object o : invitations) {
                    JSONObject sent = (JSONObject) o;
                    if (sent.getString("from").equals(userId) && sent.get("answer") != null && !sent.getBooleanValue("fetched")) {
                        sent.put("fetched", true);
                        JSONObject invitee = BackendServer.user(sent.getString("to"));
                        list.add(new JSONObject().fluentPut("invitationId", sent.getString("invitationId"))
                                .fluentPut("userId", invitee.getString("userId")).fluentPut("userName", invitee.getString("name"))
                                .fluentPut("userAvatar", BackendServer.mediaUrl(invitee.getString("avatarUrl")))
                                .fluentPut("answer", sent.getString("answer")));
                    }
                }
                return BackendServer.status(200000, new JSONObject().fluentPut("list", list));
            }
        });
    }
}
