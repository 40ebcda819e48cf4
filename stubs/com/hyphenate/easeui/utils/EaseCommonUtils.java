// Stand-in for the easeui fork's EaseCommonUtils: conversation types, sticker messages, digests, device checks.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;

public class EaseCommonUtils {
    /** Digest of a sticker message, and body of a sticker sent without a name. */
    public static final String DIGEST_STICKER = "[表情]";

    /** chatType 1 single chat, 2 group, anything else (3) chat room. */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == EaseConstant.CHATTYPE_GROUP) {
            return EMConversation.EMConversationType.GroupChat;
        }
        return EMConversation.EMConversationType.ChatRoom;
    }

    /**
     * A built-in sticker: a text message whose body is the sticker name (not encrypted), with
     * em_is_big_expression = true and em_expression_id = identityCode.
     */
    public static EMMessage createExpressionMessage(String toChatUsername, String expressionName, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage(stickerBody(expressionName), toChatUsername);
        message.setAttribute(EaseConstant.MESSAGE_ATTR_IS_BIG_EXPRESSION, true);
        if (identityCode != null) {
            message.setAttribute(EaseConstant.MESSAGE_ATTR_EXPRESSION_ID, identityCode);
        }
        return message;
    }

    /**
     * A custom image sticker: like createExpressionMessage, plus jpzim_is_big_expression = true and
     * jpzim_big_expression_path = the image URL or path.
     */
    public static EMMessage createExprXMessage(String toChatUsername, String expressionName, String bigIconPath) {
        EMMessage message = EMMessage.createTxtSendMessage(stickerBody(expressionName), toChatUsername);
        message.setAttribute(EaseConstant.MESSAGE_ATTR_IS_BIG_EXPRESSION, true);
        message.setAttribute(EaseConstant.MESSAGE_ATTR_IS_IMG_EXPRESSION, true);
        if (bigIconPath != null) {
            message.setAttribute(EaseConstant.MESSAGE_ATTR_IMG_EXPRESSION_PATH, bigIconPath);
        }
        return message;
    }

    private static String stickerBody(String name) {
        return name == null || name.isEmpty() ? DIGEST_STICKER : name;
    }

    /**
     * One-line summary: the (still encrypted) text body for text, "[表情]" for stickers,
     * "[图片]", "[语音]", "[视频]", "[位置]", "[文件]" for media, and "" for commands and
     * anything without content. Readers pass it through AesUtils.decryptI.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        if (message == null || message.getType() == null) {
            return "";
        }
        switch (message.getType()) {
            case TXT:
                if (message.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_BIG_EXPRESSION, false)) {
                    return DIGEST_STICKER;
                }
                if (message.getBody() instanceof EMTextMessageBody) {
                    String text = ((EMTextMessageBody) message.getBody()).getMessage();
                    return text == null ? "" : text;
                }
                return "";
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }

    public static boolean isNetWorkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
