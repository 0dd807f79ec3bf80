/*
 * Holds app-wide mutable state in the Android Application singleton: onCreate stores the instance
 * for the static get() accessor and installs the crash handler, and other code reads and writes
 * the public fields and accessors directly. AppInfo is created lazily, and the HP/LP slope list
 * holds only "OFF" until initHpLpSlopeArr loads the 8-channel slope array and resizes
 * multiCurveSelected to the profile's channel count.
 */
package com.cyvotra.gsound;

import android.app.Application;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.entity.AppInfo;
import com.cyvotra.gsound.entity.Profile;

import java.util.ArrayList;
import java.util.List;

public class GsoundApplication extends Application {

    public Profile profile;

    public static String mCustomer = null;

    private AppInfo appInfo;

    public int output = -1;

    /**
     * 使用源为Assays时，共用到的调试源
     */
    public List<Integer> debugList = new ArrayList<>();

    /**
     * 在SRS页面 MultiCurveActivity多段曲线选择DialogFragment时，部分段数需要disable效果，保存状态
     * 由于段数与位置相对应，在布尔数组多段曲线选择DialogFragment的点击事件时，来判断是否为disable状态
     */
    public boolean[] multiCurveSelected = new boolean[8];

    /**
     * 在SRS页面 SideEQActivity 多段曲线选择DialogFragment时，部分段数需要disable效果，保存状态
     * 由于段数与位置相对应，在布尔数组多段曲线选择DialogFragment的点击事件时，来判断是否为disable状态
     */
    public boolean[] sideEqChecked = new boolean[8];

    /**
     * 在HL和DPF页面 MultiCurveActivity多段曲线选择DialogFragment时，
     * 下标为1时，disable GRoup="lowCurve"，下标为2时，disable GRoup="middleCurve"
     * 下标为3时，disable GRoup="highCurve"
     */
    public List<Integer> showCurveList = new ArrayList<>();

    /**
     * 标识当前是否在Advanced页面中
     */
    private boolean isAdvancedSetupRunning = false;

    /**
     * HP和LP界面的斜率数组
     */
    private String[] hpLpSlopeArr;

    /**
     * 标识当前处于Debug或是Assays页面
     */
    private int currSourcePosition = -1;

    /**
     * 标识当前处于什么页面
     */
    private int currActivityType;

    private static GsoundApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        // get() returns null until this assignment runs.
        application = this;
        CrashHandler.getInstance().init(this);
    }

    public static GsoundApplication get() {
        return application;
    }

    public boolean isAdvancedSetupRunning() {
        return isAdvancedSetupRunning;
    }

    public void setAdvancedSetupRunning(boolean isAdvancedSetupRunning) {
        this.isAdvancedSetupRunning = isAdvancedSetupRunning;
    }

    public AppInfo getAppInfo() {
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        return appInfo;

    }

    /**
     * Until initHpLpSlopeArr runs, this returns a one-entry array holding "OFF", so callers never
     * receive null.
     */
    public String[] getHpLpSlopeArr() {
        if (hpLpSlopeArr == null) {
            hpLpSlopeArr = new String[1];
            hpLpSlopeArr[0] = "OFF";
        }
        return hpLpSlopeArr;
    }

    /**
     * profile must be assigned before this call or it throws NullPointerException; it replaces
     * multiCurveSelected with a fresh array, dropping earlier selections, e.g. channelNumber 6
     * gives six false entries.
     */
    public void initHpLpSlopeArr() {
        hpLpSlopeArr = getResources().getStringArray(R.array.hp_lp_slope_array_8ch);
        multiCurveSelected = new boolean[profile.channelNumber];
    }

    /**
     * Reads the field directly rather than through getHpLpSlopeArr, so getHpLpSlopeArr or
     * initHpLpSlopeArr must have run first or this throws NullPointerException.
     */
    public int getHpLpSlopeNum() {
        return hpLpSlopeArr.length;
    }


    public int getCurrActivityType() {
        return currActivityType;
    }

    public void setCurrActivityType(int currActivityType) {
        this.currActivityType = currActivityType;
    }


}
