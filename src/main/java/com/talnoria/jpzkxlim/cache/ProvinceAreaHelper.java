/*
 * Builds three-level picker data in the shape a province/city/district wheel expects, but fills it
 * with day, hour and minute labels. initTimeData must run first. It fills mProvinceDatas and both
 * maps, which updateCities and updateAreas then read while recording the chosen day and hour.
 * onDestory drops all three references, so lookups made after it throw NullPointerException.
 */
package com.talnoria.jpzkxlim.cache;

import java.util.HashMap;
import java.util.Map;

public class ProvinceAreaHelper {

    private static final String TAG = "ProvinceAreaHelper";
    /**
     * 所有省（天）
     */
    protected String[] mProvinceDatas;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

    /**
     * 当前省的名称
     */
    protected String mCurrentProviceName;
    /**
     * 当前市的名称
     */
    protected String mCurrentCityName;
    /**
     * 当前区的名称
     */
    protected String mCurrentDistrictName = "";
    /**
     * 当前区的邮政编码
     */
    protected String mCurrentZipCode = "";

    /**
     * Labels run from 0 to max minus 1, so days go from 0天 to 30天, hours from 0小时 to 23小时 and
     * minutes from 0分钟 to 59分钟.
     */
    private final int dayMax = 31;
    private final int hourMax = 24;
    private final int minMax = 60;

    public ProvinceAreaHelper() {

    }

    /**
     * 按省市区的结构初始化天、小时、分钟信息
     */
    public void initTimeData() {
        // --初始化省
        mProvinceDatas = new String[dayMax];

        for (int i = 0; i < dayMax; i++) {
            mProvinceDatas[i] = i + "天";


            // --初始化市
            String[] cityNames = new String[hourMax];
            // Each day gets a fresh hour array, so every day key maps to its own 24-entry array
            // with the same labels.
            for (int j = 0; j < hourMax; j++) {
                cityNames[j] = j + "小时";
                String[] distrinctNameArray = new String[minMax];
                for (int k = 0; k < minMax; k++) {
                    // -- 初始化区
                    distrinctNameArray[k] = k + "分钟";
                }

                // -- 区map
                mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
            }
            // -- 市map
            mCitisDatasMap.put(mProvinceDatas[i], cityNames);
        }

    }

    /**
     * 根据当前省,返回市的信息
     *
     * @param provinceName
     */
    public String[] updateCities(String provinceName) {
        // Returns null for a name that is not a day label, such as "31天".
        mCurrentProviceName = provinceName;
        String[] cities = mCitisDatasMap.get(provinceName);
        return cities;
    }

    /**
     * 根据当前的市，返回区的信息
     *
     * @param cityName
     */
    public String[] updateAreas(String cityName) {
        // Returns null for an unknown hour label; every day's hour list resolves here because the
        // hour keys are shared.
        mCurrentCityName = cityName;
        String[] areas = mDistrictDatasMap.get(cityName);
        return areas;
    }

    public String getmCurrentProviceName() {
        return mCurrentProviceName;
    }

    public String getmCurrentCityName() {
        return mCurrentCityName;
    }

    public String getmCurrentDistrictName() {
        return mCurrentDistrictName;
    }

    public String getmCurrentZipCode() {
        return mCurrentZipCode;
    }

    public String[] getmProvinceDatas() {
        return mProvinceDatas;
    }

    public Map<String, String[]> getmCitisDatasMap() {
        return mCitisDatasMap;
    }

    public Map<String, String[]> getmDistrictDatasMap() {
        return mDistrictDatasMap;
    }

    public void onDestory() {

        mProvinceDatas = null;
        mCitisDatasMap = null;
        mDistrictDatasMap = null;
    }


}
