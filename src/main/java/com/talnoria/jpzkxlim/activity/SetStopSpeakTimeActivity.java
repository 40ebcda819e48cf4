/*
 * Screen for choosing how long a user is muted in a group, with the duration held in seconds in
 * isStopSpeakTime. Each preset row parses a fixed label into seconds and moves the check mark. The
 * custom row opens CitiesDialog with the time lists from ProvinceAreaHelper and parses the three
 * picks. On confirm, 0 seconds returns at once. Otherwise a CMD message goes to the group, the
 * server request follows, and a "200" reply returns the seconds to the caller.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.cache.ProvinceAreaHelper;
import com.talnoria.jpzkxlim.dialog.CitiesDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.view.HeaderView;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class SetStopSpeakTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Check-mark icons for the four preset rows and the custom row, in that order inside
     * ivSelected.
     */
    private ImageView ivTenMin, ivOnehour, ivHarfday, ivOneday, ivCustorm;
    private TextView tvCustorm, tvConfirm;

    private String userId, groupId;
    private HeaderView headerView;

    /**
     * Chosen mute duration in seconds; 0 means nothing was picked, and confirming then returns 0
     * without any network call.
     */
    private int isStopSpeakTime = 0;

    /**
     * Last custom picks, passed back into the dialog so it reopens on them.
     */
    private String strSetProvince = "";
    private String strSetCity = "";
    private String strSetarea = "";
    private ProvinceAreaHelper provinceAreaHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_set_stop_speak_time, null));
        initData();
        initView();
        // Built after initView because the icon fields are null until then. Its order fixes the
        // indexes setSelected uses: 0 to 3 for presets, 4 for custom.
        ivSelected = new ImageView[]{ivTenMin, ivOnehour, ivHarfday, ivOneday, ivCustorm};
        // Must also follow initView, which assigns headerView and tvConfirm.
        setOnTouchEvent();
    }

    private void initData() {
        groupId = getIntent().getStringExtra("groupId");
        userId = getIntent().getStringExtra("userId");
        provinceAreaHelper = new ProvinceAreaHelper();
        // Fills the three lists the custom-time dialog shows; getCitys reads them.
        provinceAreaHelper.initTimeData();

    }

    private void setOnTouchEvent() {
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View src) {

            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStopSpeakTime == 0) {
                    setResult();
                } else {
                    sendMessage();
                }
            }
        });
    }

    /**
     * set stop speak time
     */
    private void setUserStopSpeakTime() {
        String token = ShareTokenUtils.getToken(this);
        // With an empty token no request is made, so neither a result nor a toast follows.
        if (!TextUtils.isEmpty(token)) {
            // The duration is sent as its decimal seconds string, e.g. "180".
            RequestService.Request req = RequestBuilderUtil.requestSetStopSpeakTime(token, groupId, userId,
                    isStopSpeakTime + "");
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e("SetStopSpeakTimeActivity", result);
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        // optString turns a numeric code into text, so both 200 and "200" count as
                        // success. Success returns the duration to the caller; any other code
                        // shows the server message and closes without a result.
                        if ("200".equals(jsonObject1.optString("code"))) {
                            dismissLogdingDialog();
                            setResult();
                        } else {
                            showToast(jsonObject1.optString("message"));
                            finish();
                        }
                    } catch (Exception ex) {
                        // A malformed body is only logged and the activity stays open.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On transport failure a toast is shown and the screen stays open, so the user
                    // can confirm again.
                    dismissLogdingDialog();
                    showToast("设置失败");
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


    /**
     * Runs off the main thread. It first sends a CMD message to the group carrying the muted user
     * and the group id, then makes the server request. If sending throws, the server request is
     * skipped.
     */
    private void sendMessage() {
        showLogdingDialog("设置中...");
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    EMCmdMessageBody cmdBody = new EMCmdMessageBody("EMisStopTalk");
                    cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
                    cmdMsg.setAttribute("type", "EMisStopTalk");
                    cmdMsg.setAttribute("userid", userId);
                    cmdMsg.setAttribute("id", groupId);
                    cmdMsg.setAttribute("EMisStopTalk", "1");
                    cmdMsg.setTo(groupId);
                    cmdMsg.addBody(cmdBody);
                    EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                    // Called from the worker thread, so the request is started off the main
                    // thread.
                    setUserStopSpeakTime();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        findViewById(R.id.ll_ten_min).setOnClickListener(this);
        findViewById(R.id.ll_one_hour).setOnClickListener(this);
        findViewById(R.id.ll_harf_day).setOnClickListener(this);
        findViewById(R.id.ll_one_day).setOnClickListener(this);
        findViewById(R.id.ll_custorm).setOnClickListener(this);

        ivTenMin = (ImageView) findViewById(R.id.iv_tem_min);
        ivOnehour = (ImageView) findViewById(R.id.iv_one_hour);
        ivHarfday = (ImageView) findViewById(R.id.iv_harf_day);
        ivOneday = (ImageView) findViewById(R.id.iv_one_day);
        ivCustorm = (ImageView) findViewById(R.id.iv_custorm);
        tvCustorm = (TextView) findViewById(R.id.tv_custorm);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);

        TextView tv_login_top = (TextView) findViewById(R.id.tv_login_top);

        // When a status-bar height is known, the spacer view is sized to it so the layout starts
        // below the bar; otherwise the spacer is removed.
        int height = ShareTokenUtils.getBarHeight(this);
        try {
            if (height > 0) {
                tv_login_top.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = tv_login_top.getLayoutParams();
                lp.height = height;
            } else {
                tv_login_top.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private ImageView[] ivSelected;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ten_min:
                // Each preset label is parsed by caculateTime: "3分钟" gives 3 * 60 = 180 seconds,
                // "5分钟" 300, "10分钟" 600 and "3小时" 3 * 3600 = 10800.
                isStopSpeakTime = caculateTime("3分钟");
                setSelected(0);
                break;
            case R.id.ll_one_hour:
                isStopSpeakTime = caculateTime("5分钟");
                setSelected(1);
                break;
            case R.id.ll_harf_day:
                setSelected(2);
                isStopSpeakTime = caculateTime("10分钟");
                break;
            case R.id.ll_one_day:
                setSelected(3);
                isStopSpeakTime = caculateTime("3小时");
                break;
            // Custom opens the picker; the check mark and duration change only when the user
            // confirms there.
            case R.id.ll_custorm:
                getCitys();
                break;
            default:
                break;
        }
    }


    /**
     * Rebuilds a day/hour/minute label without zero parts: "0天2小时0分钟" yields "", "2小时" and "", and
     * returns "2小时". Minutes start after the first "时"; with no hour part indexOf gives -1, so
     * they start at index 0. On any exception the input is returned unchanged.
     */
    private String filterTimestr(String selectedTime) {
        try {
            String day, hour, min;
            if (selectedTime.indexOf("天") != -1) {
                day = selectedTime.substring(0, selectedTime.indexOf("天"));
                if (day.equals("0")) {
                    day = "";
                } else {
                    day = day + "天";
                }
            } else {
                day = "";
            }
            if (selectedTime.indexOf("小时") != -1) {
                hour = selectedTime.substring(selectedTime.indexOf("天") + 1, selectedTime.indexOf("小时"));
                if (hour.equals("0")) {
                    hour = "";
                } else {
                    hour = hour + "小时";
                }
            } else {
                hour = "";
            }
            if (selectedTime.indexOf("分钟") != -1) {
                min = selectedTime.substring(selectedTime.indexOf("时") + 1, selectedTime.indexOf("分"));
                if (min.equals("0")) {
                    min = "";
                } else {
                    min = min + "分钟";
                }
            } else {
                min = "";
            }


            selectedTime = day + hour + min;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return selectedTime;
    }

    /**
     * 转化成秒
     */
    private int caculateTime(String currentSelectedTime) {
        // Stays 0 unless every part parses, because it is assigned only after all parses succeed;
        // one bad part makes the whole result 0.
        int time = 0;
        try {
            int day, hour, min;
            // The day count is the text before "天". Hours lie between "天" and "小时"; with no "天",
            // indexOf gives -1, so hours start at index 0.
            if (currentSelectedTime.indexOf("天") != -1) {
                day = Integer.parseInt(currentSelectedTime.substring(0, currentSelectedTime.indexOf("天")));
            } else {
                day = 0;
            }

            if (currentSelectedTime.indexOf("小时") != -1) {
                hour = Integer.parseInt(currentSelectedTime.substring(currentSelectedTime.indexOf("天") + 1,
                        currentSelectedTime.indexOf("小时")));
            } else {
                hour = 0;
            }
            if (currentSelectedTime.indexOf("分钟") != -1) {
                min = Integer.parseInt(currentSelectedTime.substring(currentSelectedTime.indexOf("时") + 1,
                        currentSelectedTime.indexOf("分钟")));
            } else {
                min = 0;
            }

            // "1天2小时30分钟" parses to 1, 2 and 30, giving 86400 + 7200 + 1800 = 95400 seconds.
            time = day * 24 * 60 * 60 + hour * 60 * 60 + min * 60;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    /**
     * Reuses the address-picker dialog with the helper's three lists; the three picked strings are
     * concatenated and read as day, hour and minute text.
     */
    private void getCitys() {
        if (provinceAreaHelper != null) {
            CitiesDialog textListDialog = new CitiesDialog(this);
            textListDialog.setAddress(strSetProvince, strSetCity, strSetarea);
            /**
             * 初始化地址
             */
            textListDialog.builder().setTitle("").setList(provinceAreaHelper.getmProvinceDatas(),
                    provinceAreaHelper.getmCitisDatasMap(),
                    provinceAreaHelper.getmDistrictDatasMap());
            textListDialog.OnClickListener(new CitiesDialog.OnClickListener() {
                @Override
                public void onOk(String mProvinceData, String mCityData, String mDistrictData) {
                    strSetProvince = mProvinceData;
                    strSetCity = mCityData;
                    strSetarea = mDistrictData;
                    String currentSelectedTime = strSetProvince + strSetCity + strSetarea;
                    // Seconds come from the raw concatenation, while the label shown drops the
                    // zero parts.
                    isStopSpeakTime = caculateTime(currentSelectedTime);
                    currentSelectedTime = filterTimestr(currentSelectedTime);
                    setSelected(4);
                    tvCustorm.setText(currentSelectedTime);
                }

                @Override
                public void onCancel() {
                }
            }).show();
        }
    }

    /**
     * Shows the check for index only and hides the rest; an index outside 0 to 4 hides all of
     * them.
     */
    private void setSelected(int index) {
        for (int i = 0; i < ivSelected.length; i++) {
            if (i == index) {
                ivSelected[i].setVisibility(View.VISIBLE);
            } else {
                ivSelected[i].setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Returns the seconds under "time" with result code 101 and closes the screen.
     */
    private void setResult() {
        Intent intent = new Intent();

        intent.putExtra("time", isStopSpeakTime);
        setResult(101, intent);
        finish();
    }
}
