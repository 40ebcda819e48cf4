/*
 * Configurable title bar built on RelativeLayout. The constructor reads styleable attributes into
 * flags, strings, a color and bitmaps; initViews then inflates the layout into this view and
 * applies them, and setOnEvent wires the clicks. Each click handler checks its visibility flag and
 * forwards to the single mButtonClickListener. Right-text clicks and search text changes reach
 * that listener only if it also implements OnButtonClickRightListener or
 * OnSearchTextChangeListener. Search mode hides the title and shows a ClearEditText, and etSearch
 * is assigned only in that mode.
 */
package com.talnoria.jpzkxlim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.utils.ToolsUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * [头部选择,右侧图片,标题,搜索输入框]
 */
public class HeaderView extends RelativeLayout{

    /**
     * Kept for the toast shown by the input filter.
     */
    private Context context;
    public boolean mIsVisbleBackIco;       // 是否可见返回按钮
    private boolean mIsVisbleFilterIco;     // 是否可见搜索按钮
    private boolean mIsVisbleSaveIco;       // 是否可见保存按钮
    private boolean mIsVisbleMore;       // 是否可见更多按钮
    private boolean mIsVisbleAddIco;        // 是否可见加号按钮
    private boolean mIsVisblehistory;
    public boolean mIsVisbleRightText;    // 是否可见右侧文字

