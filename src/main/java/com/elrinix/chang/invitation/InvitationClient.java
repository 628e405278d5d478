package com.elrinix.chang.invitation;

import com.elrinix.chang.invitation.bean.InvitationAckInfo;
import com.elrinix.chang.invitation.bean.UserInfo;
import com.elrinix.chang.invitation.channel.AbsInvitationChannel;
import com.elrinix.chang.invitation.store.InviteRecordStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends invitations to sing together and receives their answers. Its context and notifications exist only while
 * a user is signed in.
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
        /** The invitations sent, by invitee user id. */
        public final Map<String, InviteRecordStore.InviteRecord> outputRecordCache = new HashMap<>();
    }

    private static final InvitationClient sInstance = new InvitationClient();

    public InviteContext inviteContext;
    public InvitationNotificationMgr notificationMgr;
    public UserInfo selfInfo;
    /** Listeners of the notifications shown, by sender id; weakly held. */
    public final Map<String, WeakReference<OnInvitationClickListener>> listenerMap = new HashMap<>();
    public final List<OnInvitationAckListener> ackListeners = new CopyOnWriteArrayList<>();

    public static InvitationClient getInstance() {
        return sInstance;
    }

    /** fromRoom: the inviter is in a room (false from the home screen's panel). */
    public void invite(UserInfo invitee, boolean fromRoom, AbsInvitationChannel.InvitationSentCallback callback) {
    }

    public void handleNotifyTask(InvitationNotificationMgr.NotifyTask task) {
    }
}
