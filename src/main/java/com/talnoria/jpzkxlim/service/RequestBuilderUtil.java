/*
 * Builds one request descriptor per server call. Each static method creates a
 * RequestService.Request, sets its reqMethod to 1, and attaches xUtils RequestParams whose URL is
 * ApiConstValue.BASE_URL plus an endpoint path, with that call's form fields in the body. No
 * method sends anything or keeps state, so callers get a configured Request and are the ones who
 * run it. Most methods that take a session token also add client_type "1", while the time, SMS,
 * login, heartbeat, online-list, version, advert and generic builders do not. requestNewLogin,
 * requestSetFire and requestCreate choose their fields or path from their arguments; all others
 * use fixed paths and keys.
 */
package com.talnoria.jpzkxlim.service;

import android.text.TextUtils;

import com.talnoria.jpzkxlim.ApiConstValue;

import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * Only static builders and no fields, so each call yields a fresh Request and RequestParams that
 * no other call touches.
 */
public class RequestBuilderUtil {
    /**
     * 获取服务器时间
     *
     * @return
     */
    public static RequestService.Request requestServiceTime() {
        // The params carry only the URL and no body fields, so this call has no token or
        // client_type.
        RequestService.Request request = new RequestService.Request();
        // Every builder in this class sets the same reqMethod value of 1, so any change to how
        // calls are issued has to be repeated across all of them.
        request.reqMethod = 1;
        // The URL is formed by plain string concatenation and the paths have no leading slash, so
        // BASE_URL must end with a separator for them to join correctly.
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/common/time");
        request.params = params;
        return request;
    }

    /**
     * Passes the number and the area value unchanged as mobile and nationcode, with no formatting
     * or validation here, so callers must supply both already in the form the server expects.
     */
    public static RequestService.Request requestsendSms(String phoneNumber, String area) {
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/register/newSendSms");
        params.addBodyParameter("mobile", phoneNumber);
        params.addBodyParameter("nationcode", area);
        request.params = params;
        return request;
    }

    /**
     * Posts session_id and code unchanged, with no token or client_type field.
     */
    public static RequestService.Request requestVerifySms(String session_id, String code) {
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/register/verifySms");
        params.addBodyParameter("session_id", session_id);
        params.addBodyParameter("code", code);
        request.params = params;
        return request;
    }


