/*
 * Shows the user's cached friends as a checkable list with a search box, a select-all label and a
 * letter side bar, then passes the checked friends on to AllMsgActivity. getDetail reads the
 * friend cache on a background thread, and upDataUI fills allCountries on the UI thread and copies
 * it into selectedCountries, the list the adapter displays. Search rebuilds selectedCountries from
 * allCountries, while the check state lives on the WholeBean objects themselves, so checks survive
 * filtering. addList and the select-all label work over allCountries, not just the visible
 * matches.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.WholeAdapter;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.WholeBean;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.view.ClearEditText;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.vondear.rxtools.RxNetTool;
import com.xheng.country.SideBar;

import java.util.ArrayList;
import java.util.List;

public class WholeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WholeActivity";


    private ClearEditText edit_xsearch = null;
    private ImageView iv_xsearch_clear = null;

    private TextView tv_whole_all = null;
    private String username = "";
    /**
     * Filtered list shown by the adapter; each search or reload clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<WholeBean> selectedCountries = new ArrayList<>();
    /**
     * Every loaded friend, filled only by upDataUI; addList reads check state from here and
     * setChoice writes it here.
     */
    private ArrayList<WholeBean> allCountries = new ArrayList<>();
    private WholeAdapter adapter = null;

    /**
     * 启动页面
     */
    public static void lauch(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, WholeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = DemoHelper.getInstance().getCurrentUsernName();
        setContentView(R.layout.activity_whole_new);
        RecyclerView rvPick = (RecyclerView) findViewById(R.id.rv_pick);

        final SideBar side = (SideBar) findViewById(R.id.side);
        final TextView tvLetter = (TextView) findViewById(R.id.tv_letter);
        edit_xsearch = (ClearEditText) findViewById(R.id.edit_xsearch);
        iv_xsearch_clear = (ImageView) findViewById(R.id.iv_xsearch_clear);
        tv_whole_all = (TextView) findViewById(R.id.tv_whole_all);
        tv_whole_all.setOnClickListener(this);

        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {
            @Override
            public void onRightTextClick() {
                // With a network, the checked friends are wrapped as the inner list of one
                // container WholeBean and sent on; with none checked nothing happens, and without
                // a network only a toast appears.
                try {
                    if (RxNetTool.isNetworkAvailable(WholeActivity.this)) {
                        ArrayList<WholeBean> wholeBeans = addList();
                        if (wholeBeans != null && wholeBeans.size() > 0) {
                            WholeBean wholeBean = new WholeBean();
                            wholeBean.setWholeBeans(wholeBeans);
                            AllMsgActivity.lauch(WholeActivity.this, wholeBean);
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
        try {
            // Keeps the keyboard hidden on entry and resizes the window when it opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is built on selectedCountries itself, so later clear and add calls on that
        // list change what it shows once update or notifyDataSetChanged runs.
        adapter = new WholeAdapter(this, selectedCountries);

        final LinearLayoutManager manager = new LinearLayoutManager(this);
        rvPick.setLayoutManager(manager);
        rvPick.setAdapter(adapter);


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
                    // The select-all label is visible only while the search box is empty, so it
                    // can be pressed only with the full list on screen.
                    if (string.equals("")) {
                        tv_whole_all.setVisibility(View.VISIBLE);
                    } else {
                        tv_whole_all.setVisibility(View.GONE);
                    }
                    selectedCountries.clear();
                    for (WholeBean country : allCountries) {
                        // An empty search matches every entry, since contains("") is true. This
                        // restores the full list. A null field throws here, and the catch shows
                        // only the matches found before it.
                        if (country.getFriend_self_name().toLowerCase().contains(string.toLowerCase()) || country.getTarget_user_nickname().toLowerCase().contains(string.toLowerCase()) || country.id_card.toLowerCase().contains(string.toLowerCase())) {
                            // Skips an entry the list already contains by equals.
                            if (!selectedCountries.contains(country)) {
                                selectedCountries.add(country);
                            }
                        }
                    }
                    adapter.update(selectedCountries);
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.update(selectedCountries);
                }

            }
        });

        // Puts a ☆ index at the top of the side bar and a # index at its end; the # position is
        // read after ☆ is inserted, so it lands after every other index.
        side.addIndex("☆", 0);
        side.addIndex("#", side.indexes.size());
        side.setOnLetterChangeListener(new SideBar.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                try {
                    tvLetter.setVisibility(View.VISIBLE);
                    tvLetter.setText(letter);
                    int position = adapter.getLetterPosition(letter);
                    // A position of -1 leaves the list where it is.
                    if (position != -1) {
                        manager.scrollToPositionWithOffset(position, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onReset() {
                try {
                    tvLetter.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        adapter.setListener(new WholeAdapter.OnItemListener() {
            @Override
            public void onClick(WholeBean country, int type) {
                if (country != null) {
                    try {
                        // Flips the tapped friend, then counts checked friends across allCountries
                        // to set the label. Example: with 3 friends and 2 checked, checking the
                        // third gives 3 == 3 and the label reads 取消; unchecking any one gives 2
                        // and it reads 全选.
                        country.ischeckBox = !country.ischeckBox;
                        adapter.notifyDataSetChanged();
                        int choice = addList().size();
                        if (choice == allCountries.size()) {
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

        // Loading starts only after the adapter and listeners exist, since its result goes to
        // upDataUI, which updates the adapter.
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
                    // Runs off the UI thread; each non-null cache entry is copied into a new
                    // DataBean, and any exception abandons the whole load so the list stays as it
                    // was.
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
                    // Views may change only on the UI thread, so the copied list is handed back
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upDataUI(dataBeans1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    private void upDataUI(List<ContXBean.DataBean> dataBeans) {
        // Replaces any previous load instead of appending to it.
        allCountries.clear();
        for (ContXBean.DataBean dataBean : dataBeans) {
            WholeBean wholeBean = new WholeBean(dataBean.getId_card(), dataBean.getUser_id(), dataBean.getTarget_user_nickname(), dataBean.getFriend_self_name(), dataBean.getIs_star(), dataBean.getIs_shield(), dataBean.getPortrait());
            allCountries.add(wholeBean);
        }
        selectedCountries.clear();
        // Starts unfiltered, matching an empty search box.
        selectedCountries.addAll(allCountries);
        adapter.update(selectedCountries);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_whole_all:
                // The label text is the state: if it reads 全选 every friend gets checked, and any
                // other text clears every check.
                String choice = tv_whole_all.getText().toString();
                if ("全选".equals(choice)) {
                    setChoice(true);
                } else {
                    setChoice(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }

    /**
     * Returns a new list of checked friends from allCountries in load order; it is empty, not
     * null, when nothing is loaded or checked.
     */
    private ArrayList<WholeBean> addList() {
        ArrayList<WholeBean> wholeBeans = new ArrayList<>();
        if (allCountries != null && allCountries.size() > 0) {
            for (WholeBean wholeBean : allCountries) {
                if (wholeBean.ischeckBox) {
                    wholeBeans.add(wholeBean);
                }
            }

        }
        return wholeBeans;
    }

    private void setChoice(boolean isChoice) {
        // With no friends loaded, neither the checks nor the label change.
        if (allCountries != null && allCountries.size() > 0) {
            for (WholeBean wholeBean : allCountries) {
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
