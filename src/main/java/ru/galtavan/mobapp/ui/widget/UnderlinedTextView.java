/*
 * Shows a text inside a vertical layout inflated from v_underlined_textview, taking its text, size
 * and style from XML attributes. The two-argument constructor reads the styled attributes, applies
 * them to the inner text view and recycles the array, and getTextStyle turns the style string into
 * a Typeface constant.
 */
package ru.galtavan.mobapp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.galtavan.mobapp.R;

public class UnderlinedTextView extends LinearLayout {

    public UnderlinedTextView(Context context) {
        super(context);
    }

    public UnderlinedTextView(Context context, AttributeSet aSet) {
        super(context, aSet);

        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.v_underlined_textview, this);

        // Positions 0, 1 and 2 of this array are read as the text, the size and the style string,
        // and the array is recycled once all three are read.
        TypedArray attrsArray = context.obtainStyledAttributes(aSet, R.styleable.UnderlinedTextView, 0, 0);

        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(attrsArray.getString(0));

        // Reads the size in pixels, defaulting to 14sp, and applies it as pixels.
        float textSize = attrsArray.getDimension(1,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        String textStyleValue = attrsArray.getString(2);
        // Lowercasing lets "Bold" or "ITALIC" match, and a missing attribute passes null, which
        // ends up as NORMAL.
        textView.setTypeface(null, getTextStyle(textStyleValue == null ? null : textStyleValue.toLowerCase()));

        attrsArray.recycle();
    }

    /**
     * Null and any string other than "bold" or "italic" give Typeface.NORMAL.
     */
    private int getTextStyle(@Nullable String pText) {
        int textStyle = Typeface.NORMAL;

        if (pText != null) {
            switch (pText) {
                case "bold":
                    textStyle = Typeface.BOLD;
                    break;

                case "italic":
                    textStyle = Typeface.ITALIC;
                    break;
            }
        }
        return textStyle;
    }
}
