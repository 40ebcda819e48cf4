/*
 * Shows a bottom-anchored dialog with three linked wheels that picks a province, city and district
 * from data the caller supplies. The caller chains the constructor, builder(), setList() and
 * optionally setAddress(), then calls show(). builder() must come before any method that touches
 * the dialog or the wheels. show() loads the wheel adapters, reads the first entries into
 * strProvince, strCity and strarea, and then moves the wheels to the preset names. Each wheel
 * change refreshes its own selected string, and OK passes those three strings to the
 * OnClickListener before dismissing.
 */
package com.talnoria.jpzkxlim.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnoria.jpzkxlim.R;
import com.vondear.rxtools.view.dialog.dialogWheel.ListStrWheelAdapter;
import com.vondear.rxtools.view.dialog.dialogWheel.OnWheelChangedListener;
import com.vondear.rxtools.view.dialog.dialogWheel.WheelView;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择省市区
 */
public class CitiesDialog implements View.OnClickListener,
        OnWheelChangedListener {

    /**
     * 所有省
     */
    protected String[] mProvinceDatas;
    private Dialog dialog;

    private WheelView mViewProvince;//省控件
    private WheelView wheel_city;//市控件
    private WheelView wheel_area;//区县控件
    private TextView mOK, mCancle;//确定、取消按钮
    /**
     * Current selection, refreshed from the wheel positions by upyear, upM and upD; OK reports
     * these values.
     */
    private String strProvince = "";
    private String strCity = "";
    private String strarea = "";
    /**
     * Preset selection that setName looks up when the dialog is shown; setAddress replaces it.
     */
    private String strSetProvince = "河北省";
    private String strSetCity = "邯郸市";
    private String strSetarea = "永年区";
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    private Display display = null;


    // 自定义控件
    private TextView tv_dialog_time_title = null;

    private OnClickListener listener = null;
    private OnClickRightListener onClickRightListener = null;
    private OnDismissListener onDismisslistener = null;

    private Context context;

    /**
     * 构造器
     *
     * @param activity 活动窗体
     */
    @SuppressWarnings("deprecation")
    public CitiesDialog(Context activity) {

        context = activity;
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        // builder() uses this display's width so the content spans the whole screen.
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 创建构造器
     *
     * @return
     */
    public CitiesDialog builder() {
        // Creates the dialog and binds the views and listeners. Until this runs, dialog and the
        // wheels are null, so setCyclic would throw and setTitle, setCanceledOnTouchOutside and
        // setOnDismissListener would skip the dialog.
        dialog = new Dialog(context, R.style.actionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_cities, null);

        // 设置最小宽度
        if (display != null) {
            view.setMinimumWidth(display.getWidth());
        }

        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero offsets, together with the minimum width above, pins the
        // sheet to the bottom edge across the full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        dialogWindow.setAttributes(lp);
        // 获取自定义Dialog布局中的控件
        setUpViews(view);

        // 将自定义布局加载到dialog
        dialog.setContentView(view);
        setUpListener();
        return this;
    }

    public CitiesDialog setList(String[] mProvinceDatas, Map<String, String[]> mCitisDatasMap,
                                Map<String, String[]> mDistrictDatasMap) {
        // Keeps the caller's array and maps by reference; the wheels are built from them only when
        // show() runs.
        getyear(mProvinceDatas, mCitisDatasMap, mDistrictDatasMap);
        return this;
    }

    public CitiesDialog setAddress(String strProvince, String strCity, String strarea) {
        strSetProvince = strProvince;
        strSetCity = strCity;
        strSetarea = strarea;
        return this;
    }

    public CitiesDialog setOnDismissListener(OnDismissListener listener) {
        // A null listener keeps any earlier one, but the dismiss wrapper is still installed if the
        // dialog exists.
        if (listener != null) {
            onDismisslistener = listener;
        }
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (onDismisslistener != null) {
                        onDismisslistener.onDismiss();
                    }
                }
            });
        }
        return this;
    }

    public CitiesDialog setCyclic(boolean type) {
        mViewProvince.setCyclic(type);
        return this;
    }

    public CitiesDialog OnClickListener(OnClickListener listener) {
        if (listener != null) {
            this.listener = listener;
        }

        return this;
    }

    public void show() {

        // Order matters here: setUpData builds the adapters and resets the selection to the first
        // entries, and only then does setName move the wheels to the preset.
        setUpData();
        setName();
        if (dialog != null) {
            dialog.show();
        }
    }


    public CitiesDialog setCanceledOnTouchOutside(boolean cancel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    /**
     * 设置dialog标题。如果不设置默认不显示title
     *
     * @param title
     * @return
     */
    public CitiesDialog setTitle(String title) {
        if (tv_dialog_time_title != null) {
            if (!TextUtils.isEmpty(title)) {
                tv_dialog_time_title.setVisibility(View.VISIBLE);
                tv_dialog_time_title.setText(title);
            }
        }
        return this;
    }

    /**
     * Finds each preset by exact string match and moves the matching wheel; a name with no match
     * selects index 0. With the time data and a preset of "2天", "5小时", "30分钟", the indices become
     * 2, 5 and 30.
     */
    private void setName() {
        try {
            int yy = 0;
            int citi = 0;
            int ri = 0;
            String province = "";
            // If no province matches, the empty name is used as the lookup key. When that key
            // finds no cities, citis.length throws, and the catch leaves the city and district
            // wheels where setUpData put them.
            if (!TextUtils.isEmpty(strSetProvince)) {
                for (int i = 0; i < mProvinceDatas.length; i++) {
                    if (mProvinceDatas[i].equals(strSetProvince)) {
                        yy = i;
                        province = strSetProvince;
                        break;
                    }
                }
            }
            mViewProvince.setCurrentItem(yy);
            String[] citis = mCitisDatasMap.get(province);

            String city = "";
            if (!TextUtils.isEmpty(strSetCity)) {
                for (int i = 0; i < citis.length; i++) {
                    if (citis[i].equals(strSetCity)) {
                        citi = i;
                        city = strSetCity;
                        break;
                    }
                }
            }
            wheel_city.setCurrentItem(citi);

            // city holds the matched name or stays empty, so a city with no match leads to the
            // same failed lookup for districts.
            String[] distr = mDistrictDatasMap.get(city);

            if (!TextUtils.isEmpty(strSetarea)) {
                for (int i = 0; i < distr.length; i++) {
                    if (distr[i].equals(strSetarea)) {
                        ri = i;
                        break;
                    }
                }
            }
            wheel_area.setCurrentItem(ri);

        } catch (Exception e) {
            // Failures are only printed, and show() still opens the dialog afterwards.
            e.printStackTrace();
        }
    }

    private void setUpViews(View v) {
        mViewProvince = (WheelView) v.findViewById(R.id.id_province);
        wheel_city = (WheelView) v.findViewById(R.id.id_city);
        wheel_area = (WheelView) v.findViewById(R.id.id_district);
        mOK = (TextView) v.findViewById(R.id.btn_ok);
        mCancle = (TextView) v.findViewById(R.id.btn_cancel);
        tv_dialog_time_title = (TextView) v
                .findViewById(R.id.tv_dialog_time_title);

        // 设置循环滚动
        mViewProvince.setCyclic(true);
        // All three wheels start cyclic; setCyclic later changes only the province wheel.
        wheel_city.setCyclic(true);
        wheel_area.setCyclic(true);
    }

    private void setUpListener() {
        // 添加change事件
        mViewProvince.addChangingListener(this);
        // 添加change事件
        wheel_city.addChangingListener(this);
        // 添加change事件
        wheel_area.addChangingListener(this);
        // 添加onclick事件
        mOK.setOnClickListener(this);
        mCancle.setOnClickListener(this);
    }

    /**
     * Shows eight rows per wheel, then fills province, city and district in that order, because
     * each level looks up its list by the name picked one level up.
     */
    private void setUpData() {


        // 设置可见条目数量
        mViewProvince.setVisibleItems(8);
        wheel_city.setVisibleItems(8);
        wheel_area.setVisibleItems(8);
        upyear();
        upM(true);
        upD(true);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the string of the wheel that moved is refreshed.
        if (wheel == mViewProvince) {
            upyear();
        }
        if (wheel == wheel_city) {
            upM(false);
        }
        if (wheel == wheel_area) {
            upD(false);
        }
    }

    /**
     * 设置省
     */
    private void upyear() {

        // Re-creates the province adapter on each call and copies the string at the current index.
        // An index outside the array is caught and leaves strProvince unchanged.
        mViewProvince
                .setViewAdapter(new ListStrWheelAdapter(((Context) context), mProvinceDatas));
        try {
            int pCurrent = mViewProvince.getCurrentItem();
            strProvince = mProvinceDatas[pCurrent];
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置市
     */
    private void upM(boolean isfirst) {
        // With isfirst true, the city wheel is reset to its first entry; otherwise the current
        // index is kept. A province with no entry in the map gives null citis, and the exception
        // is caught, leaving strCity as it was.
        String[] citis = mCitisDatasMap.get(strProvince);
        wheel_city.setViewAdapter(new ListStrWheelAdapter(
                ((Context) context), citis));
        if (isfirst) {
            try {
                wheel_city.setCurrentItem(0);
                strCity = citis[0];
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                int pCurrent = wheel_city.getCurrentItem();
                strCity = citis[pCurrent];
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 设置区
     */
    private void upD(boolean isfirst) {
        // Works like upM one level down, keyed by strCity, so it must run after upM has set
        // strCity.
        String[] date = mDistrictDatasMap.get(strCity);
        wheel_area.setViewAdapter(new ListStrWheelAdapter(((Context) context),
                date));

        if (isfirst) {
            try {
                wheel_area.setCurrentItem(0);
                strarea = date[0];
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                int pCurrent = wheel_area.getCurrentItem();
                strarea = date[pCurrent];
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (listener != null) {

                    // Reports the strings as they were last refreshed, without re-reading the
                    // wheels at click time.
                    listener.onOk(strProvince, strCity,strarea);
                }
                dialog.dismiss();
                break;
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dialog.dismiss();
                break;
        }
    }

    private void getyear(String[] mProvinceDatas, Map<String, String[]> mCitisDatasMap,
                         Map<String, String[]> mDistrictDatasMap) {
        this.mProvinceDatas = mProvinceDatas;
        this.mCitisDatasMap = mCitisDatasMap;
        this.mDistrictDatasMap = mDistrictDatasMap;
    }


    /**
     * 确定、取消的回调
     */
    public interface OnClickListener {

        /**
         * Receives the three selected strings in province, city, district order.
         */
        public void onOk(String strProvince, String strCity,String strDistrict);

        public void onCancel();
    }
    public interface OnClickRightListener {

        public void onRight();
    }

    /**
     * 
     *传递dismiss到上级
     */
    public interface OnDismissListener {
        public void onDismiss();
    }
}
