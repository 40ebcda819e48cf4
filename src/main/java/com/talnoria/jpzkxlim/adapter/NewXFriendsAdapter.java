/*
 * Binds invitation beans from the inherited mItems into rows inflated from the invite message
 * layout. MyViewHolder caches each row's views, and onBindViewHolder wires three click targets per
 * row to the optional listener. Each click handler captures the bean of the row it was bound for,
 * so callbacks carry that bean directly instead of looking it up by position. Portraits are loaded
 * by Glide with a placeholder and full disk caching.
 */
package com.talnoria.jpzkxlim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.NewXFriendsBean;
import com.vondear.rxtools.RxImageTool;

/**
 * Recycler adapter for friend invitations showing avatar, name and remark. Tapping the row calls
 * onClickParent, and the agree (0) and refuse (1) buttons call onClick.
 */
public class NewXFriendsAdapter extends BaseRecyclerAdapter<NewXFriendsBean.DataBean> {
    /**
     * Null until setListener is called; while it is null, taps on the row and on both buttons do
     * nothing. Handlers read the field at tap time.
     */
    private OnItemListener listener = null;
    /**
     * Holds the value passed to setWidth unchanged, and stays 0 until that call.
     */
    private int swidth;
    /**
     * 42 dp converted to pixels by RxImageTool once, when the adapter instance is constructed.
     */
    private int frame = RxImageTool.dp2px(42);
    public NewXFriendsAdapter(Context actiWorkActivity) {

        super(actiWorkActivity);

    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setWidth(int width) {
        swidth = width;
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the item id, so ids follow row order rather than identifying the
        // invitation.
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_invite_msg_item, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView message;
        EaseImageView avator;
        TextView agreeBtn;
        TextView refuseBtn;
        private LinearLayout line_invite_msg_bg;
        LinearLayout ll_parent;

        public MyViewHolder(View itemView) {
            super(itemView);
            avator = (EaseImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            message = (TextView) itemView.findViewById(R.id.message);
            agreeBtn = (TextView) itemView.findViewById(R.id.agree);
            refuseBtn = (TextView) itemView.findViewById(R.id.refuse);
            line_invite_msg_bg=itemView.findViewById(R.id.line_invite_msg_bg);
            ll_parent=itemView.findViewById(R.id.ll_parent);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Exceptions while binding, such as a failed cast or an out-of-range mItems index, are
        // printed and swallowed, so a failing row keeps what it showed before.
        try {
            MyViewHolder myholder  = (MyViewHolder) holder;

            //修改宽高
            myholder.line_invite_msg_bg.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            final NewXFriendsBean.DataBean data = mItems.get(position);
            // Texts, avatar and click handlers are set only for a non-null bean. For a null bean
            // the recycled row keeps the previous item's content and handlers, because nothing is
            // cleared beforehand.
            if (data != null) {
                // The agree button is made visible on every bound row.
                myholder.agreeBtn.setVisibility(View.VISIBLE);
                myholder.message.setText(data.getRemark());
                myholder.name.setText(data.getUser_name());
                // DiskCacheStrategy.ALL keeps both the fetched and the decoded image on disk, so
                // rebinding the same portrait can skip the network.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.ic_set_head)       //加载成功之前占位图
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(mContext).load(data.getPortrait()).apply(options).into(myholder.avator);
                // Tapping anywhere on the parent layout reports only the bean, with no action
                // code.
                myholder.ll_parent.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              if(listener!=null){
                                                                  listener.onClickParent(data);
                                                              }
                                                          }
                                                      }

                );
                // The second argument carries 0 (agree) or 1 (refuse), not the row position.
                myholder.agreeBtn.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              if(listener!=null){
                                                                  listener.onClick(data, 0);
                                                              }
                                                          }
                                                      }
                );
                // Refuse goes through the same onClick as agree, so the listener tells the two
                // apart only by the second argument.
                myholder.refuseBtn.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              if(listener!=null){
                                                                  listener.onClick(data, 1);
                                                              }
                                                          }
                                                      }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both methods are called on the main thread, since they run inside view click handlers.
     */
    public interface OnItemListener {
        void onClick(NewXFriendsBean.DataBean data, int position);
        void onClickParent(NewXFriendsBean.DataBean data);
    }
}