    /**
     * Posts to register/login directly under BASE_URL rather than under api/, with a fixed type of
     * "1" and no password or client_type.
     */
    public static RequestService.Request requestLogin(String mobile) {
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "register/login");
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("type", "1");
        request.params = params;
        return request;
    }


    /**
     * The type argument chooses between two bodies sent to the same loginPassword path. For
     * example, type "1" sends password, way_type "1", mobile and client_type, while type "2" sends
     * only way_type "2", mobile and client_type.
     */
    public static RequestService.Request requestNewLogin(String type, String mobile, String pass) {
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/register/loginPassword");
        // Only the exact string "1" selects the password branch; null, "" or any other value such
        // as "2" falls to way_type "2".
        if (TextUtils.isEmpty(type) || !"1".equals(type)) {
            params.addBodyParameter("way_type", "2");
        } else {
            // pass is added only in this branch, so in the way_type "2" case whatever pass holds
            // is not sent.
            params.addBodyParameter("password", pass);
            params.addBodyParameter("way_type", "1");
        }
        // mobile and client_type are added after the branch, so both are present whichever
        // way_type was chosen.
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("client_type", "1");
        request.params = params;
        return request;
    }


    /**
     * Uses the same register/login path as requestLogin, but sends client_type "1" and password
     * instead of type, so the two requests differ only in their body fields.
     */
    public static RequestService.Request requestRegister(String mobile, String pass) {
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "register/login");
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("password", pass);
        request.params = params;
        return request;
    }


    /**
     * Sends the same fields as requestRegister plus user_name, but to api/register/registerLogin
     * instead.
     */
    public static RequestService.Request requestRegisterNew(String mobile, String pass, String user_name) {
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/register/registerLogin");
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("password", pass);
        params.addBodyParameter("user_name", user_name);
        request.params = params;
        return request;
    }


    /**
     * The user is identified only by the token; no user id or mobile is sent.
     */
    public static RequestService.Request requestUserInfo(String token) {
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/user/userInfo");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        request.params = params;
        return request;
    }


    /**
     * 修改手机号
     *
     * @param token
     * @param mobile
     * @return
     */
    public static RequestService.Request requestUpMobile(String token, String mobile) {
        // The body holds only token, client_type and the mobile argument, with no old number or
        // verification code.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/user/updateMobile");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("mobile", mobile);
        request.params = params;
        return request;
    }

    /**
     * 修改用户名
     *
     * @param token
     * @param userName
     * @return
     */
    public static RequestService.Request requestUpName(String token, String userName) {
        // The key is camel-case userName, unlike the snake-case user_name in requestRegisterNew,
        // so the two keys are not interchangeable.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/user/updateUserName");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("userName", userName);
        request.params = params;
        return request;
    }

    /**
     * 修改头像
     *
     * @param token
     * @param portrait
     * @return
     */
    public static RequestService.Request requestupPortrait(String token, String portrait) {
        // portrait is added as a String body parameter, so it travels as text rather than as a
        // file part.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/user/updatePortrait");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("portrait", portrait);
        request.params = params;
        return request;
    }

    /**
     * 获取指定手机信息（搜索好友）
     *
     * @param token
     * @param phone
     * @return
     */
    public static RequestService.Request requestgetUserInfo(String token, String phone) {
        // The phone argument is sent under the key mobile to getUserByMobile.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/user/getUserByMobile");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("mobile", phone);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestgetUserIdInfo(String token, String userId) {
        // Counterpart of requestgetUserInfo that looks up by user_id instead of mobile, with the
        // same token and client_type fields.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/user/getUserByUserId");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("user_id", userId);
        request.params = params;
        return request;
    }


    /**
     * 登陆记录
     *
     * @param token
     * @param pageIndex
     * @return
     */
    public static RequestService.Request requestRecordList(String token, int pageIndex) {
        // pageIndex is converted with String.valueOf, so 2 becomes "2". There is no bounds check,
        // so 0 or a negative value such as -1 is sent as "0" or "-1".
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/user/getLoginTrace");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("pageIndex", String.valueOf(pageIndex));
        request.params = params;
        return request;
    }

    /**
     * 获取用户在线状态
     *
     * @param userid
     * @param token
     * @return
     */
    public static RequestService.Request requestgetOnLineList(String userid, String token) {
        // The single userid string is sent unchanged under the plural key userIds, followed by the
        // token. Unlike most token calls, no client_type is sent.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/common/getOnlineUserId");
        params.addBodyParameter("userIds", userid);
        params.addBodyParameter("token", token);
        request.params = params;
        return request;
    }

    /**
     * 用户在线保活接口
     *
     * @param token
     * @return
     */
    public static RequestService.Request requestOnLine(String token) {
        // Carries only the token, with no client_type. Nothing here schedules repeats, so any
        // periodic sending is up to the caller.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/common/heartbeat");
        params.addBodyParameter("token", token);
        request.params = params;
        return request;
    }

    /**
     * 获取用户最后在线时间
     *
     * @param token
     * @param target_id
     * @return
     */
    public static RequestService.Request requestUserLineTime(String token, String target_id) {
        // target_id is sent beside token and client_type, so the user whose time is read is chosen
        // only by that field.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/user/getUserLastOnlineTime");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_id", target_id);
        request.params = params;
        return request;
    }

    /**
     * 修改好友备注
     *
     * @param token
     * @param user_id
     * @param newName
     * @return
     */
    public static RequestService.Request requestEditFriendName(String token, String user_id, String newName) {
        // The user_id parameter is sent under target_user_id, and the new label goes under the
        // camel-case key newName.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/editFriendNickname");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_user_id", user_id);
        params.addBodyParameter("newName", newName);
        request.params = params;
        return request;
    }

    /**
     * 添加好友申请
     *
     * @param token
     * @param target_id
     * @param targetName
     * @param message
     * @return
     */
    public static RequestService.Request requestApplyFor(String token, String target_id, String targetName, String message) {
        // message is posted under remark and targetName under target_user_name; all four values
        // are passed unchanged.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/applyFor");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_user_id", target_id);
        params.addBodyParameter("target_user_name", targetName);
        params.addBodyParameter("remark", message);
        request.params = params;
        return request;
    }

    /**
     * 同意添加好友申请
     *
     * @param token
     * @param target_user_id
     * @return
     */
    public static RequestService.Request requestAgree(String token, String target_user_id) {
        // Same three fields as requestRefuse, so only the agree path decides what the server does.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/agree");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_user_id", target_user_id);
        request.params = params;
        return request;
    }

    /**
     * 忽略添加好友申请
     *
     * @param token
     * @param target_user_id
     * @return
     */
    public static RequestService.Request requestRefuse(String token, String target_user_id) {
        // The body matches requestAgree field for field; the refuse path is the only difference.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/refuse");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_user_id", target_user_id);
        request.params = params;
        return request;
    }

    /**
     * 新朋友邀请列表
     *
     * @param token
     * @return
     */
    public static RequestService.Request requestInviteList(String token) {
        // Sends no paging field, unlike requestRecordList and requestGroupUserList.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/inviteList");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        request.params = params;
        return request;
    }

    /**
     * 好友列表
     *
     * @param token
     * @return
     */
    public static RequestService.Request requestFriendList(String token) {
        // The body is just token and client_type, the same pair as requestInviteList,
        // requestMyGroup and requestTopData, so the path alone selects the data.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/friendList");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        request.params = params;
        return request;
    }

    /**
     * 删除好友
     *
     * @param token
     * @param target_user_id
     * @return
     */
    public static RequestService.Request requestDelFriend(String token, String target_user_id) {
        // Uses the target_user_id key, the same one requestAgree, requestRefuse and
        // requestChangStar send.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/delFriend");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_user_id", target_user_id);
        request.params = params;
        return request;
    }

    /**
     * 创建群聊
     *
     * @param token
     * @param group_name
     * @param group_portrait
     * @param group_type
     * @return
     */
    public static RequestService.Request requestCreateGroup(String token, String group_name, String group_portrait, int group_type) {
        // group_type is an int converted with String.valueOf, so 1 becomes "1"; group_name and
        // group_portrait are passed unchanged.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/group/create");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_name", group_name);
        params.addBodyParameter("group_portrait", group_portrait);
        params.addBodyParameter("group_type", String.valueOf(group_type));
        request.params = params;
        return request;
    }

    /**
     * 群详情
     *
     * @param token
     * @param group_id
     * @return
     */
    public static RequestService.Request requestGroupDetail(String token, String group_id) {
        // group_id is passed as a string and not parsed, so whatever id text the caller holds goes
        // to the server as-is.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/group/detail");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        request.params = params;
        return request;
    }


    /**
     * 编辑群
     *
     * @param token
     * @param group_id
     * @param groupName
     * @param group_portrait
     * @return
     */
    public static RequestService.Request requestGroupEdit(String token, String group_id, String groupName, String group_portrait) {
        // Name and portrait are both always added, with no branch to leave one out, so whatever
        // the caller passes for each is handed to addBodyParameter.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/group/edit");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        params.addBodyParameter("group_name", groupName);
        params.addBodyParameter("group_portrait", group_portrait);
        request.params = params;
        return request;
    }

    /**
     * 解散群
     *
     * @param token
     * @param group_id
     * @return
     */
    public static RequestService.Request requestGroupDel(String token, String group_id) {
        // Same body as requestGroupUserExit; only the group/delete path, versus groupUser/exit,
        // separates the two.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/group/delete");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        request.params = params;
        return request;
    }

    /**
     * 好友或群聊置顶
     *
     * @param token
     * @param target_id
     * @param type
     * @return
     */
    public static RequestService.Request requestZhiDing(String token, String target_id, String type) {
        // type is a free string with no check. zhiding, delZhiding and checkZhiding all get the
        // same three fields, so these builders differ only in path.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/zhiding");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_id", target_id);
        params.addBodyParameter("type", type);
        request.params = params;
        return request;
    }

    /**
     * 解除好友或群聊置顶
     *
     * @param token
     * @param target_id
     * @param type
     * @return
     */
    public static RequestService.Request requestDelZhiDing(String token, String target_id, String type) {
        // The body matches requestZhiDing field for field; the delZhiding path is the only change.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/delZhiding");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_id", target_id);
        params.addBodyParameter("type", type);
        request.params = params;
        return request;
    }

    /**
     * 好友或群聊查询置顶状态
     *
     * @param token
     * @param target_id
     * @param type
     * @return
     */
    public static RequestService.Request requestCheckZhiDing(String token, String target_id, String type) {
        // The third builder with the same target_id and type fields, sent to checkZhiding.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/checkZhiding");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_id", target_id);
        params.addBodyParameter("type", type);
        request.params = params;
        return request;
    }


    /**
     * 好友星标修改
     *
     * @param token
     * @param target_user_id
     * @return
     */
    public static RequestService.Request requestChangStar(String token, String target_user_id) {
        // Only the target id is sent, with no on or off value, so what the change does is decided
        // by the server.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/changeStar");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_user_id", target_user_id);
        request.params = params;
        return request;
    }


    public static RequestService.Request requestChangShield(String token, String target_user_id) {
        // Same body as requestChangStar, sent to changeShield, and again with no on or off value.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/changeShield");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_user_id", target_user_id);
        request.params = params;
        return request;
    }


    /**
     * 批量添加群成员
     *
     * @param token
     * @param group_id
     * @param group_user_ids
     * @return
     */
    public static RequestService.Request requestAddGroupUser(String token, String group_id, String group_user_ids) {
        // group_user_ids is one string sent unchanged, so any joining of several ids has to happen
        // before this call.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/addBatch");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        params.addBodyParameter("group_user_ids", group_user_ids);
        request.params = params;
        return request;
    }


    /**
     * 群成员列表
     *
     * @param token
     * @param group_id
     * @param pageIndex
     * @return
     */
    public static RequestService.Request requestGroupUserList(String token, String group_id, String pageIndex) {
        // pageIndex is already a String here and is sent as-is, unlike requestRecordList, which
        // converts an int.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/groupUserList");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        params.addBodyParameter("pageIndex", pageIndex);
        request.params = params;
        return request;
    }


    public static RequestService.Request requestGroupUList(String token, String group_id) {
        // Uses the same groupUser/groupUserList path as requestGroupUserList but sends no
        // pageIndex field, so callers that need a specific page must use that method.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/groupUserList");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        request.params = params;
        return request;
    }

    /**
     * 退出群聊
     *
     * @param token
     * @param group_id
     * @return
     */
    public static RequestService.Request requestGroupUserExit(String token, String group_id) {
        // No user id is sent, only token, client_type and group_id.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/exit");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        request.params = params;
        return request;
    }


    /**
     * 我的群聊列表
     *
     * @param token
     * @return
     */
    public static RequestService.Request requestMyGroup(String token) {
        // requestGroupSlist and requestForward send this same token and client_type body to other
        // getMyGroup paths.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/getMyGroup");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        request.params = params;
        return request;
    }

    /**
     * 修改本人群聊昵称
     *
     * @param token
     * @param group_id
     * @param nickname
     * @return
     */
    public static RequestService.Request requestEditMyGroup(String token, String group_id, String nickname) {
        // Sends nickname without target_user_id. requestEditGroupName adds target_user_id and
        // posts to a different path, editNormalNickName.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/editNickName");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        params.addBodyParameter("nickname", nickname);
        request.params = params;
        return request;
    }

    /**
     * 转让群聊
     *
     * @param token
     * @param group_id
     * @param newowner_id
     * @return
     */
    public static RequestService.Request requestChatGroup(String token, String group_id, String newowner_id) {
        // The path is group/chatgroups, and the fields are group_id and newowner_id, with the new
        // owner id passed unchanged.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/group/chatgroups");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        params.addBodyParameter("newowner_id", newowner_id);
        request.params = params;
        return request;
    }


    /**
     * 删除群成员
     *
     * @param token
     * @param group_id
     * @param group_user_ids
     * @return
     */
    public static RequestService.Request requestdelGroup(String token, String group_id, String group_user_ids) {
        // Sends group_user_ids to removeBatch, the same key requestAddGroupUser sends to addBatch,
        // so both take ids in the same string form.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/removeBatch");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        params.addBodyParameter("group_user_ids", group_user_ids);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestTopData(String token) {
        // Only token and client_type are sent to getTopData, with no target_id or type, unlike
        // requestCheckZhiDing.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/contacts/getTopData");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        request.params = params;
        return request;
    }


    public static RequestService.Request requestApp() {
        // Sends a fixed type of "1" and no token, so it can be built without any session.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/common/getVersion");
        params.addBodyParameter("type", "1");
        request.params = params;
        return request;
    }


    public static RequestService.Request requestCreate(String token, String flag, Map<String, String> map) {
        // Generic builder: flag is the whole path appended to BASE_URL, and each map entry becomes
        // a body field. For flag "api/x" and a map {a=1, b=2}, the request goes to BASE_URL +
        // "api/x" with body a=1 and b=2, and no client_type is added unless the map contains it.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + flag);
        // A null or empty map skips the loop and leaves a body-less request to the given path. The
        // null check is what keeps a null map from throwing in keySet().
        if (map != null && map.size() > 0) {
            // Fields are added in the map's iteration order, so a HashMap gives no fixed order
            // while a LinkedHashMap keeps insertion order. Each value is fetched again with get.
            for (String key : map.keySet()) {
                String value = map.get(key);
                params.addBodyParameter(key, value);
            }
        }
        request.params = params;
        return request;
    }


    /**
     * Pairs with requestEditNotice through the same group_id field, but reads from getNotice.
     */
    public static RequestService.Request requestGetNotice(String token, String groupId) {
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/group/getNotice");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupId);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestEditNotice(String token, String groupId, String notice) {
        // The notice text is posted whole under notice, with no length check or trimming here.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/group/submitNotice");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("notice", notice);
        request.params = params;
        return request;
    }


    public static RequestService.Request requestAddManager(String token, String groupId, String newUserId) {
        // The user id goes under newManager_id; its counterpart requestOldManager uses
        // oldManager_id for delManager.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/addManager");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("newManager_id", newUserId);
        request.params = params;
        return request;
    }


    public static RequestService.Request requestOldManager(String token, String groupId, String oldUserId) {
        // Same token, client_type and group_id as requestAddManager, but the id goes under
        // oldManager_id.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/delManager");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("oldManager_id", oldUserId);
        request.params = params;
        return request;
    }


    public static RequestService.Request requestsetShield(String token, String groupId, String groupUserId) {
        // groupUserId is camel case beside snake-case group_id; both keys are sent exactly as
        // spelled here.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/setShieldSingle");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("groupUserId", groupUserId);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestcancelShield(String token, String groupId, String groupUserId) {
        // Same fields as requestsetShield; only the cancelShieldSingle path differs.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/cancelShieldSingle");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("groupUserId", groupUserId);
        request.params = params;
        return request;
    }


    public static RequestService.Request requestsetFocus(String token, String groupId, String focusUserId) {
        // focusUserId is paired with group_id, and requestcancelFocus sends the same two fields to
        // cancelFocus.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/setFocus");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("focusUserId", focusUserId);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestcancelFocus(String token, String groupId, String focusUserId) {
        // Mirror of requestsetFocus: identical keys and values, different path.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/cancelFocus");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("focusUserId", focusUserId);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestAddGroupid(String token, String groupId) {
        // Sends only group_id with token and client_type to addOneLinshi; no member id is
        // included.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/addOneLinshi");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupId);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestSetFire(String token, String target_user_id, int type) {
        // The body fields do not depend on type; only the path does.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        // Only type == 1 selects setYhjf, and any other value, such as 0 or 2, selects cancelYhjf.
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + (type == 1 ? "api/contacts/setYhjf" : "api/contacts/cancelYhjf"));
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("target_user_id", target_user_id);
        request.params = params;
        return request;
    }


    public static RequestService.Request requestGroupUser(String token, String group_id, String target_user_id) {
        // Sends group_id and target_user_id together, so the member is picked within that one
        // group.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/getOneGroupUserInfo");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        params.addBodyParameter("target_user_id", target_user_id);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestGroupSlist(String token) {
        // Same body as requestMyGroup, sent to getMyGroupOnlyGroupId.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/getMyGroupOnlyGroupId");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        request.params = params;
        return request;
    }

    public static RequestService.Request requestGroupSheild(String token, String group_id) {
        // Only group_id is sent, with no member id, in contrast to the per-member
        // requestsetShield.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/group/setAllBanned");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestCancelGroupSheild(String token, String group_id) {
        // Sends the same three fields as requestGroupSheild to the cancelAllBanned path.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/group/cancelAllBanned");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestSetPing(String token, String group_id) {
        // The path is under groupUser, not group, and the body carries only group_id;
        // requestCancelPing mirrors it with cancelPingbi.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/setPingbi");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        request.params = params;
        return request;
    }


    public static RequestService.Request requestCancelPing(String token, String group_id) {
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/cancelPingbi");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestEditGroupName(String token, String group_id, String name, String target_user_id) {
        // name is posted under nickname together with target_user_id to editNormalNickName; no
        // group_name field is sent.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/editNormalNickName");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", group_id);
        params.addBodyParameter("nickname", name);
        params.addBodyParameter("target_user_id", target_user_id);
        request.params = params;
        return request;
    }


    public static RequestService.Request requestPhizList(String token) {
        // Only token and client_type are sent to phiz/list.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/phiz/list");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        request.params = params;
        return request;
    }

    public static RequestService.Request requestAddPhiz(String token, String url, String type) {
        // The url argument is sent under phiz_name, and type is a free string passed unchanged.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/phiz/save");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("phiz_name", url);
        params.addBodyParameter("type", type);
        request.params = params;
        return request;
    }


    public static RequestService.Request requestDelePhiz(String token, String ids) {
        // ids is one string sent under phiz_ids, so, as with group_user_ids, combining several ids
        // happens before this call.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/phiz/delBatch");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("phiz_ids", ids);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestSetPass(String token, String pass) {
        // Sends the password with the token and client_type only; no old password or code is in
        // this body.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/register/resetPassword");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("password", pass);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestInfoRm(String token, String by_inform_id, String information, String other_information, String inform_type) {
        // All five arguments are passed unchanged. information and other_information are separate
        // fields, and inform_type is sent as text even if it holds a number.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/inform/create");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("by_inform_id", by_inform_id);
        params.addBodyParameter("information", information);
        params.addBodyParameter("other_information", other_information);
        params.addBodyParameter("inform_type", inform_type);
        request.params = params;
        return request;
    }


    public static RequestService.Request requestAdvert() {
        // Body-less like requestServiceTime: the URL is the only content.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/common/advertQuery");
        request.params = params;
        return request;
    }

    public static RequestService.Request requestForward(String token) {
        // Same body as requestMyGroup, sent to getMyGroupForZhuanfa.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/getMyGroupForZhuanfa");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        request.params = params;
        return request;
    }


    public static RequestService.Request requestSaveRecallMsg(String token, String groupId, String message_id, String userId) {
        // Mixes key styles, with group_id and message_id in snake case and userId in camel case;
        // each is sent exactly as spelled.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/group/saveRevokeMessageRecord");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("message_id", message_id);
        params.addBodyParameter("userId", userId);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestRevokeMsgRecord(String token, String groupId) {
        // The single groupId goes under the plural key groupIds, not group_id as in
        // requestSaveRecallMsg.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/group/getRevokeMessageRecord");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("groupIds", groupId);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestSetAddType(String token, String type) {
        // type is passed unchanged; requestCancelAddType sends the same three fields to
        // cancelAddType.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/user/setAddType");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("type", type);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestCancelAddType(String token, String type) {
        // Mirror of requestSetAddType; only the path differs.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/user/cancelAddType");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("type", type);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestSetStopSpeakTime(String token, String groupid, String groupUserId, String time) {
        // time is a string sent as jinyan_time without parsing, so its unit and format are
        // whatever the caller supplies.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/setShieldSingleTime");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupid);
        params.addBodyParameter("groupUserId", groupUserId);
        params.addBodyParameter("jinyan_time", time);
        request.params = params;
        return request;
    }

    public static RequestService.Request requestCancelStopSpeak(String token, String groupid, String groupUserId) {
        // Same keys as requestSetStopSpeakTime minus jinyan_time, sent to cancelShieldSingleTime.
        RequestService.Request request = new RequestService.Request();
        request.reqMethod = 1;
        RequestParams params = new RequestParams(ApiConstValue.BASE_URL + "api/groupUser/cancelShieldSingleTime");
        params.addBodyParameter("token", token);
        params.addBodyParameter("client_type", "1");
        params.addBodyParameter("group_id", groupid);
        params.addBodyParameter("groupUserId", groupUserId);
        request.params = params;
        return request;
    }
}
