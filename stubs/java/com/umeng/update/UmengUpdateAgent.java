/*
 * Stand-in for the UMeng update SDK, which no registry serves. There is no update server:
 * every check answers that there is no update.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "no update");
    }
}
