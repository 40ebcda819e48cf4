// Stand-in for the easeui fork (com.hyphenate.easeui.EaseConstant): message attribute names shared by the stand-in.
package com.hyphenate.easeui;

public class EaseConstant {
    /** Boolean attribute: the text message is a sticker (its body is the sticker name). */
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
    /** String attribute: id of a built-in sticker (createExpressionMessage). */
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";
    /** Boolean attribute: the sticker is a custom image (createExprXMessage). */
    public static final String MESSAGE_ATTR_IS_IMG_EXPRESSION = "jpzim_is_big_expression";
    /** String attribute: URL or path of the custom sticker image (createExprXMessage). */
    public static final String MESSAGE_ATTR_IMG_EXPRESSION_PATH = "jpzim_big_expression_path";
    /** @-mention attribute: "ALL" or a JSON array of user names. */
    public static final String MESSAGE_ATTR_AT_MSG = "em_at_list";
    public static final String MESSAGE_ATTR_VALUE_AT_MSG_ALL = "ALL";
    /** Boolean attribute of a "ding" (read-receipt requested) message. */
    public static final String MESSAGE_ATTR_IS_DING = "em_ding_msg";

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
}
