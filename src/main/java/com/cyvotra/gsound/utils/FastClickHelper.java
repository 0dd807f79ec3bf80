/*
 * Throttles clicks by comparing the current time with one static timestamp that both checks share;
 * a rejected click leaves the timestamp unchanged.
 */
package com.cyvotra.gsound.utils;

public class FastClickHelper {
    private static long lastClickTime;
    public static boolean isFastClick() {
        long currentTimeMillis = System.currentTimeMillis();
        //500为防快速点击的时间间隔，大家可以自行根据需要更改
        boolean flag = currentTimeMillis - lastClickTime < 500;
        // With clicks at 0, 300 and 600 ms, the third passes because it is measured from 0.
        if (!flag) lastClickTime = currentTimeMillis;
        return flag;
    }

    public static boolean isFastClick(long clickTime) {
        long currentTimeMillis = System.currentTimeMillis();
        //clickTime为防快速点击的时间间隔
        boolean flag = currentTimeMillis - lastClickTime < clickTime;
        if (!flag) lastClickTime = currentTimeMillis;
        return flag;
    }
}
