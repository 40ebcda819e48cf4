// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One message as one user's store holds it. The sender keeps the object it sent; each recipient
 * gets its own copy (same id, from, to, time and attributes; direction RECEIVE; unread).
 * As a Parcelable it carries only its id: reading it back gives the same object (this process only).
 */
public class EMMessage implements Parcelable {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }
    public enum ChatType { Chat, GroupChat, ChatRoom }
    public enum Direct { SEND, RECEIVE }
    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }
    final Type type;
    ChatType chatType = ChatType.Chat;
    Direct direct;
    Status status = Status.CREATE;
    String msgId;
    String from;
    String to;
    long msgTime;
    long localTime;
    EMMessageBody body;
    final Map<String, Object> attributes = new LinkedHashMap<>();
    boolean unread;
    boolean acked;
    boolean delivered;
    boolean listened;
    EMCallBack callback;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        msgId = EMService.nextId();
        msgTime = localTime = EMService.nextTime();
    }

    /** An outgoing message from the logged-in user; set its body, receiver and chat type before sending. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(type, Direct.SEND);
        m.from = EMClient.getInstance().getCurrentUser();
        return m;
    }

    /** An incoming message addressed to the logged-in user (for local saving). */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage m = new EMMessage(type, Direct.RECEIVE);
        m.to = EMClient.getInstance().getCurrentUser();
        m.unread = true;
        return m;
    }

    private static EMMessage create(Type type, EMMessageBody body, String to) {
        EMMessage m = createSendMessage(type);
        m.body = body;
        m.to = to;
        return m;
    }

    public static EMMessage createTxtSendMessage(String content, String username) { return create(Type.TXT, new EMTextMessageBody(content), username); }

    /** Null if the file does not exist. */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String username) {
        if (!new File(filePath).isFile()) return null;
        EMImageMessageBody body = new EMImageMessageBody(new File(filePath));
        body.setSendOriginalImage(sendOriginalImage);
        return create(Type.IMAGE, body, username);
    }

    /** Null if the file does not exist. timeLength is in seconds. */
    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        if (!new File(filePath).isFile()) return null;
        return create(Type.VOICE, new EMVoiceMessageBody(new File(filePath), timeLength), username);
    }

    /** Null if the video file does not exist. timeLength is kept as given (the chat screens pass milliseconds). */
    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String username) {
        File video = new File(videoPath);
        if (!video.isFile()) return null;
        return create(Type.VIDEO, new EMVideoMessageBody(videoPath, thumbPath, timeLength, video.length()), username);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress, String username) { return create(Type.LOCATION, new EMLocationMessageBody(locationAddress, latitude, longitude), username); }

    /** Null if the file does not exist. */
    public static EMMessage createFileSendMessage(String filePath, String username) {
        if (filePath == null || !new File(filePath).isFile()) return null;
        return create(Type.FILE, new EMNormalFileMessageBody(new File(filePath)), username);
    }

    /** The recipient's copy of this (sent) message. */
    EMMessage copyFor(String user) {
        EMMessage c = new EMMessage(type, Direct.RECEIVE);
        c.chatType = chatType;
        c.msgId = msgId;
        c.from = from;
        c.to = to;
        c.msgTime = c.localTime = msgTime;
        c.body = body.copyFor(user, msgId);
        c.attributes.putAll(attributes);
        c.status = Status.SUCCESS;
        c.unread = true;
        return c;
    }

    public void addBody(EMMessageBody body) { this.body = body; }
    public EMMessageBody getBody() { return body; }
    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }

    /** The other party of a single chat (receiver when sent, sender when received). */
    public String getUserName() { return direct == Direct.RECEIVE ? from : to; }

    /** Group/room id for group and room messages; for single chat, the other party. */
    public String conversationId() {
        if (chatType != ChatType.Chat) return to;
        return direct == Direct.SEND ? to : from;
    }

    public long getMsgTime() { return msgTime; }
    public void setMsgTime(long msgTime) { this.msgTime = msgTime; }
    public long localTime() { return localTime; }
    public void setLocalTime(long localTime) { this.localTime = localTime; }
    public Type getType() { return type; }
    public ChatType getChatType() { return chatType; }
    public void setChatType(ChatType chatType) { this.chatType = chatType; }
    public Direct direct() { return direct; }
    public Status status() { return status; }
    public void setStatus(Status status) { this.status = status; }

    /** Sent message: the receiver has read it (ackMessageRead). */
    public boolean isAcked() { return acked; }
    /** Sent message: it reached at least one recipient. */
    public boolean isDelivered() { return delivered; }
    public boolean isUnread() { return unread; }
    /** Received voice message: played at least once. */
    public boolean isListened() { return listened; }
    public void setListened(boolean listened) { this.listened = listened; }
    /** Called on send (onProgress for attachments, then onSuccess/onError) and on downloadAttachment. */
    public void setMessageStatusCallback(EMCallBack callback) { this.callback = callback; }
    public void setAttribute(String key, String value) { attributes.put(key, value); }
    public void setAttribute(String key, int value) { attributes.put(key, value); }
    public void setAttribute(String key, long value) { attributes.put(key, value); }
    public void setAttribute(String key, boolean value) { attributes.put(key, value); }
    public void setAttribute(String key, JSONObject value) { attributes.put(key, value); }
    public void setAttribute(String key, JSONArray value) { attributes.put(key, value); }

    private Object attr(String key, Class<?> wanted) throws HyphenateException {
        Object v = attributes.get(key);
        if (v == null) throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " not found");
        if (!wanted.isInstance(v)) throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " is not " + wanted.getSimpleName());
        return v;
    }

    /** Any attribute as text (numbers, booleans and JSON as their text form). */
    public String getStringAttribute(String key) throws HyphenateException { return String.valueOf(attr(key, Object.class)); }
    public String getStringAttribute(String key, String defaultValue) {
        Object v = attributes.get(key);
        return v == null ? defaultValue : String.valueOf(v);
    }
    public int getIntAttribute(String key) throws HyphenateException { return ((Number) attr(key, Number.class)).intValue(); }
    public int getIntAttribute(String key, int defaultValue) {
        Object v = attributes.get(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }
    public long getLongAttribute(String key, long defaultValue) {
        Object v = attributes.get(key);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }
    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object v = attributes.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    /** A JSON object attribute, or a text attribute holding one. */
    public JSONObject getJSONObjectAttribute(String key) throws HyphenateException {
        Object v = attr(key, Object.class);
        try {
            return v instanceof JSONObject ? (JSONObject) v : new JSONObject(String.valueOf(v));
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " is not a JSON object");
        }
    }

    /** A JSON array attribute, or a text attribute holding one. */
    public JSONArray getJSONArrayAttribute(String key) throws HyphenateException {
        Object v = attr(key, Object.class);
        try {
            return v instanceof JSONArray ? (JSONArray) v : new JSONArray(String.valueOf(v));
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " is not a JSON array");
        }
    }

    private static final Map<String, EMMessage> PARCELLED = new LinkedHashMap<String, EMMessage>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, EMMessage> eldest) {
            return size() > 200;
        }
    };

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            String id = in.readString();
            synchronized (PARCELLED) {
                EMMessage m = PARCELLED.get(id);
                return m != null ? m : EMClient.getInstance().chatManager().getMessage(id);
            }
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        synchronized (PARCELLED) {
            PARCELLED.put(msgId, this);
        }
        out.writeString(msgId);
    }

    @Override
    public String toString() {
        return "msg{id:" + msgId + ", from:" + from + ", to:" + to + ", type:" + type + ", chatType:" + chatType
                + ", direct:" + direct + ", status:" + status + ", body:" + body + ", ext:" + attributes + "}";
    }
}
