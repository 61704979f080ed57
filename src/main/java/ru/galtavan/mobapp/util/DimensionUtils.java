package ru.galtavan.mobapp.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class DimensionUtils {

    /**
     * Sizes the view from the screen width: both the width and the height are fractions of it, so
     * (0.25f, 0.25f) on a 1080 px wide screen gives a 270 x 270 px view. A view without layout
     * params gets plain ViewGroup params.
     */
    public static void setViewSizeFromScreenWidth(View view, float widthFraction, float heightFraction) {
        int screenWidth = getDisplayMetrics(view).widthPixels;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = (int) (screenWidth * widthFraction);
        params.height = (int) (screenWidth * heightFraction);
        view.setLayoutParams(params);
    }

    public static DisplayMetrics getDisplayMetrics(View view) {
        return view.getResources().getDisplayMetrics();
    }

    /**
     * Density-independent pixels to pixels for the context's display: 12 dp at density 3.0 gives
     * 36 px.
     */
    public static float convertDpsToPx(float dps, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps,
                context.getResources().getDisplayMetrics());
    }
}
