/*
 * Both touch hooks answer false without calling ViewPager's own code, so its drag and fling
 * handling is never reached. Only the constructor used when inflating from XML is provided.
 */
package com.cyvotra.gsound.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that a swipe does not turn: it ignores touches, so the pages' own views get them,
 * and only setCurrentItem (the tabs) changes the page.
 */
public class NoScrollPageView extends ViewPager {

    public NoScrollPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
