/*
 * One menu row holding its text, an optional click listener and the layout and text view ids it
 * draws with. The adapter asks it for its view, its enabled state and its listener.
 */
package ru.galtavan.mobapp.view.about_galtavan.list_utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import ru.galtavan.mobapp.fragment.UFragment;

public class StaticListItem {

    protected UFragment mFragment;
    protected String mText;
    protected OnItemClickListener mItemClickListener;
    protected int mViewId;
    protected int mTextViewId;

    public StaticListItem(UFragment fragment, OnItemClickListener onItemClickListener, String text, int viewId, int textViewId) {

        // Fragment and text are required because getView inflates through the fragment and always
        // sets the text; a null listener is allowed and disables the row.
        if (fragment == null) {
            throw new NullPointerException("You can't create HeaderMenuItem with null fragment");
        }
        if (text == null) {
            throw new NullPointerException("You can't create HeaderMenuItem with null text");
        }

        mFragment = fragment;
        mText = text;

        mItemClickListener = onItemClickListener;
        mViewId = viewId;
        mTextViewId = textViewId;
    }

    public boolean isEnabled() {
        OnItemClickListener listener = getOnItemClickListener();
        return listener != null;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view is reused and only its text is rewritten; the adapter's per-class view
        // types keep a header view from being handed to a text row.
        if (view == null) {
            view = mFragment.getLayoutInflater(null).inflate(mViewId, null);
        }

        TextView text = (TextView) view.findViewById(mTextViewId);
        text.setText(mText);
        return view;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mItemClickListener;
    }
}
