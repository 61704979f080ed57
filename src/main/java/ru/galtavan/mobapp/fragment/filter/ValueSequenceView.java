/*
 * Shows a filter as a title line and a line of its chosen values. makeView inflates the layout
 * without attaching it, puts the shared click listener on its root and binds the two text fields.
 * init must therefore run after makeView on the same instance, or the fields are still null.
 */
package ru.galtavan.mobapp.fragment.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.galtavan.mobapp.R;

public class ValueSequenceView extends BaseItemView {

    /**
     * Fixed negative ids a caller can pass as filterId and read back later through getFilterId.
     */
    public static final int BRAND_FILTER_ID = -1;
    public static final int SHOP_FILTER_ID = -2;
    public static final int CATEGORY_FILTER_ID = -3;

    TextView mTitleView;

    TextView mFilers;

    private int mFilterId;
    private String mValueSequence;
    private String mTitle;

    public ValueSequenceView(LayoutInflater inflater, int filterId, String title,
                             String valueSequence, View.OnClickListener clickListener) {
        super(inflater, clickListener);
        mFilterId = filterId;
        mValueSequence = valueSequence;
        mTitle = title;
    }

    @Override
    public View makeView(ViewGroup container) {
        View v = mInflater.inflate(R.layout.v_filter_value_sequence, container, false);
        v.setOnClickListener(mListener);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void init(View view) {
        mTitleView.setText(mTitle);
        mFilers.setText(mValueSequence);
    }

    public int getFilterId() {
        return mFilterId;
    }
}
