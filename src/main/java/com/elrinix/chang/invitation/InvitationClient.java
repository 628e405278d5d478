/*
 * Keeps one client bound to whichever account is signed in: getInstance rebuilds the invite
 * context and self info on an account change and clears them on sign-out. invite posts an
 * invitation and, on success, records it by invitee with an expiry, then starts a poll.
 * fetchAnswers asks for answers every three seconds, clears each record that an answer matches and
 * tells the ack listeners. It stops polling once no record has time left. handleNotifyTask
 * separately sends the user's own answer to an invitation.
 */
package com.elrinix.chang.invitation;

import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.login.AccountManager;
import com.elrinix.chang.base.login.db.AccountEntity;
import com.elrinix.chang.base.toast.ToastUtil;
import com.elrinix.chang.invitation.bean.InvitationAckInfo;
import com.elrinix.chang.invitation.bean.InvitationInfo;
import com.elrinix.chang.invitation.bean.UserInfo;
import com.elrinix.chang.invitation.channel.AbsInvitationChannel;
import com.elrinix.chang.invitation.store.InviteRecordStore;
import com.uc.common.util.thread.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends invitations to sing together through the server and fetches their answers. Its context and self follow
 * the signed-in account: they exist only while a user is signed in.
 */
public class InvitationClient {

    public interface OnInvitationClickListener {
        void onAccept(InvitationNotificationMgr.Style style, UserInfo sender);

        void onReject(InvitationNotificationMgr.Style style, UserInfo sender);

        void onNavigation(UserInfo sender);
    }

    public interface OnInvitationAckListener {
        void onAckReceived(InvitationAckInfo info);
    }

    /** The signed-in user's invitation state. */
    public static class InviteContext {
        /**
         * The account this context belongs to; getInstance compares it with the signed-in account
         * to spot a change.
         */
        final String userId;
        /** The invitations sent, by invitee user id. */
        public final Map<String, InviteRecordStore.InviteRecord> outputRecordCache = new HashMap<>();

        InviteContext(String userId) {
            this.userId = userId;
        }
    }

    private static final InvitationClient sInstance = new InvitationClient();
    private static final long ANSWER_FETCH_INTERVAL = 3000;

    public InviteContext inviteContext;
    public InvitationNotificationMgr notificationMgr;
    public UserInfo selfInfo;
    /** Listeners of the notifications shown, by sender id; weakly held. */
    public final Map<String, WeakReference<OnInvitationClickListener>> listenerMap = new HashMap<>();
    /**
     * A copy-on-write list lets listeners join or leave while answers are being delivered.
     */
    public final List<OnInvitationAckListener> ackListeners = new CopyOnWriteArrayList<>();

    /**
     * A single Runnable instance, so removeCallbacks can cancel a poll that is already scheduled.
     */
    private final Runnable mFetchAnswers = new Runnable() {
        @Override
        public void run() {
            fetchAnswers();
        }
    };

    public static InvitationClient getInstance() {
        // Every call checks the current account, so callers see the state of whoever is signed in
        // now.
        AccountEntity account = AccountManager.getInstance().getCurrentAccount();
        if (account == null) {
            sInstance.inviteContext = null;
            sInstance.selfInfo = null;
        } else if (sInstance.inviteContext == null || !account.accountId.equals(sInstance.inviteContext.userId)) {
            sInstance.inviteContext = new InviteContext(account.accountId);
            sInstance.selfInfo = new UserInfo();
            sInstance.selfInfo.setUserId(account.accountId);
            sInstance.selfInfo.setUserName(account.name);
            sInstance.selfInfo.setUserAvatar(account.avatarUrl);
        }
        return sInstance;
    }

    /** fromRoom: the inviter is in a room (false from the home screen's panel). A sent invitation cools down. */
    public void invite(final UserInfo invitee, boolean fromRoom, final AbsInvitationChannel.InvitationSentCallback callback) {
        final InvitationInfo info = new InvitationInfo();
        info.setSender(selfInfo);
        info.setReceiver(invitee);
        // The context is captured when sending, so the record lands in the sender's own context
        // even if the account changes before the answer.
        final InviteContext context = inviteContext;
        ApiCall.post(ApiPath.INVITE, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                if (status == 200000 && context != null) {
                    InviteRecordStore.InviteRecord record = new InviteRecordStore.InviteRecord();
                    record.invitationId = data.getString("invitationId");
                    // The new record replaces any earlier one for the same invitee, which restarts
                    // its cool-down.
                    record.expireTime = System.currentTimeMillis() + InviteRecordStore.COOL_DOWN;
                    context.outputRecordCache.put(invitee.getUserId(), record);
                    // Cancelling first keeps a single poll running, however many invitations are
                    // sent within three seconds.
                    TaskScheduler.removeCallbacks(mFetchAnswers);
                    TaskScheduler.postDelayed(2, mFetchAnswers, ANSWER_FETCH_INTERVAL);
                }
                // The callback gets the status whether or not the invitation was sent.
                callback.onInvitationSentResult(info, status);
            }
        }, "inviteeId", invitee.getUserId(), "fromRoom", fromRoom);
    }

    /** The invitee's answer, from the notification the user acted on. */
    public void handleNotifyTask(InvitationNotificationMgr.NotifyTask task) {
        if (task == null) {
            return;
        }
        ApiCall.post(ApiPath.INVITE_ANSWER, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                if (status != 200000) {
                    // A failure shows the server's message.
                    ToastUtil.show(message);
                }
            }
        }, "invitationId", task.invitationId, "answer", task.action);
    }

    private void onAnswered(InviteContext context, JSONObject answer) {
        InviteRecordStore.InviteRecord record = context.outputRecordCache.get(answer.getString("userId"));
        // The record is removed only when the answer names the invitation it holds, so an answer
        // to an older invitation does not end a newer cool-down.
        if (record != null && answer.getString("invitationId").equals(record.invitationId)) {
            context.outputRecordCache.remove(answer.getString("userId"));
        }
        UserInfo sender = new UserInfo();
        sender.setUserId(answer.getString("userId"));
        sender.setUserName(answer.getString("userName"));
        sender.setUserAvatar(answer.getString("userAvatar"));
        for (OnInvitationAckListener listener : ackListeners) {
            // Each listener gets its own ack object, naming the user who answered.
            listener.onAckReceived(new InvitationAckInfo(sender));
        }
    }

    /** An answer ends its invitation's cool-down; answers are awaited while an invitation cools down. */
    private void fetchAnswers() {
        // getInstance rechecks the account, and after sign-out the poll ends here.
        final InviteContext context = getInstance().inviteContext;
        if (context == null) {
            return;
        }
        ApiCall.post(ApiPath.INVITE_ANSWERS, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject data) {
                if (status == 200000) {
                    for (Object o : data.getJSONArray("list")) {
                        onAnswered(context, (JSONObject) o);
                    }
                }
                // The poll is rescheduled while any record's remaining time is above zero, even
                // after a failed request. Once all records have expired or been answered, polling
                // stops until the next invitation.
                for (InviteRecordStore.InviteRecord record : context.outputRecordCache.values()) {
                    if (record.getRemainingTime() > 0) {
                        TaskScheduler.postDelayed(2, mFetchAnswers, ANSWER_FETCH_INTERVAL);
                        return;
                    }
                }
            }
        });
    }
}
