/*
 * Converts dp to pixels with the scaled density, read once from the first caller's Context and
 * then cached.
 */
package com.ixnelor.android.units.tools;

import android.content.Context;

public class DensityUtils {
    static Float scaledDensity;
    public static int dp2px(Context context , float dpValue ){
        if(scaledDensity == null){
            scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        }
        return (int) (dpValue * scaledDensity + 0.5f);
    }

}
