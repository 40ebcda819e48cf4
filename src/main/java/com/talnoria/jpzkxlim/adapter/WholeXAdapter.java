package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talnoria.jpzkxlim.bean.ContXBean;

import java.util.List;

/**
 * The A-Z friend picker of the mass message: CardAdapter's rows (with the sections WholexSidebar
 * jumps to) plus a check box showing ischeckBox. A tap reports the friend and its position; the
 * screen toggles ischeckBox.
 */
public class WholeXAdapter extends CardAdapter {

    public interface OnItemListener {
        void onClick(ContXBean.DataBean data, int type);
    }

    private OnItemListener listener;

    public WholeXAdapter(Activity context, List<ContXBean.DataBean> objects) {
        super(context, objects);
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout wrapper;
        CheckBox box;
        View inner;
        if (convertView instanceof LinearLayout && convertView.getTag() instanceof CheckBox) {
            wrapper = (LinearLayout) convertView;
            box = (CheckBox) wrapper.getTag();
            inner = super.getView(position, wrapper.getChildAt(1), wrapper);
        } else {
            wrapper = new LinearLayout(getContext());
            wrapper.setOrientation(LinearLayout.HORIZONTAL);
            box = new CheckBox(getContext());
            box.setClickable(false);
            box.setFocusable(false);
            wrapper.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            inner = super.getView(position, null, wrapper);
            wrapper.addView(inner, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            wrapper.setTag(box);
        }
        final ContXBean.DataBean user = getItem(position);
        box.setChecked(user != null && user.ischeckBox);
        wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(user, position);
                }
            }
        });
        return wrapper;
    }
}
