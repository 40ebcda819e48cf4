/*
 * Friend search screen where every non-empty text typed into the header's search box sends a user
 * lookup with the stored token, and the reply fills a result card with name, id card number and
 * avatar. Replies are matched against latestQuery, the newest search text, so only the reply for
 * what is currently typed changes the card or the no-data view. Clearing the box resets
 * latestQuery and hides both views. A code 502 reply shows the server message and hands off to
 * overdueLogin. addContact uses the user kept from the last shown result to open the user detail
 * screen, unless that user is the signed-in account.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 添加好友搜素
 */
public class AddContXActivity extends BaseActivity {

    private static final String TAG = "AddContXActivity";
    private TextView  nameText,tv_mine_num, tv_nodata;
    private LinearLayout searchedUserLayout;
    /**
     * Last user shown in the result card. It is set only by a code-200 reply for the newest search
     * and is read by addContact.
     */
    private UserWebBean.DataBean dataBean;
    private EaseImageView avatar=null;

    /**
     * User id of that same result, compared against the signed-in user before the detail screen
     * opens.
     */
    private String toAddUsername;

    /** Text of the newest search; responses for any other text are ignored. */
    private String latestQuery;

    /**启动活动
     */
    public static void lauch(Context context){
        // Explicit intent to this screen, started from whatever context the caller passes.
        Intent intent=new Intent();
        intent.setClass(context,AddContXActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_add_xcont_new, null,false);
        setContentView(view);

        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnSearchTextChangeListener()
                                            {
                                                @Override
                                                public void onTextChanged(String searchString, int i, int i1, int i2) {
                                                    // Each keystroke that leaves text triggers a new
                                                    // request. An empty box instead clears latestQuery,
                                                    // so that a late reply for older text cannot reopen
                                                    // the card.
                                                    if (searchString.length() > 0) {
                                                        searchFrind(searchString);
                                                    } else {
                                                        latestQuery = null;
                                                        tv_nodata.setVisibility(View.GONE);
                                                        searchedUserLayout.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onClickBack() {
                                                    finish();
                                                }

                                                @Override
                                                public void onClickSearch() {

                                                }

                                                @Override
                                                public void onClickSaveOrAdd(View view) {

                                                }
                                            }
        );

        avatar= (EaseImageView) findViewById(R.id.avatar);
        tv_nodata= (TextView) findViewById(R.id.tv_nodata);
        searchedUserLayout= (LinearLayout) findViewById(R.id.ll_user);
        nameText= (TextView) findViewById(R.id.tv_mine_name);
        tv_mine_num= (TextView) findViewById(R.id.tv_mine_num);


    }

    /**
     * add friend
     */
    public void addContact(View view) {
        // Adding yourself is refused with an alert. Otherwise UserDetaXActivity opens for the
        // shown user's id, with 0 passed as the third argument.
        if(EMClient.getInstance().getCurrentUser().equals(toAddUsername)){
            new EaseAlertDialog(this, R.string.not_add_myself).show();
            return;
        }else {
        UserDetaXActivity.lauch(this ,dataBean.getUser_id(),0);
        }
    }


    /**
        * 根据手机号搜索新友
        */
       private void searchFrind(String inputStr)
       {
           // The text is captured in a final local so the callback can later compare the query it
           // answers against latestQuery, which may have moved on. For example, typing 13 and then
           // 138 sends two requests; if the reply for 13 arrives last, 13 no longer equals 138 and
           // that reply is ignored. latestQuery is set even when there is no token and no request
           // goes out.
           final String query = inputStr;
           latestQuery = inputStr;
           String token= ShareTokenUtils.getToken(this);
           // Without a saved token no request is sent, and the screen is left as it is.
           if(!TextUtils.isEmpty(token))
           {
               RequestService.Request request=  RequestBuilderUtil.requestgetUserInfo(token,inputStr);
               RequestService.getInstance(this).requestData(request, new Callback.CacheCallback<String>() {
                   @Override
                   public boolean onCache(String result) {
                       return false;
                   }

                   @Override
                   public void onSuccess(String result) {
                       dismissLogdingDialog();

                       LogUtils.e(TAG, result);
                       // An empty body shows a request-failed toast. A body that is not valid
                       // JSON, or that lacks a code field, is only logged by the catch.
                       if (!TextUtils.isEmpty(result))
                       {
                           try{
                               JSONObject jsonObject1 = new JSONObject(result);
                               // Code 200 fills the result card from data. Code 502 shows the
                               // server message and calls overdueLogin. Any other code for the
                               // newest search shows the no-data view.
                               if("200".equals(jsonObject1.getString("code"))){
                                   Gson gson = new Gson();
                                   // The whole body is parsed again into UserWebBean. A missing
                                   // data object, or a reply for older text, leaves the card
                                   // unchanged.
                                   UserWebBean actiDetailBean = gson.fromJson(result,UserWebBean.class);
                                   if (actiDetailBean != null &&actiDetailBean.getData()!= null && query.equals(latestQuery)){
                                       dataBean = actiDetailBean.getData();
                                       toAddUsername = dataBean.getUser_id();
                                       searchedUserLayout.setVisibility(View.VISIBLE);
                                       tv_nodata.setVisibility(View.GONE);
                                       nameText.setText(dataBean.getUser_name());
                                       tv_mine_num.setText(dataBean.getIdcard());
                                       // The default avatar shows while the image loads, and
                                       // DiskCacheStrategy.ALL keeps both the source image and the
                                       // resized result on disk. A Glide failure is only logged,
                                       // so the filled texts stay in place.
                                       RequestOptions options = new RequestOptions()
                                               .placeholder(R.drawable.ease_default_avatar)
                                               .diskCacheStrategy(DiskCacheStrategy.ALL);
                                       try {
                                           Glide.with(AddContXActivity.this).load(dataBean.getPortrait())
                                                   .apply(options)
                                                   .into(avatar);
                                       } catch (Exception e) {
                                           e.printStackTrace();
                                       }
                                   }
                               }else if("502".equals(jsonObject1.getString("code"))){
                                   // Unlike the other branches, this one does not check
                                   // latestQuery, so an expired-login reply for older text still
                                   // acts.
                                   showToast(jsonObject1.getString("message"));
                                   ToolsUtils.overdueLogin(mActivity);
                               } else if (query.equals(latestQuery)) {
                                         tv_nodata.setVisibility(View.VISIBLE);
                                         searchedUserLayout.setVisibility(View.GONE);
                               }
                           }catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }else {
                           showToast("请求失败");
                       }
                   }

                   @Override
                   public void onError(Throwable ex, boolean isOnCallback) {
                       // A network failure is only logged. The card and the no-data view keep
                       // whatever the previous reply set.
                       dismissLogdingDialog();
                       if (ex != null){
                           if (!TextUtils.isEmpty(ex.getMessage())){
                               LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                           }
                       }
                   }

                   @Override
                   public void onCancelled(Callback.CancelledException cex) {

                   }

                   @Override
                   public void onFinished() {

                   }
               });
           }
       }


    public interface AddCallback {
        void onCompleted();
        void onError();
    }

}
