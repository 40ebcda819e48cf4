/*
 * Hosts an AllMsgFragment for one WholeBean passed in the intent. On first creation the fragment
 * gets the intent's extras as its arguments and is added to the container. After a recreation the
 * fragment manager already holds it, so the existing fragment is looked up instead of adding a
 * second one. A new intent with an equal WholeBean goes to this screen; one with a different
 * WholeBean closes this screen and starts a fresh one.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.WholeBean;
import com.talnoria.jpzkxlim.fragment.AllMsgFragment;

public class AllMsgActivity extends BaseActivity implements View.OnClickListener{
    private AllMsgFragment chatFragment;
    private WholeBean wholeBean = null;
    /**
     * Starts the screen with the WholeBean under the "WholeBean" key, which both onCreate and
     * onNewIntent read back.
     */
    public static void lauch(Context context, WholeBean wholeBean) {
        Intent intent =new Intent();
        intent.setClass(context, AllMsgActivity.class);
        intent.putExtra("WholeBean",wholeBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wholeBean = (WholeBean) getIntent().getSerializableExtra("WholeBean");
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_allmsg, null,false));
        //chat fragment
        if (savedInstanceState == null) {
            chatFragment = new AllMsgFragment();
            //pass parameters to chat fragment
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        } else {
            chatFragment = (AllMsgFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        WholeBean wholeBean1 = (WholeBean) intent.getSerializableExtra("WholeBean");
        if(wholeBean.equals(wholeBean1)){
            // make sure only one chat activity is opened
            super.onNewIntent(intent);
        }else {
            finish();
            startActivity(intent);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }
}
