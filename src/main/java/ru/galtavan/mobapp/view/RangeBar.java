/*
 * Subclass of the third-party range bar that adds getters turning the left and right pin indexes
 * into tick values.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Переопределяем класс, чтоб вывести значения пинов в онго тейненечие представление
 */
public class RangeBar extends com.appyvet.rangebar.RangeBar {

    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An index maps to start + index * interval, except the last tick, which returns getTickEnd()
     * directly. Example: with start 0, interval 5 and 11 ticks, index 3 gives 15 and index 10
     * gives the end value.
     */
    private float getPinValue(int index) {
        float result;
        if (index == getTickCount() - 1) {
            result = getTickEnd();
        } else {
            result = (float) (index * getTickInterval() + getTickStart());
        }
        Math.ceil(result);
        return result;
    }

    public float getLeftValue() {
        return getPinValue(getLeftIndex());
    }

    /**
     * Right pin value, using the same mapping as the left.
     */
    public float getRigthValue() {
        return getPinValue(getRightIndex());
    }

}
