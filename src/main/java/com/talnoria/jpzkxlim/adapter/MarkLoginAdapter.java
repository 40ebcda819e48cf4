/*
 * Shows login and sensitive-operation records in a RecyclerView. Each row lists a time, a device,
 * an IP address and an operation type, each shown only when its text is non-empty, followed by a
 * content line. Labelled fields go through setContent, which colours the label black and the value
 * in the theme colour within a single TextView. Data comes from mItems and mContext, inherited
 * from BaseRecyclerAdapter.
 */
package com.talnoria.jpzkxlim.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.MarkLoginBean;

public class MarkLoginAdapter extends BaseRecyclerAdapter<MarkLoginBean.DataBean> {
    private OnItemListener listener = null;

    public MarkLoginAdapter(Context actiWorkActivity) {
        super(actiWorkActivity);
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the item id, so ids follow row order rather than identifying the
        // record.
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_marklogin_item, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each of the first four views holds one labelled line of the row; the content view is
         * filled as plain text.
         */
        TextView tv_recordtime_item,tv_recorddbrand_item,tv_recordip_item,tv_recordimportant_item,tv_recorcontent_item;
        private LinearLayout line_invite_msg_bg;


        public MyViewHolder(View itemView) {
            super(itemView);
            tv_recordtime_item = (TextView) itemView.findViewById(R.id.tv_recordtime_item);//登录时间
            tv_recorddbrand_item = (TextView) itemView.findViewById(R.id.tv_recorddbrand_item);//登录设备
            tv_recordip_item = (TextView) itemView.findViewById(R.id.tv_recordip_item);//登录ip
            tv_recordimportant_item = (TextView) itemView.findViewById(R.id.tv_recordimportant_item);//敏感操作
            tv_recorcontent_item = (TextView) itemView.findViewById(R.id.tv_recorcontent_item);
            line_invite_msg_bg=itemView.findViewById(R.id.line_invite_msg_bg);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            MyViewHolder myholder  = (MyViewHolder) holder;
            // All texts are cleared before binding because holders are recycled, so a null record
            // shows an empty row instead of the previous record.
            myholder.tv_recorcontent_item.setText("");
            myholder.tv_recordtime_item.setText("");
            myholder.tv_recorddbrand_item.setText("");
            myholder.tv_recordip_item.setText("");
            myholder.tv_recordimportant_item.setText("");
            //修改宽高
            myholder.line_invite_msg_bg.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            final MarkLoginBean.DataBean data = mItems.get(position);
            if (data != null) {
                // Each optional field is hidden with GONE when null or empty, so the row collapses
                // around it. Otherwise it is set VISIBLE again, since a recycled view may have
                // been hidden by an earlier record.
                if (!TextUtils.isEmpty(data.getCreate_time())) {
                    myholder.tv_recordtime_item.setVisibility(View.VISIBLE);
                    // The time gets an empty label, so setContent colours the whole string with
                    // the theme colour.
                    setContent(myholder.tv_recordtime_item,mContext, "",data.getCreate_time());
                } else {
                    myholder.tv_recordtime_item.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(data.getDevice())) {
                    myholder.tv_recorddbrand_item.setVisibility(View.VISIBLE);
                    setContent(myholder.tv_recorddbrand_item,mContext, "登录设备：",data.getDevice());
                } else {
                    myholder.tv_recorddbrand_item.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(data.getIpadd())) {
                    myholder.tv_recordip_item.setVisibility(View.VISIBLE);
                    setContent(myholder.tv_recordip_item,mContext,  "登录IP：",data.getIpadd());
                } else {
                    myholder.tv_recordip_item.setVisibility(View.GONE);
                }
                    if (!TextUtils.isEmpty(data.getTypeStr())){
                    myholder.tv_recordimportant_item.setVisibility(View.VISIBLE);
                    setContent(myholder.tv_recordimportant_item,mContext, "敏感操作：",data.getTypeStr());
                }else{
                    myholder.tv_recordimportant_item.setVisibility(View.GONE);
                }

                // Content skips the empty check: a null content leaves the view empty but still
                // visible.
                myholder.tv_recorcontent_item.setText(data.getContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setContent(TextView textView,Context mContext,String one, String two) {

        String strone=one;
        String strtwo=two;
        try {
            SpannableString ss = new SpannableString(strone + strtwo);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
            // SPAN_EXCLUSIVE_EXCLUSIVE stops either span from growing over text inserted at its
            // edges.
            ss.setSpan(span, 0, strone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan span2 = new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.color_theme));
            ss.setSpan(span2, strone.length(), strone.length() + strtwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnItemListener {
        void onClick(MarkLoginBean.DataBean data, int position);
    }
}
