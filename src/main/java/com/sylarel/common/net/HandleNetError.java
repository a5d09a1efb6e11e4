/*
 * Turns a failed request's exception into one short toast.
 */
package com.sylarel.common.net;

import android.content.Context;

import com.sylarel.R;
import com.sylarel.common.tools.UIHelper;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 网络请求失败时的提示
 */
public class HandleNetError {

    public static void showMessage(Context context, Throwable t) {
        // Any other exception, including null, keeps the generic text. An unknown host and a
        // refused connection both mean there is no network, and a socket timeout gets its own
        // message.
        int message = R.string.net_error_other;
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            message = R.string.net_error_no_connection;
        } else if (t instanceof SocketTimeoutException) {
            message = R.string.net_error_timeout;
        }
        UIHelper.ToastMessage(context, context.getString(message));
    }
}
