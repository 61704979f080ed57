/*
 * A row for one contractor, made of a radio button, the name and an info icon inflated from
 * v_contractor. The checked state is kept in mIsChecked and mirrored onto the radio button, so a
 * list in choice mode can check the row through Checkable.
 */
package ru.galtavan.mobapp.view.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Contractor;

public class ContractorLinearLayout extends LinearLayout implements Checkable {
    
    private RadioButton mRadioButton;
    private ImageView mImageView;
    private boolean mIsChecked;

    public ContractorLinearLayout(Context context) {
        super(context);
    }

    public ContractorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Child views cannot take focus, so the row takes focus as a whole.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_contractor, ContractorLinearLayout.this, true);
        // Children are found by position, so the layout must order them as radio button, name
        // text, then image.
        mRadioButton = (RadioButton) getChildAt(0);
        mImageView = (ImageView) getChildAt(2);
    }

    @Override
    public void setChecked(boolean checked) {
        mIsChecked = checked;
        mRadioButton.setChecked(mIsChecked);
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }

    public void setContractor(Contractor contractor) {
        ((TextView) getChildAt(1)).setText(contractor.name);
    }
    
    public void setInfoBtnVisible(boolean isVisible){
        if(isVisible)
            mImageView.setVisibility(View.VISIBLE);
        else
            mImageView.setVisibility(View.INVISIBLE);
    }
    
}
