/*
 * Blends two ARGB colours channel by channel, and scales the alpha of a single colour while
 * leaving its RGB bits unchanged.
 */
package ru.galtavan.mobapp.view.util;

import android.graphics.Color;

public class ColorUtil {
    private static int getMiddleValue(int v1, int v2, float w) {
        // Rounds to the nearest integer: from 0 to 255 at weight 0.5 gives 127.5, which becomes
        // 128.
        return Math.round(v1 + (v2 - v1) * w);
    }

    public static int getMiddleColor(int color1, int color2, float weight) {
        if (color1 == color2)
            return color2;

        if (weight == 0)
            return color1;

        if (weight == 1)
            return color2;
        return Color.argb(
                getMiddleValue(Color.alpha(color1), Color.alpha(color2), weight),
                getMiddleValue(Color.red(color1), Color.red(color2), weight),
                getMiddleValue(Color.green(color1), Color.green(color2), weight),
                getMiddleValue(Color.blue(color1), Color.blue(color2), weight)
        );
    }

    public static int getColor(int color, float value) {
        // Example: alpha 200 with value 0.5 gives 100, and the low 24 RGB bits are kept as they
        // are.
        int alpha = Math.round(Color.alpha(color) * value);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