    private String mTitle = "标题";            // 中间标题
    private String mRightTitle = "标题";           //右侧标题
    private String searchHint = "搜索";
    /**
     * Zero means no override, so a color attribute whose value is 0 leaves the layout's own
     * background in place.
     */
    private int mBgColor;
    private boolean mIsSearch;
    private Bitmap mFilterBitmap;
    private Bitmap mSaveBitmap;
    public RelativeLayout ivBack;
    public ImageView ivFilter;
    public ImageView ivSave;
    public TextView tvRightTitle;
    private TextView tvTitle;
    private ClearEditText etSearch;
    private LinearLayout parent;
    private OnButtonClickListener mButtonClickListener;
    /**
     * The chained three-argument constructor already does all setup, including storing the
     * context.
     */
    public HeaderView(Context context) {
        this(context,null);
        this.context = context;
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.HeaderView, defStyleAttr, 0);
        // Only attributes actually set in XML or style are counted, so unset fields keep their
        // initializer defaults.
        int n = ta.getIndexCount();
        // 控件添加属性 (indices into R.styleable.HeaderView)
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            // The cases are positions in R.styleable.HeaderView, so they follow the attribute
            // declaration order. Reordering the declared attributes silently changes which field
            // each value lands in.
            switch (attr) {
                case 0:
                    mIsVisbleBackIco = ta.getBoolean(attr, false);
                    break;

                case 1:
                    mIsVisbleFilterIco = ta.getBoolean(attr, false);
                    break;

                case 2:
                    mIsVisbleSaveIco = ta.getBoolean(attr, false);
                    break;
                case 3:
                    mIsVisbleAddIco = ta.getBoolean(attr, false);
                    break;
                case 4:
                    mIsVisbleMore = ta.getBoolean(attr, false);
                    break;

                case 5:
                    mIsVisbleRightText = ta.getBoolean(attr, false);
                    break;

                case 6:
                    mTitle = ta.getString(attr);
                    break;
                case 7:
                    searchHint = ta.getString(attr);
                    break;
                case 8:
                    mBgColor = ta.getColor(attr, 0);
                    break;
                case 9:
                    mRightTitle = ta.getString(attr);
                    break;
                case 10:
                   // Decoded once at construction, so the bitmap stays held for the life of the
                   // view.
                   mFilterBitmap = BitmapFactory.decodeResource(getResources(), ta
                            .getResourceId(attr, 0));
                    break;
                case 11:
                    mSaveBitmap = BitmapFactory.decodeResource(getResources(), ta
                            .getResourceId(attr, 0));
                    break;
                case 12:
                    mIsSearch = ta.getBoolean(attr, false);
            }
        }
        // Must come after every read from the TypedArray; reading after recycle is invalid.
        ta.recycle();
        // initViews has to run first because setOnEvent attaches listeners to the views it looks
        // up.
        initViews(context);
        setOnEvent(context);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater;
        mInflater = LayoutInflater.from(context);
        // With attachToRoot true, the returned view is this HeaderView, so the lookups below
        // search its new children.
        View mView = mInflater.inflate(R.layout.view_header_view, this, true);
        ivBack = (RelativeLayout) mView.findViewById(R.id.iv_back_headerview);
        ivFilter = (ImageView) mView.findViewById(R.id.iv_filter_headerview);
        ivSave = (ImageView) mView.findViewById(R.id.iv_add_headerview);
        tvTitle = (TextView) mView.findViewById(R.id.tv_title_headerview);
        tvRightTitle = (TextView) mView.findViewById(R.id.tv_right_title_headerview);
        parent = (LinearLayout)mView.findViewById(R.id.parent);

        // Outside search mode etSearch stays null, which the search setters depend on.
        if(mIsSearch){
            tvTitle.setVisibility(View.GONE);
            mView.findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
            etSearch = (ClearEditText)mView.findViewById(R.id.et_search);
            etSearch.setHint(searchHint);
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Hint-only text shows at 15sp, and typed text at 16sp.
                    if(s.length() == 0){
                        etSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    }else{
                        etSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    }

                    // Text changes are forwarded only when the registered listener also implements
                    // OnSearchTextChangeListener.
                    if(mButtonClickListener != null && mButtonClickListener instanceof OnSearchTextChangeListener){
                        ((OnSearchTextChangeListener)mButtonClickListener).onTextChanged(s.toString(),start,before,count);

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        }
        if(mBgColor != 0){
            parent.setBackgroundColor(mBgColor);
        }
        tvTitle.setText("" + mTitle);
        // 左侧按钮
        if (mIsVisbleBackIco) {
            ivBack.setVisibility(View.VISIBLE);
        }

        // 搜索
        if (mIsVisbleFilterIco) {
            ivFilter.setVisibility(View.VISIBLE);
            if(mFilterBitmap != null){
                ivFilter.setImageBitmap(mFilterBitmap);
            }
        }
        //显示title
        if(mIsVisbleRightText){
            tvRightTitle.setVisibility(View.VISIBLE);
            tvRightTitle.setText(mRightTitle);

        }
        // 保存
        if (mIsVisbleAddIco || mIsVisbleSaveIco || mIsVisbleMore) {
            ivSave.setVisibility(View.VISIBLE);
            // Order of precedence is save, then add, then more; save and add show the same icon.
            // Example: add and more both true gives ic_xchat_add.
            if (mIsVisbleSaveIco) {
                ivSave.setImageResource(R.mipmap.ic_xchat_add);

            }else if(mIsVisbleAddIco){
                ivSave.setImageResource(R.mipmap.ic_xchat_add);
            }else if(mIsVisbleMore){
                ivSave.setImageResource(R.mipmap.icon_more_new);
            }else if(mIsVisblehistory){
                ivSave.setImageResource(R.mipmap.ic_xchat_add);
            }
            // A custom save bitmap from the attributes replaces whichever icon was chosen above.
            if (mSaveBitmap != null) {
                ivSave.setImageBitmap(mSaveBitmap);
            }
        }
    }


    /**
     * 设置监听按钮的各种点击事件
     */
    private void setOnEvent(Context context) {
        // 左侧button键事件
        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are forwarded only while the flag is true, so the flag, not just the
                // view's visibility, gates the callback.
                if (mIsVisbleBackIco) {
                    if (mButtonClickListener != null) {
                        mButtonClickListener.onClickBack();
                    }
                }
            }
        });

        ivFilter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsVisbleFilterIco) {
                    if (mButtonClickListener != null) {
                        mButtonClickListener.onClickSearch();
                    }
                }
            }
        });

        ivSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same combined condition that made ivSave visible in initViews.
                if (mIsVisbleAddIco || mIsVisbleSaveIco||mIsVisbleMore) {//加号、更多事件监听
                    if (mButtonClickListener != null) {
                        mButtonClickListener.onClickSaveOrAdd(view);
                    }
                }
            }
        });
        tvRightTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsVisbleRightText){
                    // Only listeners that also implement OnButtonClickRightListener receive
                    // right-text clicks.
                    if(mButtonClickListener != null && mButtonClickListener instanceof OnButtonClickRightListener)
                        ((OnButtonClickRightListener)mButtonClickListener).onRightTextClick();
                }
            }
        });

    }

    public void setTitle(String title) {
        this.mTitle = title;
        tvTitle.setText(mTitle);
    }

    public void setRightTitle(String rightTitle) {
        this.mRightTitle = rightTitle;
        tvRightTitle.setText(rightTitle);
    }

    /**
     * Ignored outside search mode, where etSearch is null.
     */
    public void setSearchHint(String hint){
        if(mIsSearch){
            etSearch.setHint(hint);
        }
    }

    /**
     * The flag is set true whether showing or hiding. A GONE view receives no clicks, so
     * forwarding depends on visibility alone afterwards.
     */
    public void setRightTitleVisible(boolean state) {
        int visible = state ? VISIBLE : GONE;
        tvRightTitle.setVisibility(visible);
        this.mIsVisbleRightText = true;
    }
    /**
     * As with the right title, the flag becomes true even when hiding.
     */
    public void setBackIconVisible(boolean state) {
        int visible = state ? VISIBLE : GONE;
        ivBack.setVisibility(visible);
        this.mIsVisbleBackIco = true;
    }

    /**
     * As with the right title, the flag becomes true even when hiding.
     */
    public void setFilterIconVisible(boolean state) {
        int visible = state ? VISIBLE : GONE;
        ivFilter.setVisibility(visible);
        this.mIsVisbleFilterIco = true;
    }

    /**
     * Requires search mode, because etSearch exists only then. The new filters replace any
     * existing ones: the character filter runs first, then a 16-character cap.
     */
    public void setinputType(int type) {
        etSearch.setInputType(type);
        etSearch.setFilters(new InputFilter[] { addLenthLimit(),
                new InputFilter.LengthFilter(16) });
    }


    public void setRightIconDrawable(int drawable) {
        ivSave.setImageResource(drawable);
    }
    /**
     * This enables ivSave click forwarding through mIsVisbleAddIco, whichever state is passed.
     */
    public void setRightIconVisible(boolean state) {
        int visible = state ? VISIBLE : GONE;
        ivSave.setVisibility(visible);
        this.mIsVisbleAddIco = true;
    }

    public String getRightTitleText(){
        return tvRightTitle.getText().toString();
    }

    /**
     * Both setters write the same field, so the last call wins.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mButtonClickListener = listener;
    }

    public void setmButtonClickRightListener(OnButtonClickRightListener listener){
        this.mButtonClickListener = listener;
    }

    public interface OnButtonClickListener {
        void onClickBack();
        void onClickSearch();
        void onClickSaveOrAdd(View view);
    }
    public interface OnButtonClickRightListener extends OnButtonClickListener{
        void onRightTextClick();
    }

    public interface OnSearchTextChangeListener extends OnButtonClickListener{
        void onTextChanged(String s, int start, int before, int count);
    }
    /**
     * Rejects the whole inserted chunk if it contains any character other than a digit or
     * underscore. Example: pasting "12a3" inserts nothing and shows the toast, while "12_3" is
     * kept because null means accept.
     */
    public InputFilter addLenthLimit() {
        InputFilter keyword_filter = new InputFilter() {
            Pattern p = Pattern.compile("[^0-9_]");

            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                Matcher m = p.matcher(source);
                if (m.find()) {
                    ToolsUtils.showToast(context,"只能输入数字");
                    return "";
                }
                return null;
            }
        };
        return keyword_filter;
    }

}
