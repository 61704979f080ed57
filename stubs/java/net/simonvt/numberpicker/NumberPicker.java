/*
 * Stand-in for the simonvt NumberPicker backport (net.simonvt.numberpicker.NumberPicker), served here
 * only as sources. On this API level the platform picker does the same, so this is
 * android.widget.NumberPicker under the backport's name.
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
