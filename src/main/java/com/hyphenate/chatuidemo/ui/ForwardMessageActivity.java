/*
 * Forwards one or several stored chat messages to a contact or group that the user picks from the
 * inherited picker list. A tap on a list item resolves a display name. Private targets go straight
 * to a confirmation dialog. Group targets first re-fetch the per-group permission list from the
 * server, then check admin and mute status and a recent-send rate limit. On confirm, a background
 * task rebuilds each source message by its type as a new outgoing message and sends it. Only the
 * send flagged as last closes the loading dialog and finishes with RESULT_OK. Videos with no local
 * file go through a queued download dialog, and group or mute broadcasts trigger a permission
 * refresh.
 */
package com.hyphenate.chatuidemo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.GroupListCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.UserCacheInfo;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.easeui.utils.AesUtils;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.util.PathUtil;
import com.talnoria.jpzkxlim.activity.PickContactNewXActivity;
import com.talnoria.jpzkxlim.bean.GroupAuthBean;
import com.talnoria.jpzkxlim.bean.PickContactXBean;
import com.talnoria.jpzkxlim.bean.UserList;
import com.talnoria.jpzkxlim.dialog.DownLoadDialog;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.SharedPreferencesUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ForwardMessageActivity extends PickContactNewXActivity{
	/**
	 * Id of the single message to forward; it is set only when the intent carries no batch list.
	 */
	private String forward_msg_id;
	private static final String TAG="ForwardMessageActivity";
	private boolean isGroup;
	private String currentToUser;
	private String currentUsernName;//当前登录用户名字
	private List<String> messageList;//批量转发的消息列表
	/**
	 * Contact item picked last; setDialog, checkOutMsgList and setAttribute read its user id from
	 * here.
	 */
	private PickContactXBean dataBean = null;
	/**
	 * Permission entries from the last successful server reply, searched by isAuth; it stays null
	 * until a reply with data arrives.
	 */
	private List<GroupAuthBean.DataBean> dataBeanList = null;
	
	private long timeLag = 0;//本地时间与服务器时间的差值
	private PublicDialog dialogexit = null;
	private DownLoadDialog downDialog =null;
	// Videos waiting for the download dialog that is showing to close.
	private final List<Runnable> pendingDowns = new ArrayList<>();
	
	/**
	 * The intent carries either a serialized UserList under forward_msg_list or one id under
	 * forward_msg_id. A non-null messageList marks batch mode for the rest of the activity. The
	 * permission fetch starts here so dataBeanList may already be filled before the first tap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获得从转发消息传过来的消息ID
		if(getIntent().getSerializableExtra("forward_msg_list")!=null) {
			//批量转发
			UserList userList= (UserList) getIntent().getSerializableExtra("forward_msg_list");
			messageList = userList.getMessageList();
		}else {
			forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		}
		currentUsernName = DemoHelper.getInstance().getCurrentUsernName();
		//监听群消息与禁言广播
		registerMessageReceiver();
		upGrpupdate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so the rate check in checkOutMsgList uses the latest stored
		// server offset.
		timeLag = SharedPreferencesUtils.getInstance().getLong(SharedPreferencesUtils.TIME_LAG, 0);
	}
	
	private BroadcastReceiver exitPick;
	/**
	 * Both actions lead to the same permission re-fetch, so isAuth sees current admin and mute
	 * state. The receiver is kept in exitPick so onDestroy can unregister it.
	 */
	private void registerMessageReceiver() {
		try {
			exitPick = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						LogUtils.e(TAG, intent.getAction());
						if ("GroupChat.MSG".equals(intent.getAction())) {
							String type = intent.getStringExtra("type");
							upGrpupdate();
						}else if ("EMisStopTalk".equals(intent.getAction())){
							String groupid = intent.getStringExtra("groupid");
							String userid = intent.getStringExtra("userid");
							String istalk = intent.getStringExtra("EMisStopTalk");
							upGrpupdate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("GroupChat.MSG");
			intentFilter.addAction("EMisStopTalk");
			registerReceiver(exitPick, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onListItemClick(PickContactXBean pickForwadBean) {
		dataBean = pickForwadBean;
		if (dataBean != null){
			isGroup = false;
			String name;
			String resultUserId = dataBean.getUserid();
			String resultNickName;
			if ("1".equals(dataBean.getUitype())){
				//用户昵称
				resultNickName = dataBean.getTarget_user_nickname();
				if (TextUtils.isEmpty(resultNickName)){
					//从缓存中获取
					UserCacheInfo userCacheInfo = UserCacheManager.get(resultUserId);
					if (userCacheInfo != null){
						resultNickName = userCacheInfo.getNickName();
					}
				}
				name = resultNickName;
				isGroup = false;
			}else{
				//群昵称
				resultNickName = dataBean.getTarget_user_nickname();
				if (TextUtils.isEmpty(resultNickName)){
					//从缓存中获取
					GroupListCacheInfo groupCacheInfo = GroupListManager.getGroupInfo(resultUserId);
					if (groupCacheInfo != null){
						resultNickName = groupCacheInfo.getGroup_name();
					}
				}
				name = resultNickName;
				isGroup = true;
			}
			if (isGroup){
				upGrpupdate(new onUserPermission(){
					@Override
					public void onSuccess() {
						// Codes from isAuth: 1 admin gets the dialog with no limits; 2 member is
						// rate-checked, and batches over 10 are refused; 0 means the group was not
						// in the reply; -1 means muted.
						int istype = isAuth(dataBean.getUserid());
						if (istype == 1) {
							setDialog(name,isGroup,dataBean.getUserid());
						} else if (istype == 2) {
							// The last argument asks the SDK to create the conversation if none
							// exists, so the rate check also works for a group never opened here.
							EMConversation conversation = EMClient.getInstance().chatManager()
									.getConversation(dataBean.getUserid(), EMConversation.EMConversationType.GroupChat, true);
							if (messageList!= null) {
								if (messageList.size()>10) {
									showToast("您不是管理员,不能一次性转发到群超过10条消息!");
								} else {
									checkOutMsgList(conversation, name, messageList);
								}
							} else {
								checkOutMsgList(conversation, name, forward_msg_id);
							}
						}else if (istype == 0){
							showToast("网络缓慢,不能转发到群!");
						} else {
							showToast("您被禁言,不能转发!");
						}
					}
					@Override
					public void onError() {
						showToast("网络缓慢,不能转发到群!");
					}
				});
			} else {
				setDialog(name, isGroup,dataBean.getUserid());
			}
		}
	}
	
	/**
	 * Wraps the single id in a one-item list so both paths share the same count check.
	 */
	private void checkOutMsgList(EMConversation conversation,String finalName, String msg) {
		List<String> strings = new ArrayList<>();
		strings.add(msg);
		checkOutMsgList(conversation, finalName, strings);
	}
	
	/**
	 * Loads up to 200 stored messages and walks them from the end of the list. It counts the
	 * current user's messages sent within the last 60 seconds on the server-adjusted clock,
	 * stopping at 10. The allowance is 10 minus that count. For example, 7 recent sends leave 3,
	 * so forwarding 3 shows the dialog and forwarding 4 is refused. A null message list shows
	 * neither a toast nor a dialog.
	 */
	private void checkOutMsgList(EMConversation conversation,String finalName, List<String> list) {
		List<EMMessage> messages = conversation.loadMoreMsgFromDB(null, 200);
		List<EMMessage> emMessageList = new ArrayList<>();
		
		long timeStamp = System.currentTimeMillis() + timeLag;
		
		if (messages != null) {
			for (int i = messages.size()-1; i>=0; i--) {
				EMMessage emMessage = messages.get(i);
				if (emMessage.getFrom().equals(currentUsernName)) {
					// Integer division truncates, so an age of 60,999 ms becomes 60 and counts,
					// while 61,000 ms becomes 61 and does not.
					if ((timeStamp - emMessage.getMsgTime())/1000 <= 60) {
						emMessageList.add(emMessage);
					}
				}
				if (emMessageList.size() == 10) {
					break;
				}
			}
			if (emMessageList.size()>0) {
				if (emMessageList.size() == 10) {
					showToast("您在该群发言过于频繁，请稍后再试");
					return;
				} else {
					int delt = 10-emMessageList.size();
					if (delt >= list.size()) {
						setDialog(finalName, isGroup, dataBean.getUserid());
					} else {
						showToast("您在该群发言过于频繁,不可转发过多的消息数量,请稍后再试");
						return;
					}
				}
			} else {
				setDialog(finalName,isGroup,dataBean.getUserid());
			}
		}
		
		
	}
	
	/**
	 * Only one confirmation can be open. While dialogexit is non-null, later calls are ignored,
	 * and the dismiss listener clears it. The confirm handler uses the name, isGroup and userid of
	 * the call that created the dialog.
	 */
	private void setDialog(String name, boolean isGroup, String userid) {
		
		if(dialogexit==null) {
			dialogexit = new PublicDialog(this, "温馨提示", "确定转发到:"+name+"?");
			dialogexit.setClicklistener(new PublicDialog.OnListener() {
				
				@Override
				public void doConfirm() {
					if(dataBean!=null) {
						showLogdingDialog("正在转发...");
						ThreadTool.I().executeSafe(new Runnable() {
							@Override
							public void run() {
								// Batch mode takes priority over forward_msg_id. Only the last
								// index passes true, so earlier items send without closing the
								// activity.
								if(messageList!=null) {//批量转发
									if (!messageList.isEmpty()) {
										int size = messageList.size();
										for (int i = 0; i < size; i++) {
											if (i == size-1) {
												forwardMessage(messageList.get(i), isGroup, userid, true);
											} else {
												forwardMessage(messageList.get(i), isGroup, userid, false);
											}
										}
									} else {
										showToast("没有选择项");
									}
								}else if(!TextUtils.isEmpty(forward_msg_id)){//一条条转发
									try {
										forwardMessage(forward_msg_id, isGroup, userid);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
						
					}
				}

				@Override
				public void doCancel() {
				}
			});
			dialogexit.show();
			dialogexit.setCanceledOnTouchOutside(false);
			dialogexit.setCancelable(false);
			dialogexit.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog){
					dialogexit = null;
				}
			});
		}
	}

	/**
	 * The single-message form always passes true, so its one send finishes the activity.
	 */
	private void forwardMessage(String forward_msg_id, boolean isGroup,String userid) {
		forwardMessage(forward_msg_id, isGroup, userid, true);
	}
	
	/**
	 * Looks up the original by id in the local store and rebuilds an outgoing message by type.
	 * Each send helper receives forwardFinish, which decides whether that send closes the screen.
	 * A type not handled in the switch sends nothing.
	 */
	private void forwardMessage(String forward_msg_id, boolean isGroup,String userid, boolean forwardFinish) {
		currentToUser = userid;
		//此处转发时需建立一条消息体传入自己拼接的消息
		EMMessage forward_msg = EMClient.getInstance().chatManager().getMessage(forward_msg_id);
		if(null == forward_msg){
			showToast("转发消息失败，请重试");
		}else{
			EMMessage.Type type =forward_msg.getType();
			switch (type) {
			case TXT:
				// Text messages split four ways. A big expression with the jpzim flag goes out as
				// an image expression using its stored path. Any other big expression is sent by
				// its expression id. A card becomes a new "[名片]" text with the card ids copied
				// over. Plain text is decrypted and then sent.
				if(forward_msg.getBooleanAttribute("em_is_big_expression", false)){
					boolean isImg = forward_msg.getBooleanAttribute("jpzim_is_big_expression", false);
					if(isImg){
						sendBigExprXMessage(((EMTextMessageBody)forward_msg.getBody()).getMessage() , forward_msg.getStringAttribute("jpzim_big_expression_path", null),isGroup, userid, forwardFinish);
					}else{
						sendBigExpressionMessage(((EMTextMessageBody)forward_msg.getBody()).getMessage(), forward_msg.getStringAttribute("em_expression_id", null), isGroup, userid, forwardFinish);		
					}	
				}else if("EMRectiveCardID".equals(forward_msg.getStringAttribute("type", ""))){
					// The card is sent directly instead of through sendMessage, so neither
					// setAttribute nor the push-channel extension is added to it.
					EMMessage cardMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
					EMTextMessageBody cardBody = new EMTextMessageBody("[名片]");
					cardMessage.addBody(cardBody);
					if(isGroup) {
						cardMessage.setChatType(EMMessage.ChatType.GroupChat);
					}else {
					  FriendsCacheInfo friend = FriendsCacheManager.getFromCache(userid);
					  if(friend!=null&&friend.getIs_yhjf()==1) {
						  cardMessage.setAttribute("isFired", 1);
					  }
					}
					cardMessage.setAttribute("type", "EMRectiveCardID");
					cardMessage.setAttribute("EMRectiveCardID", forward_msg.getStringAttribute("EMRectiveCardID", ""));
					cardMessage.setAttribute("sendCardID", forward_msg.getStringAttribute("sendCardID", ""));
					cardMessage.setTo(userid);
					//发送消息
					EMClient.getInstance().chatManager().sendMessage(cardMessage);
					uiTest(forwardFinish);
				} else{
					String content = ((EMTextMessageBody) forward_msg.getBody()).getMessage();
					if (!TextUtils.isEmpty(content)){
						// The stored body is ciphertext. It is decrypted to plain text so
						// sendTextMessage can trim it and encrypt it afresh.
						content = AesUtils.I().decryptI(content);
					}
					sendTextMessage(content, isGroup, userid, forwardFinish);
				}
					
				break;
			case IMAGE:
				// 获取图片本地路径
				String filePath = ((EMImageMessageBody)forward_msg.getBody()).getLocalUrl();
				// A null local path sends nothing. When the original file is gone, the thumbnail
				// path is sent instead.
				if (filePath != null) {
					if (!new File(filePath).exists()) {
						// 原图不存在时改发缩略图
						filePath = ((EMImageMessageBody)forward_msg.getBody()).thumbnailLocalPath();
					}
					sendImageMessage(filePath, isGroup, userid, forwardFinish);
				}
				break;
			case FILE:
				String strfile = ((EMNormalFileMessageBody)forward_msg.getBody()).getLocalUrl();
				if (strfile != null) {
					sendFileMessage(forward_msg,strfile, isGroup,userid, forwardFinish);
				}
				break;
			case VIDEO:
				String strVideo = ((EMVideoMessageBody)forward_msg.getBody()).getLocalUrl();
				// With the video on disk, a JPEG thumbnail is written into the image directory
				// under a time-stamped name and both files are sent. Otherwise the download dialog
				// is shown on the UI thread, since dialogs must be created there.
				if(strVideo != null && new File(strVideo).exists()){
					long dura = ((EMVideoMessageBody)forward_msg.getBody()).getDuration();
					File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
					try {
						FileOutputStream fos = new FileOutputStream(file);
						try {
							Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(strVideo, 3);
							thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} finally {
							fos.close();
						}
						sendVideoMessage(strVideo, file.getAbsolutePath(), (int) dura, isGroup,userid, forwardFinish);
					} catch (Exception e) {
						e.printStackTrace();
						// Only the last forward reports the failure and hides the loading dialog.
						if (forwardFinish) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissLogdingDialog();
									showToast("转发消息失败，请重试");
								}
							});
						}
					}
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downDialog(forward_msg,isGroup,userid, forwardFinish);
						}
					});
					
				}
				break;
			case LOCATION:
				String address = ((EMLocationMessageBody)forward_msg.getBody()).getAddress();
				double latitude = ((EMLocationMessageBody)forward_msg.getBody()).getLatitude();
				double longitude = ((EMLocationMessageBody)forward_msg.getBody()).getLongitude();
				sendLocationMessage(latitude, longitude, address, isGroup,userid, forwardFinish);
				break;
			default:
				break;
			}
			// When the source came from a chat room, that room is left afterwards, using the
			// source message's recipient as the room id.
			if(forward_msg.getChatType() == EMMessage.ChatType.ChatRoom){
				EMClient.getInstance().chatroomManager().leaveChatRoom(forward_msg.getTo());
			}
		}
		
	}

	/**
	 * Only one download dialog shows at a time. Further calls are queued in pendingDowns, so
	 * several videos in a batch are offered one after another. The confirm handler receives the
	 * downloaded path and builds the thumbnail and sends on a background thread. Failures are only
	 * logged.
	 */
	private void downDialog(EMMessage forward_msg, boolean isGroup, String userid, boolean isFinish){
		if(downDialog==null){
			downDialog= new DownLoadDialog(this, forward_msg);
			downDialog.setClicklistener(new DownLoadDialog.OnListener() {

				@Override
				public void doConfirm(String strVideo) {
					ThreadTool.I().executeSafe(new Runnable() {
						@Override
						public void run() {
							try {
								if(strVideo != null && new File(strVideo).exists()){
									long dura = ((EMVideoMessageBody)forward_msg.getBody()).getDuration();
									File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
									try {
										FileOutputStream fos = new FileOutputStream(file);
										try {
											Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(strVideo, 3);
											thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
										} finally {
											fos.close();
										}
										sendVideoMessage(strVideo, file.getAbsolutePath(), (int) dura, isGroup,userid, isFinish);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void doCancel() {
				}
			});
			downDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog){
					downDialog = null;
					if (!pendingDowns.isEmpty()) {
						// downDialog is cleared just above, so the queued call, which runs first
						// in first out, shows a new dialog instead of queuing itself again.
						pendingDowns.remove(0).run();
					}
				}
			});
			downDialog.show();
		}else{
			pendingDowns.add(new Runnable() {
				@Override
				public void run() {
					downDialog(forward_msg, isGroup, userid, isFinish);
				}
			});
		}
	}
	
	/**
	 * 设置扩展属性
	 * @param emMessage
	 */
	private void setAttribute(EMMessage emMessage){
		// Uses the user id from dataBean and the isGroup field, not the values passed down the
		// send chain.
		Constant.sendMessageToIos(emMessage,dataBean.getUserid(),isGroup);
	}
	
	/**
	 * 发送比例比较大的图片
	 * @param name
	 * @param imgpath
	 */
	private void sendBigExprXMessage(String name,String imgpath, boolean isGroup, String userid, boolean isFinish){
		//创建一条自定义表情消息
		EMMessage message = EaseCommonUtils.createExprXMessage(userid, name,imgpath);
		sendMessage(message, isGroup, isFinish);
	}
	
	/**
	 * 发送正常表情
	 * @param name
	 * @param identityCode
	 */
	private void sendBigExpressionMessage(String name,String identityCode, boolean isGroup, String userid, boolean isFinish){
		//创建一条自定义表情消息
		EMMessage message = EaseCommonUtils.createExpressionMessage(userid, name,identityCode);
		sendMessage(message, isGroup, isFinish);
	}
	
	/**
	 * A null message is skipped, and uiTest is not called for it. Group targets get the GroupChat
	 * type. A private target whose cached friend entry has is_yhjf equal to 1 gets isFired set to
	 * 1. Then the shared extension attributes and the push channel go into em_apns_ext before
	 * sending.
	 */
	private void sendMessage(EMMessage message, boolean isGroup
			,boolean isFinish) {
		if (message != null) {
			//设置消息类型
			if(isGroup) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}else {
				//阅后即焚
				FriendsCacheInfo friend = FriendsCacheManager.getFromCache(message.getTo());
				System.out.println("send fire:"+(friend==null?"null":friend.getIs_yhjf()));
				if	(friend!=null&&friend.getIs_yhjf()==1) {
					message.setAttribute("isFired", 1);
				}
			}
			//设置扩展属性
			setAttribute(message);
			// 设置接收通道
			JSONObject extObject = new JSONObject();
			try {
				extObject.put("em_oppo_push_channel_id", "kaixinliao_notification");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			message.setAttribute("em_apns_ext", extObject);
			//发送消息
			EMClient.getInstance().chatManager().sendMessage(message);
			uiTest(isFinish);
		}
	}
	/**
	 * 发送文本消息
	 * @param content
	 */
	private void sendTextMessage(String content, boolean isGroup, String userid, boolean isFinish){
		// The trim sits inside try so that null content is caught. Null then fails the isEmpty
		// check, and nothing is sent.
		try {
			content = content.trim();
		}catch(Exception e){
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty(content)){
			EMMessage message = EMMessage.createTxtSendMessage(AesUtils.I().encryptI(content), userid);
			sendMessage(message, isGroup, isFinish);
		}
	}
	
	/**
	 * 图片
	 * @param imagePath
	 * @param userid
	 * @param isGroup
	 */
	protected void sendImageMessage(String imagePath, boolean isGroup, String userid, boolean isFinish) {
			try {
				EMMessage message = EMMessage.createImageSendMessage(imagePath, false, userid);
				sendMessage(message, isGroup, isFinish);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Posted to the UI thread because sends run on a background thread. Calls where isFinish is
	 * false do nothing.
	 */
	private void uiTest(boolean isFinish) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinish) {
					dismissLogdingDialog();
					showToast("发送成功");
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	
	}
	
	/**
	 * 检测是否在禁言列表中
	 */
	private void upGrpupdate() {
		upGrpupdate(new onUserPermission(){
			@Override
			public void onSuccess() {
			}
			@Override
			public void onError() {
			}
		});
	}
	
	/**
	 * Without a token no request is made, and the listener is never called. Returning false from
	 * onCache means no cached reply is used in place of the network result. Code "200" with
	 * non-null data stores the list and calls onSuccess; code "200" with null data calls neither
	 * method.
	 */
	private void upGrpupdate(onUserPermission listener) {
		String token = ShareTokenUtils.getToken(mActivity);
		if (!TextUtils.isEmpty(token))
		{
			RequestService.Request req = RequestBuilderUtil.requestForward(token);
			RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>()
			{
				@Override
				public boolean onCache(String s)
				{
					return false;
				}
				
				@Override
				public void onSuccess(String result)
				{
					LogUtils.e(TAG, result);
					if (!TextUtils.isEmpty(result))
					{
						JSONObject jsonObject = null;
						try
						{
							
							jsonObject = new JSONObject(result);
							// getString throws JSONException when "code" is missing, which leads
							// to onError.
							boolean isok = "200".equals(jsonObject.getString("code"));
							if (isok)
							{
								Gson gson = new Gson();
								GroupAuthBean loginBean = gson.fromJson(result, GroupAuthBean.class);
								if (loginBean != null && loginBean.getData() != null)
								{
									dataBeanList = loginBean.getData();
									if (listener != null){
										listener.onSuccess();
									}
								}
							} else {
								if (listener != null){
									listener.onError();
								}
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
							if (listener != null){
								listener.onError();
							}
						}
					} else {
						if (listener != null){
							listener.onError();
						}
					}
					
				}
				
				@Override
				public void onError(Throwable ex, boolean b)
				{
					if (listener != null){
						listener.onError();
					}
					if(ex != null && !TextUtils.isEmpty(ex.getMessage())){
						LogUtils.e(TAG, "异常 result:" + ex.getMessage());
					}
				}
				
				@Override
				public void onCancelled(Callback.CancelledException e)
				{
				}
				
				@Override
				public void onFinished()
				{
				}
			});
		}
	}
	
	/**
	 * 1 管理员, 2 普通成员, -1 被禁言, 0 未找到该群
	 * @param groupid
	 * @return
	 */
	private int isAuth(String groupid){
		// Admin is checked before mute, so a muted admin still gets 1. An id absent from the list,
		// or a null id caught by the try, returns 0.
		int isAuth = 0;
		try {
			if (dataBeanList != null && dataBeanList.size() > 0){
				for (GroupAuthBean.DataBean groupBean : dataBeanList){
					if (groupid.equals(groupBean.getGroup_id())){
						if (groupBean.getAdmin()){
							isAuth = 1;
						} else if(groupBean.getIsSpeak()){
							isAuth = -1;
						}else{
							isAuth = 2;
						}
						break;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isAuth;
	}
	/**
	 * Clearing the queue and the dialog reference keeps queued video prompts from running after
	 * the activity ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(exitPick);
		} catch (Exception e) {

		}
		downDialog = null;
		pendingDowns.clear();
	}
	
	/**
	 * Result of a permission fetch: one of the two methods is called at most once, or neither is.
	 */
	public interface onUserPermission{
		void onSuccess();
		
		void onError();
	}
	
	private void sendLocationMessage(double latitude, double longitude, String locationAddress, boolean isGroup, String userid, boolean isFinish) {
		EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, userid);
		sendMessage(message, isGroup, isFinish);
	}
	
	private void sendVideoMessage(String videoPath, String thumbPath, int videoLength, boolean isGroup, String userid, boolean isFinish) {
		EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, userid);
		sendMessage(message, isGroup, isFinish);
	}
	
	/**
	 * When createFileSendMessage returns null, the original's attachment is downloaded first and
	 * the message is rebuilt from the same path.
	 */
	private void sendFileMessage(EMMessage forwardMessage, String filePath, boolean isGroup, String userid, boolean isFinish) {
		final EMMessage message = EMMessage.createFileSendMessage(filePath, userid);
		if (message == null){
			//下载文件
			loadFile(forwardMessage, filePath, userid, isGroup, isFinish);
		}else {
			sendMessage(message, isGroup, isFinish);
		}
	}
	
	private void loadFile(EMMessage message, String filePath, String userid, boolean isGroup, boolean isFinish) {
		// The status callback is attached to the original before the download starts, so it is in
		// place when the download reports. On success the message is rebuilt and sent; on error
		// the loading dialog is hidden.
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				EMMessage msg = EMMessage.createFileSendMessage(filePath, userid);
				sendMessage(msg, isGroup, isFinish);
			}
			
			@Override
			public void onError(int i, String s) {
				dismissLogdingDialog();
				ForwardMessageActivity.this.showToast("文件下载失败，无法转发");
			}
			
			@Override
			public void onProgress(int i, String s) {
			
			}
		});
		EMClient.getInstance().chatManager().downloadAttachment(message);
	}
	
	
}
