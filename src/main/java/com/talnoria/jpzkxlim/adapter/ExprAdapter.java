package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talnoria.jpzkxlim.bean.ExprBean;

/**
 * The grid of the user's stickers on the sticker screen. The tile with uitype set is the "add"
 * tile and shows its icon resource; the others load their image URL and, in manage mode
 * (isVisibility), show a check box for isCb. A tap reports the tile's bean.
 */
public class ExprAdapter extends BaseRecyclerAdapter<ExprBean.DataBean> {

    public interface OnItemListener {
        void onClick(ExprBean.DataBean data);
    }

    private OnItemListener listener;

    public ExprAdapter(Activity activity) {
        super(activity);
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileHolder(new Tile(mContext));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ExprBean.DataBean data = mItems.get(position);
        Tile tile = ((TileHolder) holder).tile;
        tile.image.setImageDrawable(null);
        if (data.uitype) {
            if (data.getIcon() != 0) {
                try {
                    Glide.with(mContext).load(data.getIcon()).into(tile.image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tile.check.setVisibility(View.GONE);
        } else {
            try {
                Glide.with(mContext).load(data.getImghttp()).into(tile.image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tile.check.setVisibility(data.isVisibility ? View.VISIBLE : View.GONE);
            tile.check.setChecked(data.isCb);
        }
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(data);
                }
            }
        });
    }

    private static class TileHolder extends RecyclerView.ViewHolder {
        final Tile tile;

        TileHolder(Tile tile) {
            super(tile);
            this.tile = tile;
        }
    }

    /** Square tile: the image with a check box in its top right corner. */
    private static class Tile extends FrameLayout {
        final ImageView image;
        final CheckBox check;

        Tile(Context context) {
            super(context);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setBackgroundColor(0xFFF5F5F5);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            check = new CheckBox(context);
            check.setClickable(false);
            check.setFocusable(false);
            addView(check, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
