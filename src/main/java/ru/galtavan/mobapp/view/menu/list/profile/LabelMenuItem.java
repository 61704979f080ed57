/*
 * Text row whose inflated layout root is itself the TextView; setText stores the label and
 * updateView copies it into the view.
 */
package ru.galtavan.mobapp.view.menu.list.profile;

import android.view.View;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.view.menu.list.ListMenuItem;

public class LabelMenuItem extends ListMenuItem {

    protected String mText;

    public LabelMenuItem() {
        mLayoutId = R.layout.v_profile_label;
    }

    @Override
    protected View initView(View rootView) {
        return rootView;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    protected void updateView(View rootView) {
        // With no text set, the view keeps whatever it showed before, which matters when the
        // adapter reuses a view.
        if(mText != null) {
            TextView textView = (TextView) rootView;
            textView.setText(mText);
        }
    }
}
