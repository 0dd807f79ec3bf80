/*
 * Wraps the array with Arrays.asList, which writes through, so later element changes show in the
 * wheel.
 */
package com.cyvotra.gsound.view.wheelview;

import android.content.Context;

import java.util.Arrays;

/**
 * A ListWheelAdapter over a fixed array.
 */
public class ArrayWheelAdapter<T> extends ListWheelAdapter<T> {

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        setItemDatas(Arrays.asList(items));
    }
}
