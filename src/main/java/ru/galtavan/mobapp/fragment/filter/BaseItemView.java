/*
 * Base for filter list entries. Each subclass reports a view type, inflates its layout in makeView
 * and fills it in init, using the inflater and click listener stored here.
 */
package ru.galtavan.mobapp.fragment.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.galtavan.mobapp.util.FontsUtils;

public abstract class BaseItemView {
    protected LayoutInflater mInflater;
    protected View.OnClickListener mListener;

    public BaseItemView(LayoutInflater inflater, View.OnClickListener clickListener) {
        mInflater = inflater;
        mListener = clickListener;
    }

    public abstract int getViewType();

    public abstract View makeView(ViewGroup container);

    public abstract void init(View view);

    /**
     * Applies the app font to direct TextView children only; TextViews nested deeper inside child
     * groups are left untouched.
     */
    public void setTypeface(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof TextView) {
                FontsUtils.setTypeface((TextView) child);
            }
        }
    }
}
