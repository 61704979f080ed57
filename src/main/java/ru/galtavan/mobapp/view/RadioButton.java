/*
 * Compound button drawn with a RadioButtonDrawable built from the same attributes and style as the
 * view; every constructor goes through init, which applies that style. toggle only checks the
 * button and never unchecks it. setCheckedImmediately changes the state with the drawable's
 * animation switched off.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import ru.galtavan.mobapp.view.drawable.RadioButtonDrawable;

/**
 * Кастомизированная версия RadioButton. Работаем с ней как со стандартной версией
 */
public class RadioButton extends CompoundButton {

    /**
     * Package-private; it is null only until applyStyle runs during construction.
     */
    RadioButtonDrawable mDrawable;

    public RadioButton(Context context) {
        super(context);

        init(context, null, 0, 0);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0, 0);
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle, 0);
    }

    /**
     * Animation is off while the drawable is installed, so it shows its first state without
     * animating; it is turned back on for later state changes.
     */
    protected void applyStyle(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        mDrawable = new RadioButtonDrawable.Builder(context, attrs, defStyle, defStyleRes).build();
        mDrawable.setInEditMode(isInEditMode());
        mDrawable.setAnimEnable(false);
        setButtonDrawable(mDrawable);
        mDrawable.setAnimEnable(true);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        applyStyle(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void toggle() {
        // Clicking a checked button leaves it checked; only a direct setChecked call can uncheck
        // it.
        if(!isChecked()) {
            super.toggle();
        }
    }

    /** Устанавливает состояние без анимации
     */
    public void setCheckedImmediately(boolean checked) {
        // Without a drawable there is no animation to suppress, so the state is set directly.
        if(mDrawable != null) {
            mDrawable.setAnimEnable(false);
            setChecked(checked);
            mDrawable.setAnimEnable(true);
        } else {
            setChecked(checked);
        }
    }
}
