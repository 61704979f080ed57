/*
 * A CompoundButton whose check mark is a CheckBoxDrawable built from the same attributes, style
 * attribute and style resource the constructor received. Animation is turned off while the
 * drawable is installed and around setCheckedImmediately, so those state changes show at once. It
 * is turned back on afterwards for later changes.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import ru.galtavan.mobapp.view.drawable.CheckBoxDrawable;

public class CheckBox extends CompoundButton {

    CheckBoxDrawable mDrawable;

    public CheckBox(Context context) {
        super(context);

        init(context, null, 0, 0);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0, 0);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr, 0);
    }

    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyStyle(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final CheckBoxDrawable.Builder builder = new CheckBoxDrawable.Builder(context, attrs, defStyleAttr, defStyleRes);

        final CheckBoxDrawable drawable = builder.build();
        drawable.setInEditMode(isInEditMode());
        // Turned off so the state applied while setButtonDrawable installs the drawable shows
        // without animation.
        drawable.setAnimEnable(false);
        mDrawable = drawable;

        setButtonDrawable(drawable);

        drawable.setAnimEnable(true);
    }

    public void setCheckedImmediately(final boolean checked) {
        // Without a stored drawable, the state is just set directly.
        if (mDrawable != null) {
            mDrawable.setAnimEnable(false);
            setChecked(checked);
            mDrawable.setAnimEnable(true);
        } else {
            setChecked(checked);
        }
    }

}
