/*
 * Small UI helpers: short toasts, screen width in pixels, and dp to pixel conversion.
 */
package com.sylarel.common.tools;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class UIHelper {

    public static void ToastMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * No rounding is applied; density 1.5 turns 10 dp into 15.0f.
     */
    public static float dip2px(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }
}
