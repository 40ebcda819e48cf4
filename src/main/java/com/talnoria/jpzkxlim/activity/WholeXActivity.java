/*
 * Shows cached friends in a ListView with starred friends first and the rest ordered by initial
 * letter, lets the user check them by tap or select-all, filter them by search, and send the
 * checked ones to AllMsgActivity. getDetail copies the friend cache on a background thread, and
 * uiDataUp orders the copies into dataBeans on the UI thread. dataBeans holds every friend and
 * their check state, selectedCountries holds the current search matches, and the adapter is
 * pointed at one or the other. A cover view appears while the soft keyboard is open, and tapping
 * it closes the keyboard.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.WholeXAdapter;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.WholeBean;
import com.talnoria.jpzkxlim.utils.KeyboardUtil;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.widget.WholexSidebar;
import com.vondear.rxtools.RxNetTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WholeXActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WholeXActivity";

    private EditText edit_xsearch = null;
    private TextView tv_whole_all = null;
    private TextView tv_whole_textbg = null;

    public static void lauch(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, WholeXActivity.class);
        context.startActivity(intent);
    }

    private WholexSidebar sidebar;
    /**
     * Created while the activity is constructed on the UI thread, so runnables posted through it
     * by the keyboard callbacks run there.
     */
    private Handler mHandler = new Handler();
    private KeyboardUtil mKeyboardUtil = null;
    private WholeXAdapter wholeXAdapter = null;
    public ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(WholeXActivity.this).inflate(R.layout.activity_wholex, null, false);
        setContentView(view);
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {
            @Override
            public void onRightTextClick() {
                // Checked DataBeans are copied field by field into new WholeBean objects, wrapped
                // as the inner list of one container WholeBean, and sent only when at least one is
                // checked; the right_layout case in onClick does the same.
                try {
                    if (RxNetTool.isNetworkAvailable(WholeXActivity.this)) {
                        List<ContXBean.DataBean> dataBeanList = addList();
                        ArrayList<WholeBean> wholeBeans = new ArrayList<>();
                        for (ContXBean.DataBean dataBean : dataBeanList) {
                            WholeBean wholeBean = new WholeBean(dataBean.getId_card(), dataBean.getUser_id(), dataBean.getTarget_user_nickname(), dataBean.getFriend_self_name(), dataBean.getIs_star(), dataBean.getIs_shield(), dataBean.getPortrait());
                            wholeBeans.add(wholeBean);
                        }
                        if (wholeBeans != null && wholeBeans.size() > 0) {
                            WholeBean wholeBean = new WholeBean();
                            wholeBean.setWholeBeans(wholeBeans);
                            AllMsgActivity.lauch(WholeXActivity.this, wholeBean);
                        }
                    } else {
                        showToast("网络不给力，请检查网络设置");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
            public void onClickSaveOrAdd(View v) {

            }
        });


        // dataBeans is declared null further down, so it is created here before the adapter takes
        // it; uiDataUp later clears and refills this same list.
        if (dataBeans == null) {
            dataBeans = new ArrayList<>();
        }
        listView = (ListView) findViewById(R.id.list);
        wholeXAdapter = new WholeXAdapter(this, dataBeans);
        listView.setAdapter(wholeXAdapter);
        sidebar = (WholexSidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);
        edit_xsearch = (EditText) findViewById(R.id.edit_xsearch);
        tv_whole_all = (TextView) findViewById(R.id.tv_whole_all);

        tv_whole_all.setOnClickListener(this);

        tv_whole_textbg = (TextView) findViewById(R.id.tv_whole_textbg);

        try {
            // Pans the window instead of resizing it when the keyboard opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        edit_xsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String string = s.toString();
                    // Matches are collected in dataBeans order, so they keep the starred-first,
                    // letter-sorted order.
                    selectedCountries.clear();
                    for (ContXBean.DataBean country : dataBeans) {
                        if (country.getFriend_self_name().toLowerCase().contains(string.toLowerCase()) || country.getTarget_user_nickname().toLowerCase().contains(string.toLowerCase()) || country.getId_card().toLowerCase().contains(string.toLowerCase())) {
                            if (!selectedCountries.contains(country)) {
                                selectedCountries.add(country);
                            }
                        }
                    }

                    if (wholeXAdapter != null) {
                        wholeXAdapter.setUserList(selectedCountries);
                    }
                    // An empty query matches every entry, so dataBeans is refilled from that match
                    // list and the adapter is pointed back at dataBeans.
                    if (s.length() == 0) {
                        if (dataBeans != null) {
                            dataBeans.clear();
                            dataBeans.addAll(selectedCountries);
                        }
                        if (wholeXAdapter != null) {
                            wholeXAdapter.setUserList(dataBeans);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure, such as a null name field, the full list is shown instead of
                    // partial matches.
                    wholeXAdapter.setUserList(dataBeans);
                }

            }
        });
        wholeXAdapter.setListener(new WholeXAdapter.OnItemListener() {
            @Override
            public void onClick(ContXBean.DataBean dataBean, int type) {
                if (dataBean != null) {
                    try {
                        // Flips the tapped friend, then counts checked entries across all of
                        // dataBeans, not only the matches. Example: with 5 friends and 4 checked,
                        // tapping the fifth gives 5 == 5 and the label reads 取消; tapping it again
                        // gives 4 and it reads 全选.
                        dataBean.ischeckBox = !dataBean.ischeckBox;
                        wholeXAdapter.notifyDataSetChanged();
                        int choice = addList().size();
                        if (choice == dataBeans.size()) {
                            tv_whole_all.setText("取消");
                        } else {
                            tv_whole_all.setText("全选");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Each visibility change is posted 10 ms later through mHandler instead of being made
        // inside the keyboard callback; show reveals the cover view and hide removes it.
        mKeyboardUtil = new KeyboardUtil(this);
        mKeyboardUtil.setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyboardHight) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_whole_textbg.setVisibility(View.VISIBLE);
                    }
                }, 10);

            }

            @Override
            public void onKeyboardHide() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_whole_textbg.setVisibility(View.GONE);
                    }
                }, 10);

            }
        });
        // Hidden until the first keyboard-show callback.
        tv_whole_textbg.setVisibility(View.GONE);
        tv_whole_textbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // Loading runs last, after the adapter and every listener exist.
        getDetail();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getDetail() {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each non-null cache entry becomes a new DataBean; any exception abandons the
                    // load and leaves dataBeans as it was.
                    List<FriendsCacheInfo> friendsCacheInfos = FriendsCacheManager.getAll();
                    final List<ContXBean.DataBean> dataBeans1 = new ArrayList<>();
                    for (FriendsCacheInfo cacheInfo : friendsCacheInfos) {
                        if (cacheInfo != null) {
                            ContXBean.DataBean dataBean = new ContXBean.DataBean();
                            dataBean.setId_card(cacheInfo.getId_card());
                            dataBean.setIs_shield(cacheInfo.getIs_shield());
                            dataBean.setIs_star(cacheInfo.getIs_star());
                            dataBean.setPortrait(cacheInfo.getPortrait());
                            dataBean.setTarget_user_nickname(cacheInfo.getTarget_user_nickname());
                            dataBean.setUser_id(cacheInfo.getUserId());
                            dataBeans1.add(dataBean);
                        }
                    }
                    // The ordering and the adapter update must run on the UI thread, so the copies
                    // are handed back there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uiDataUp(dataBeans1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Every loaded friend in display order, holding each one's check state; null until onCreate
     * creates it, and after that only cleared and refilled, never reassigned.
     */
    public List<ContXBean.DataBean> dataBeans = null;

    /**
     * Splits the copies into starred (is_star == 1) and the rest, sorts the rest, then writes the
     * starred ones marked ☆ followed by the sorted rest into dataBeans. Clearing first makes each
     * call replace the earlier load.
     */
    private synchronized void uiDataUp(List<ContXBean.DataBean> dataBeans1) {
        try {

            dataBeans.clear();
            List<ContXBean.DataBean> dataBeans2 = new ArrayList<>();
            List<ContXBean.DataBean> dataBeans3 = new ArrayList<>();
            synchronized (dataBeans1) {
                for (ContXBean.DataBean dataBean : dataBeans1) {
                    // Starred entries keep their cache order; only the others are sorted below.
                    if (dataBean.getIs_star() == 1) {
                        dataBeans2.add(dataBean);
                    }
                }
                for (ContXBean.DataBean dataBean : dataBeans1) {
                    if (dataBean.getIs_star() != 1) {
                        // Only non-starred entries go through ToolsUtils.setUserInitialLetter;
                        // starred ones are given ☆ when written out.
                        ToolsUtils.setUserInitialLetter(dataBean);
                        dataBeans3.add(dataBean);
                    }
                }
            }

            //先排序一下
            Collections.sort(dataBeans3, new Comparator<ContXBean.DataBean>() {

                @Override
                public int compare(ContXBean.DataBean lhs, ContXBean.DataBean rhs) {
                    // Equal initials fall back to nickname order; otherwise # sorts after every
                    // other initial and the rest compare as strings. Example: initials B, #, A
                    // give A, B, #, and two A entries order by nickname.
                    if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                        //如果首字母一样比较昵称
                        return lhs.getTarget_user_nickname().compareTo(rhs.getTarget_user_nickname());
                    } else {
                        if ("#".equals(lhs.getInitialLetter())) {//把#放在最后
                            return 1;
                        } else if ("#".equals(rhs.getInitialLetter())) {
                            return -1;
                        }
                        return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                    }
                }

            });

            synchronized (dataBeans1) {
                for (ContXBean.DataBean dataBean : dataBeans2) {
                    dataBean.setInitialLetter("☆");
                    dataBeans.add(dataBean);
                }
                for (ContXBean.DataBean dataBean : dataBeans3) {
                    dataBeans.add(dataBean);
                }
            }

            // The match list starts as the full list, matching an empty search.
            if (selectedCountries != null) {
                selectedCountries.clear();
                selectedCountries.addAll(dataBeans);
            }
            if (wholeXAdapter != null) {
                wholeXAdapter.setUserList(dataBeans);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Current search matches, rebuilt on each text change from dataBeans; it holds the same
     * DataBean objects, so checks made while filtered show up in dataBeans too.
     */
    public List<ContXBean.DataBean> selectedCountries = new ArrayList<>();

    private void upDataUI(List<ContXBean.DataBean> dataBeans) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.tv_whole_all:
                String choice = tv_whole_all.getText().toString();
                // The label text is the state: 全选 checks every friend in dataBeans and any other
                // text unchecks them all. The adapter is then pointed at dataBeans, so an active
                // search filter gives way to the full list.
                if ("全选".equals(choice)) {
                    setChoice(true);
                } else {
                    setChoice(false);
                }
                if (wholeXAdapter != null) {
                    wholeXAdapter.setUserList(dataBeans);
                }
                break;
            case R.id.right_layout:
                try {
                    if (RxNetTool.isNetworkAvailable(this)) {
                        List<ContXBean.DataBean> dataBeanList = addList();
                        ArrayList<WholeBean> wholeBeans = new ArrayList<>();
                        for (ContXBean.DataBean dataBean : dataBeanList) {
                            WholeBean wholeBean = new WholeBean(dataBean.getId_card(), dataBean.getUser_id(), dataBean.getTarget_user_nickname(), dataBean.getFriend_self_name(), dataBean.getIs_star(), dataBean.getIs_shield(), dataBean.getPortrait());
                            wholeBeans.add(wholeBean);
                        }
                        if (wholeBeans != null && wholeBeans.size() > 0) {
                            WholeBean wholeBean = new WholeBean();
                            wholeBean.setWholeBeans(wholeBeans);
                            AllMsgActivity.lauch(this, wholeBean);
                        }
                    } else {
                        showToast("网络不给力，请检查网络设置");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

    }

    /**
     * Returns a new list of checked entries from dataBeans in display order; it is empty when
     * nothing is loaded or checked.
     */
    private List<ContXBean.DataBean> addList() {
        List<ContXBean.DataBean> wholeBeans = new ArrayList<>();
        if (dataBeans != null && dataBeans.size() > 0) {
            for (ContXBean.DataBean wholeBean : dataBeans) {
                if (wholeBean.ischeckBox) {
                    wholeBeans.add(wholeBean);
                }
            }

        }
        return wholeBeans;
    }

    private void setChoice(boolean isChoice) {
        // With nothing loaded, neither the checks nor the label change.
        if (dataBeans != null && dataBeans.size() > 0) {
            for (ContXBean.DataBean wholeBean : dataBeans) {
                wholeBean.ischeckBox = isChoice;
            }
            if (isChoice) {
                tv_whole_all.setText("取消");
            } else {
                tv_whole_all.setText("全选");
            }
        }

    }


    @Override
    public void finish() {
        super.finish();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
