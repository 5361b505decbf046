/*
 * The IM cloud of the Tencent IM SDK stand-in (com.tencent.TIM*): the cloud is not here, so this class
 * keeps its users, profiles, groups, members and messages in memory in the app's process. The TIM* client
 * classes call it for the logged-in user; the app server stand-in and tests call its public methods to
 * issue user signatures (setUserSigVerifier), set profiles, create and change groups and send messages
 * as other users. Changes reach the logged-in client's listeners through TIMManager.
 *
 * Error codes given to callbacks are the constants ERR_* below.
 */
package com.tencent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class IMLocalServer {
    public static final int ERR_STORAGE_NOT_READY = 6004;
    public static final int ERR_PEER_NOT_FOUND = 6011;
    public static final int ERR_SDK_NOT_INIT = 6013;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_FILE_NOT_FOUND = 6022;
    public static final int ERR_IO = 6023;
    public static final int ERR_USER_SIG_INVALID = 6206;
    public static final int ERR_LOGIN_KICKED_OFF_BY_OTHER = 6208;
    public static final int ERR_NO_PERMISSION = 10007;
    public static final int ERR_OWNER_CANNOT_QUIT = 10009;
    public static final int ERR_GROUP_NOT_FOUND = 10010;
    public static final int ERR_ALREADY_MEMBER = 10013;
    public static final int ERR_GROUP_FULL = 10014;

    /** 缩略图最长边 */
    private static final int THUMB_SIZE = 198;
    /**
     * Addresses built with this prefix are only keys into sData, which readData reads back. They
     * are not network addresses like the ones the IM cloud gives for downloads.
     */
    private static final String URL_PREFIX = "imcloud://";

    /** 校验 App 服务器签发的用户签名 */
    public interface UserSigVerifier {
        boolean verify(String identifier, String userSig);
    }

    private static final class Profile {
        String nickName = "";
        String faceUrl = "";
    }

    private static final class Member {
        TIMGroupMemberRoleType role = TIMGroupMemberRoleType.Normal;
        String nameCard = "";
        final Map<String, byte[]> custom = new HashMap<>();
        TIMGroupReceiveMessageOpt recvOpt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    private static final class Group {
        String id;
        String type;
        String name = "";
        String introduction = "";
        String notification = "";
        String faceUrl = "";
        String owner;
        int maxMembers;
        final Map<String, byte[]> custom = new HashMap<>();
        final LinkedHashMap<String, Member> members = new LinkedHashMap<>();
    }

    private static UserSigVerifier sVerifier;
    private static final Map<String, Profile> sProfiles = new HashMap<>();
    private static final Map<String, Group> sGroups = new LinkedHashMap<>();
    /**
     * All users, groups, messages and stored files live in these static maps inside the app's
     * process. Nothing outlives the process or reaches another device, whereas the IM cloud keeps
     * this data on its servers.
     */
    private static final Map<String, List<TIMMessage>> sConversations = new LinkedHashMap<>();
    private static final Map<String, Integer> sReadMarks = new HashMap<>();
    private static final Map<String, byte[]> sData = new HashMap<>();
    private static final AtomicLong sMsgSeq = new AtomicLong();

    private IMLocalServer() {
    }

    // ================================================================== for the app server stand-in

    public static synchronized void setUserSigVerifier(UserSigVerifier verifier) {
        sVerifier = verifier;
    }

    public static synchronized void setProfile(String identifier, String nickName, String faceUrl) {
        Profile profile = profile(identifier);
        profile.nickName = nickName != null ? nickName : "";
        profile.faceUrl = faceUrl != null ? faceUrl : "";
    }

    /** 建群，owner 为群主；已有同 ID 的群时返回 false */
    public static synchronized boolean createGroup(String groupId, String groupType, String groupName, String owner,
                                                   int maxMembers) {
        if (groupId == null || owner == null || sGroups.containsKey(groupId)) {
            return false;
        }
        Group group = new Group();
        group.id = groupId;
        group.type = groupType != null ? groupType : "Public";
        group.name = groupName != null ? groupName : groupId;
        group.owner = owner;
        group.maxMembers = maxMembers > 0 ? maxMembers : Integer.MAX_VALUE;
        profile(owner);
        Member member = new Member();
        member.role = TIMGroupMemberRoleType.Owner;
        group.members.put(owner, member);
        sGroups.put(groupId, group);
        return true;
    }

    /** 改群资料（null 为不改）；成员收到列出所改字段的 ModifyGroupInfo 提示 */
    public static int setGroupInfo(String groupId, String name, String introduction, String notification,
                                   String faceUrl) {
        TIMMessage tips;
        Set<String> recipients;
        synchronized (IMLocalServer.class) {
            Group group = sGroups.get(groupId);
            if (group == null) {
                return ERR_GROUP_NOT_FOUND;
            }
            List<TIMGroupTipsElemGroupInfo> changes = new ArrayList<>();
            if (name != null && !name.equals(group.name)) {
                group.name = name;
                changes.add(new TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType.ModifyName, name));
            }
            if (introduction != null && !introduction.equals(group.introduction)) {
                group.introduction = introduction;
                changes.add(new TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType.ModifyIntroduction, introduction));
            }
            if (notification != null && !notification.equals(group.notification)) {
                group.notification = notification;
                changes.add(new TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType.ModifyNotification, notification));
            }
            if (faceUrl != null && !faceUrl.equals(group.faceUrl)) {
                group.faceUrl = faceUrl;
                changes.add(new TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType.ModifyFaceUrl, faceUrl));
            }
            if (changes.isEmpty()) {
                return 0;
            }
            tips = tips(group, group.owner, TIMGroupTipsType.ModifyGroupInfo, Collections.<String>emptyList(), changes);
            recipients = new HashSet<>(group.members.keySet());
        }
        deliverTips(tips, recipients);
        return 0;
    }

    public static synchronized int setGroupCustom(String groupId, String key, byte[] value) {
        Group group = sGroups.get(groupId);
        if (group == null) {
            return ERR_GROUP_NOT_FOUND;
        }
        group.custom.put(key, value != null ? value.clone() : new byte[0]);
        return 0;
    }

    /** 把用户加入群，同 applyJoinGroup */
    public static int addGroupMember(String groupId, String identifier) {
        return joinGroup(identifier, groupId);
    }

    /** 把用户踢出群：其余成员收到 Kick 提示，被踢的人收到系统消息 */
    public static int removeGroupMember(String groupId, String identifier) {
        TIMMessage tips;
        Set<String> recipients;
        TIMMessage system;
        synchronized (IMLocalServer.class) {
            Group group = sGroups.get(groupId);
            if (group == null) {
                return ERR_GROUP_NOT_FOUND;
            }
            if (identifier == null || identifier.equals(group.owner) || group.members.remove(identifier) == null) {
                return ERR_NO_PERMISSION;
            }
            tips = tips(group, group.owner, TIMGroupTipsType.Kick, Collections.singletonList(identifier),
                    Collections.<TIMGroupTipsElemGroupInfo>emptyList());
            recipients = new HashSet<>(group.members.keySet());
            system = system(group, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE);
        }
        deliverTips(tips, recipients);
        TIMManager.getInstance().dispatch(system, Collections.singleton(identifier), true);
        return 0;
    }

    /** 解散群：每个成员收到系统消息 */
    public static int deleteGroup(String groupId) {
        TIMMessage system;
        Set<String> recipients;
        synchronized (IMLocalServer.class) {
            Group group = sGroups.remove(groupId);
            if (group == null) {
                return ERR_GROUP_NOT_FOUND;
            }
            recipients = new HashSet<>(group.members.keySet());
            system = system(group, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE);
            // The group's messages go with it.
            String key = key(TIMConversationType.Group, groupId, null);
            sConversations.remove(key);
            sReadMarks.keySet().removeIf(mark -> mark.endsWith("\n" + key));
        }
        TIMManager.getInstance().dispatch(system, recipients, true);
        return 0;
    }

    /** 以 sender 的身份发消息到群 peer 或给用户 peer；成功返回 0 */
    public static int sendMessage(String sender, TIMConversationType type, String peer, TIMMessage msg) {
        if (sender == null || msg == null) {
            return ERR_INVALID_PARAMETERS;
        }
        synchronized (IMLocalServer.class) {
            profile(sender);
        }
        return send(sender, type, peer, msg);
    }

    /** 用户在另一台设备登录：本机的该用户被踢下线（见 TIMManager.kickOff） */
    public static void loginElsewhere(String identifier) {
        TIMManager.getInstance().kickOff(identifier);
    }

    /** 会话里 viewer 看得到的消息（如另一个成员那边），最多 count 条，新的在前 */
    public static List<TIMMessage> messages(String viewer, TIMConversationType type, String peer, int count) {
        return list(viewer, type, peer, count, null);
    }

    /** 清空全部数据 */
    public static synchronized void reset() {
        sVerifier = null;
        sProfiles.clear();
        sGroups.clear();
        sConversations.clear();
        sReadMarks.clear();
        sData.clear();
    }

    /** 下载地址上存的数据，没有时为 null */
    public static synchronized byte[] readData(String url) {
        return url != null ? sData.get(url) : null;
    }

    // ================================================================== users

    static synchronized boolean checkUserSig(String identifier, String userSig) {
        // Until setUserSigVerifier installs a verifier, every signature fails here, so no user can
        // log in. The IM cloud checks user signatures itself.
        return sVerifier != null && userSig != null && sVerifier.verify(identifier, userSig);
    }

    static synchronized void touchUser(String identifier) {
        profile(identifier);
    }

    static synchronized List<TIMUserProfile> profiles(List<String> identifiers) {
        List<TIMUserProfile> result = new ArrayList<>();
        if (identifiers != null) {
            for (String id : identifiers) {
                Profile p = sProfiles.get(id);
                if (p != null) {
                    result.add(new TIMUserProfile(id, p.nickName, p.faceUrl));
                }
            }
        }
        return result;
    }

    private static Profile profile(String identifier) {
        Profile profile = sProfiles.get(identifier);
        if (profile == null) {
            profile = new Profile();
            sProfiles.put(identifier, profile);
        }
        return profile;
    }

    // ================================================================== messages

    static int send(String sender, TIMConversationType type, String peer, TIMMessage msg) {
        Set<String> recipients;
        synchronized (IMLocalServer.class) {
            String key = key(type, peer, sender);
            int code = check(sender, type, peer, msg);
            if (code == 0) {
                code = upload(msg);
            }
            List<TIMMessage> list = conversation(key);
            list.remove(msg);
            msg.sender = sender;
            msg.convType = type;
            msg.convPeer = peer;
            msg.timestamp = now();
            msg.stored = true;
            list.add(msg);
            if (code != 0) {
                // Kept for its sender, who may send it again; nobody else sees it.
                msg.status = TIMMessageStatus.SendFail;
                return code;
            }
            msg.msgId = nextMsgId();
            msg.status = TIMMessageStatus.SendSucc;
            recipients = recipients(type, peer, sender);
        }
        TIMManager.getInstance().dispatch(msg, recipients, false);
        return 0;
    }

    /** viewer 能看到的消息，last 之前（null 时从最新起）最多 count 条，新的在前 */
    static synchronized List<TIMMessage> list(String viewer, TIMConversationType type, String peer, int count,
                                              TIMMessage last) {
        List<TIMMessage> result = new ArrayList<>();
        List<TIMMessage> all = sConversations.get(key(type, peer, viewer));
        if (all == null || count <= 0) {
            return result;
        }
        boolean started = last == null;
        for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) {
            TIMMessage msg = all.get(i);
            if (!started) {
                started = msg == last;
                continue;
            }
            if (msg.status != TIMMessageStatus.SendFail || viewer.equals(msg.sender)) {
                result.add(msg);
            }
        }
        return result;
    }

    /** 别人发来、viewer 未读的消息数（群提示不算） */
    static synchronized long unread(String viewer, TIMConversationType type, String peer) {
        String key = key(type, peer, viewer);
        List<TIMMessage> all = sConversations.get(key);
        if (all == null) {
            return 0;
        }
        Integer mark = sReadMarks.get(viewer + "\n" + key);
        long count = 0;
        for (int i = mark != null ? mark : 0; i < all.size(); i++) {
            TIMMessage msg = all.get(i);
            if (msg.status == TIMMessageStatus.SendSucc && !viewer.equals(msg.sender)
                    && !(msg.getElement(0) instanceof TIMGroupTipsElem)) {
                count++;
            }
        }
        return count;
    }

    static synchronized void markRead(String viewer, TIMConversationType type, String peer) {
        String key = key(type, peer, viewer);
        sReadMarks.put(viewer + "\n" + key, conversation(key).size());
    }

    /** 会话的消息在 viewer 看来都标为已删除；原有消息时返回 true */
    static synchronized boolean deleteAll(String viewer, TIMConversationType type, String peer) {
        String key = key(type, peer, viewer);
        List<TIMMessage> all = sConversations.get(key);
        if (all == null || all.isEmpty()) {
            return false;
        }
        for (TIMMessage msg : all) {
            msg.deletedBy.add(viewer);
        }
        sReadMarks.put(viewer + "\n" + key, all.size());
        return true;
    }

    static synchronized boolean removeMessage(TIMMessage msg) {
        String viewer = TIMManager.getInstance().viewer();
        if (!msg.stored || viewer == null) {
            return false;
        }
        msg.deletedBy.add(viewer);
        return true;
    }

    /** viewer 有消息可看的会话：{类型, 对方} */
    static synchronized List<Object[]> conversationsOf(String viewer) {
        List<Object[]> result = new ArrayList<>();
        for (Map.Entry<String, List<TIMMessage>> entry : sConversations.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            String key = entry.getKey();
            if (key.startsWith("G\n")) {
                Group group = sGroups.get(key.substring(2));
                if (group != null && group.members.containsKey(viewer)) {
                    result.add(new Object[]{TIMConversationType.Group, group.id});
                }
            } else {
                String[] pair = key.substring(2).split("\n", 2);
                if (pair.length == 2 && (pair[0].equals(viewer) || pair[1].equals(viewer))) {
                    result.add(new Object[]{TIMConversationType.C2C, pair[0].equals(viewer) ? pair[1] : pair[0]});
                }
            }
        }
        return result;
    }

    /** 离线推送的通知：群名（单聊为发送者昵称）和消息摘要 */
    static synchronized TIMOfflinePushNotification pushNotification(TIMMessage msg) {
        String title;
        if (msg.convType == TIMConversationType.Group) {
            Group group = sGroups.get(msg.convPeer);
            title = group != null ? group.name : msg.convPeer;
        } else {
            Profile p = sProfiles.get(msg.sender);
            title = p != null && p.nickName.length() > 0 ? p.nickName : msg.sender;
        }
        String conversationId = msg.convType == TIMConversationType.Group ? msg.convPeer : msg.sender;
        return new TIMOfflinePushNotification(msg.convType, conversationId, title, summary(msg));
    }

    private static String summary(TIMMessage msg) {
        TIMElem elem = msg.getElement(0);
        if (elem instanceof TIMTextElem) {
            return ((TIMTextElem) elem).getText();
        }
        return elem != null ? "[" + elem.getType() + "]" : "";
    }

    private static int check(String sender, TIMConversationType type, String peer, TIMMessage msg) {
        if (msg.elems.isEmpty() || type == null || peer == null || peer.length() == 0) {
            return ERR_INVALID_PARAMETERS;
        }
        if (type == TIMConversationType.Group) {
            Group group = sGroups.get(peer);
            if (group == null) {
                return ERR_GROUP_NOT_FOUND;
            }
            return group.members.containsKey(sender) ? 0 : ERR_NO_PERMISSION;
        }
        return sProfiles.containsKey(peer) ? 0 : ERR_PEER_NOT_FOUND;
    }

    private static Set<String> recipients(TIMConversationType type, String peer, String sender) {
        if (type == TIMConversationType.Group) {
            Group group = sGroups.get(peer);
            return group != null ? new HashSet<>(group.members.keySet()) : new HashSet<String>();
        }
        Set<String> recipients = new HashSet<>();
        recipients.add(peer);
        recipients.add(sender);
        return recipients;
    }

    /** 上传元素数据（文件、语音、图片、视频与截图）；已上传过的不再传 */
    private static int upload(TIMMessage msg) {
        for (TIMElem elem : msg.elems) {
            try {
                if (elem instanceof TIMFileElem) {
                    TIMFileElem file = (TIMFileElem) elem;
                    file.uuid = stored(file.uuid, file.getData());
                    if (file.uuid.length() == 0) {
                        return ERR_INVALID_PARAMETERS;
                    }
                } else if (elem instanceof TIMSoundElem) {
                    TIMSoundElem sound = (TIMSoundElem) elem;
                    sound.uuid = stored(sound.uuid, sound.getData());
                    if (sound.uuid.length() == 0) {
                        return ERR_INVALID_PARAMETERS;
                    }
                } else if (elem instanceof TIMImageElem) {
                    TIMImageElem image = (TIMImageElem) elem;
                    if (image.images.isEmpty()) {
                        byte[] data = read(image.getPath());
                        if (data == null) {
                            return ERR_FILE_NOT_FOUND;
                        }
                        image.images.add(image(TIMImageType.Original, data));
                        // In this stub the large image is the original data, unscaled, whereas the
                        // IM cloud stores a scaled-down copy for this size.
                        image.images.add(image(TIMImageType.Large, data));
                        image.images.add(image(TIMImageType.Thumb, thumbnail(data)));
                    }
                } else if (elem instanceof TIMVideoElem) {
                    TIMVideoElem video = (TIMVideoElem) elem;
                    if (video.getVideoInfo() == null || video.getSnapshotInfo() == null) {
                        return ERR_INVALID_PARAMETERS;
                    }
                    TIMSnapshot snapshot = video.getSnapshotInfo();
                    if (snapshot.uuid.length() == 0) {
                        snapshot.uuid = stored("", read(video.getSnapshotPath()));
                    }
                    TIMVideo file = video.getVideoInfo();
                    if (snapshot.uuid.length() > 0 && file.uuid.length() == 0) {
                        file.uuid = stored("", read(video.getVideoPath()));
                    }
                    if (snapshot.uuid.length() == 0 || file.uuid.length() == 0) {
                        return ERR_FILE_NOT_FOUND;
                    }
                }
            } catch (IOException e) {
                return ERR_IO;
            }
        }
        return 0;
    }

    /** 图片的缩略图：按一半一半缩到最长边不超过 THUMB_SIZE；解不开的图原样用 */
    private static byte[] thumbnail(byte[] data) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int side = Math.max(bounds.outWidth, bounds.outHeight);
            if (side <= THUMB_SIZE) {
                return data;
            }
            int sample = 1;
            while (side / sample > THUMB_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                return data;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            bitmap.recycle();
            return out.size() > 0 ? out.toByteArray() : data;
        } catch (RuntimeException e) {
            return data;
        }
    }

    private static byte[] read(String path) throws IOException {
        if (path == null || path.length() == 0 || !new File(path).isFile()) {
            return null;
        }
        return Files.readAllBytes(new File(path).toPath());
    }

    /** 未上传的数据存进云端，返回其 uuid；已上传的留原 uuid，没有数据时为 "" */
    private static String stored(String uuid, byte[] data) {
        return uuid.length() > 0 || data == null ? uuid : put(data);
    }

    /** 存一份图片数据，给出该尺寸的图 */
    private static TIMImage image(TIMImageType type, byte[] data) {
        String uuid = put(data);
        return new TIMImage(type, uuid, URL_PREFIX + uuid, data.length);
    }

    private static String put(byte[] data) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        sData.put(URL_PREFIX + uuid, data.clone());
        return uuid;
    }

    static synchronized List<String> urlsOf(String uuid) {
        if (uuid == null || !sData.containsKey(URL_PREFIX + uuid)) {
            return null;
        }
        return Collections.singletonList(URL_PREFIX + uuid);
    }

    // ================================================================== groups

    static int joinGroup(String user, String groupId) {
        TIMMessage tips;
        Set<String> recipients;
        synchronized (IMLocalServer.class) {
            Group group = sGroups.get(groupId);
            if (group == null) {
                return ERR_GROUP_NOT_FOUND;
            }
            if (group.members.containsKey(user)) {
                return ERR_ALREADY_MEMBER;
            }
            if (group.members.size() >= group.maxMembers) {
                return ERR_GROUP_FULL;
            }
            profile(user);
            group.members.put(user, new Member());
            // Messages from before the join are not unread for the new member.
            String key = key(TIMConversationType.Group, groupId, user);
            sReadMarks.put(user + "\n" + key, conversation(key).size());
            tips = tips(group, user, TIMGroupTipsType.Join, Collections.singletonList(user),
                    Collections.<TIMGroupTipsElemGroupInfo>emptyList());
            recipients = new HashSet<>(group.members.keySet());
        }
        deliverTips(tips, recipients);
        return 0;
    }

    static int quitGroup(String user, String groupId) {
        TIMMessage tips;
        Set<String> recipients;
        TIMMessage system;
        synchronized (IMLocalServer.class) {
            Group group = sGroups.get(groupId);
            if (group == null) {
                return ERR_GROUP_NOT_FOUND;
            }
            if (!group.members.containsKey(user)) {
                return ERR_NO_PERMISSION;
            }
            if (user.equals(group.owner)) {
                return ERR_OWNER_CANNOT_QUIT;
            }
            group.members.remove(user);
            tips = tips(group, user, TIMGroupTipsType.Quit, Collections.singletonList(user),
                    Collections.<TIMGroupTipsElemGroupInfo>emptyList());
            recipients = new HashSet<>(group.members.keySet());
            system = system(group, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE);
        }
        deliverTips(tips, recipients);
        TIMManager.getInstance().dispatch(system, Collections.singleton(user), true);
        return 0;
    }

    static synchronized int setNameCard(String op, String groupId, String user, String nameCard) {
        Member member = editableMember(op, groupId, user);
        if (member == null) {
            return groupError(op, groupId, user);
        }
        member.nameCard = nameCard != null ? nameCard : "";
        return 0;
    }

    static synchronized int setMemberCustom(String op, String groupId, String user, String key, byte[] value) {
        Member member = editableMember(op, groupId, user);
        if (member == null || key == null) {
            return member == null ? groupError(op, groupId, user) : ERR_INVALID_PARAMETERS;
        }
        member.custom.put(key, value != null ? value.clone() : new byte[0]);
        return 0;
    }

    /** op 可改的 user 成员资料（自己的，或 op 是群主） */
    private static Member editableMember(String op, String groupId, String user) {
        Group group = sGroups.get(groupId);
        if (group == null || !group.members.containsKey(op)) {
            return null;
        }
        if (!op.equals(user) && !op.equals(group.owner)) {
            return null;
        }
        return group.members.get(user);
    }

    private static int groupError(String op, String groupId, String user) {
        return sGroups.containsKey(groupId) ? ERR_NO_PERMISSION : ERR_GROUP_NOT_FOUND;
    }

    static synchronized int groupError(String user, String groupId) {
        return groupError(user, groupId, user);
    }

    static synchronized List<TIMGroupDetailInfo> details(List<String> groupIds, List<String> customTags) {
        List<TIMGroupDetailInfo> result = new ArrayList<>();
        if (groupIds != null) {
            for (String id : groupIds) {
                Group group = sGroups.get(id);
                if (group != null) {
                    result.add(detail(group, customTags));
                }
            }
        }
        return result;
    }

    /** 群成员（仅成员可看）；不能看时为 null */
    static synchronized List<TIMGroupMemberInfo> members(String viewer, String groupId, List<String> customTags) {
        Group group = sGroups.get(groupId);
        if (group == null || !group.members.containsKey(viewer)) {
            return null;
        }
        List<TIMGroupMemberInfo> result = new ArrayList<>();
        for (Map.Entry<String, Member> entry : group.members.entrySet()) {
            Member m = entry.getValue();
            result.add(new TIMGroupMemberInfo(entry.getKey(), m.role, m.nameCard, pick(m.custom, customTags)));
        }
        return result;
    }

    static synchronized TIMGroupSelfInfo selfInfo(String user, String groupId) {
        Group group = sGroups.get(groupId);
        Member m = group != null ? group.members.get(user) : null;
        return m == null ? null : new TIMGroupSelfInfo(m.role, m.recvOpt, m.nameCard);
    }

    static synchronized List<TIMGroupCacheInfo> joinedGroups(String user, List<String> groupIds, List<String> customTags) {
        List<TIMGroupCacheInfo> result = new ArrayList<>();
        for (Group group : sGroups.values()) {
            Member m = group.members.get(user);
            if (m != null && (groupIds == null || groupIds.contains(group.id))) {
                result.add(new TIMGroupCacheInfo(detail(group, customTags), new TIMGroupBasicSelfInfo(m.role, m.recvOpt)));
            }
        }
        return result;
    }

    private static TIMGroupDetailInfo detail(Group group, List<String> customTags) {
        return new TIMGroupDetailInfo(group.id, group.type, group.name, group.introduction, group.notification,
                group.faceUrl, group.members.size(), pick(group.custom, customTags));
    }

    /** 只取设置里列出的自定义字段 */
    private static Map<String, byte[]> pick(Map<String, byte[]> custom, List<String> tags) {
        Map<String, byte[]> result = new HashMap<>();
        if (tags != null) {
            for (String tag : tags) {
                byte[] value = custom.get(tag);
                if (value != null) {
                    result.put(tag, value.clone());
                }
            }
        }
        return result;
    }

    /** 群提示消息，存进群会话 */
    private static TIMMessage tips(Group group, String opUser, TIMGroupTipsType type, List<String> users,
                                   List<TIMGroupTipsElemGroupInfo> changes) {
        TIMMessage msg = groupMessage(group, opUser,
                new TIMGroupTipsElem(type, users, changes));
        conversation(key(TIMConversationType.Group, group.id, opUser)).add(msg);
        msg.stored = true;
        return msg;
    }

    /** 发给单个用户的群系统消息，不存 */
    private static TIMMessage system(Group group, TIMGroupSystemElemType type) {
        return groupMessage(group, group.owner, new TIMGroupSystemElem(type, group.id));
    }

    private static TIMMessage groupMessage(Group group, String sender, TIMElem elem) {
        TIMMessage msg = new TIMMessage();
        msg.elems.add(elem);
        msg.sender = sender;
        msg.convType = TIMConversationType.Group;
        msg.convPeer = group.id;
        msg.timestamp = now();
        msg.msgId = nextMsgId();
        msg.status = TIMMessageStatus.SendSucc;
        return msg;
    }

    private static void deliverTips(TIMMessage tips, Set<String> recipients) {
        TIMManager.getInstance().dispatchGroupTips((TIMGroupTipsElem) tips.getElement(0), recipients);
        TIMManager.getInstance().dispatch(tips, recipients, true);
    }

    // ================================================================== helpers

    private static String key(TIMConversationType type, String peer, String viewer) {
        if (type == TIMConversationType.Group) {
            return "G\n" + peer;
        }
        String a = viewer != null ? viewer : "";
        String b = peer != null ? peer : "";
        return a.compareTo(b) <= 0 ? "C\n" + a + "\n" + b : "C\n" + b + "\n" + a;
    }

    private static List<TIMMessage> conversation(String key) {
        List<TIMMessage> list = sConversations.get(key);
        if (list == null) {
            list = new ArrayList<>();
            sConversations.put(key, list);
        }
        return list;
    }

    private static String nextMsgId() {
        return Long.toHexString(System.currentTimeMillis()) + "-" + sMsgSeq.incrementAndGet();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** 错误码的说明 */
    static String describe(int code) {
        switch (code) {
            case 0:
                return "ok";
            case ERR_STORAGE_NOT_READY:
                return "local storage not ready";
            case ERR_PEER_NOT_FOUND:
                return "peer not found";
            case ERR_SDK_NOT_INIT:
                return "sdk not initialized";
            case ERR_NOT_LOGGED_IN:
                return "not logged in";
            case ERR_INVALID_PARAMETERS:
                return "invalid parameters";
            case ERR_FILE_NOT_FOUND:
                return "file not found";
            case ERR_IO:
                return "io error";
            case ERR_USER_SIG_INVALID:
                return "user sig invalid";
            case ERR_LOGIN_KICKED_OFF_BY_OTHER:
                return "kicked off by a login elsewhere";
            case ERR_NO_PERMISSION:
                return "no permission";
            case ERR_OWNER_CANNOT_QUIT:
                return "the owner cannot quit the group";
            case ERR_GROUP_NOT_FOUND:
                return "group not found";
            case ERR_ALREADY_MEMBER:
                return "already a group member";
            case ERR_GROUP_FULL:
                return "group is full";
            default:
                return "error " + code;
        }
    }
}
