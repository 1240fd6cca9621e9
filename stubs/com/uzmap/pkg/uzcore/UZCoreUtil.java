// Stands in for the script-app host's utilities (com.uzmap.pkg.uzcore.UZCoreUtil): parseColor turns
// a script's colour string ("#RGB", "#RRGGBB", "#AARRGGBB" or a colour name) into a colour int and
// throws IllegalArgumentException for text it cannot read.
package com.uzmap.pkg.uzcore;

import android.graphics.Color;

public class UZCoreUtil {
    public static int parseColor(String color) {
        String c = color.trim();
        if (c.length() == 4 && c.charAt(0) == '#') {
            // CSS shorthand: each digit doubled
            c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        return Color.parseColor(c);
    }
}
